/*
 * Base for shop content. It holds one product entry's fields, loads its cover bitmap from an
 * on-disk cache and turns stored JSON into display strings. State is set through the setters, and
 * subclasses supply only getKind. Each label getter parses the categories array again through
 * getCategories, keeps the Partner entries whose role has one chosen bit set, and joins their
 * names. Until setCategoriesJson has stored a valid array, every label getter returns an empty
 * string.
 */
package app.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taldedor.player.PlayerApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.parse.JsonParser;
import app.res.DrawableIds;

public abstract class ContentItem {
    private int imageId;
    private int number;
    private String title;
    private String subtitle;
    private int typeIndex;
    private int position;
    private float price;
    private float rating;
    private JSONArray categoriesJson;
    private JSONArray personsJson;

    /**
     * Maps a type index to an icon by its ContentType position. Indexes at or past the 11 enum
     * values fall back to the book icon: 2 gives Lecture's icon and 11 gives the book icon. Only
     * the upper bound is checked, so the index must not be negative.
     */
    public static int getIconForIndex(int index) {
        return index < ContentType.values().length
                ? getIconForContentType(ContentType.values()[index])
                : DrawableIds.ic_book_selected;
    }

    /**
     * Only four types have icons of their own; every other type, Unknown and Book included, gets
     * the book icon.
     */
    public static int getIconForContentType(ContentType contentType) {
        switch (contentType) {
        case Lecture:
            return DrawableIds.ic_lecture;

        case Music:
            return DrawableIds.ic_music_selected;

        case Movie:
            return DrawableIds.ic_new_movie_selected;

        case RadioAndTVProgram:
            return DrawableIds.ic_radio_tv;

        default:
            return DrawableIds.ic_book_selected;
        }
    }

    /**
     * Reads the cached image for the resource id from the folder chosen by getCacheDirectory and
     * decodes it. Returns null when the file is absent, when reading fails (which is logged), when
     * decoding fails or when it runs out of memory, so callers must handle null.
     */
    public static Bitmap loadCachedBitmap(int resourceId, boolean small, boolean front) {
        Bitmap bitmap = null;
        File imgFile;

        // The name is built as cache folder, slash, resource id, then passed through
        // PlayerApp.getImagePath.
        imgFile = new File(
                PlayerApp.getImagePath(getCacheDirectory(small, front) + "/" + resourceId));

        if (imgFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(imgFile.getAbsolutePath());

                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();

            } catch (FileNotFoundException ex) {
                PlayerApp.logError("MEDIASHOP_CONTENT",
                                   ex.getMessage(),
                                   ex.fillInStackTrace());

            } catch (IOException ex) {
                PlayerApp.logError("MEDIASHOP_CONTENT",
                                   ex.getMessage(),
                                   ex.fillInStackTrace());

            } catch (OutOfMemoryError ex) {
                // Catching the error lets a large image leave the bitmap null instead of ending
                // the app.
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Picks one of four folders under the images root. (front, small) set to (true, false) gives
     * content, (true, true) gives content/small, (false, false) gives content/back, and (false,
     * true) gives content/back/small. A missing folder is created, so even a lookup has a side
     * effect on disk.
     */
    public static String getCacheDirectory(boolean small, boolean front) {
        String path;
        String rootPath = PlayerApp.getImagesDir();

        if (front) {
            path = rootPath + "/content";

            if (small) {
                path += "/small";
            }
        } else {
            path = rootPath + "/content/back";

            if (small) {
                path += "/small";
            }
        }

        File d = new File(path);

        if (!d.exists()) {
            d.mkdirs();
        }

        return path;
    }

    public abstract String getKind();

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A malformed string is only logged; categoriesJson then keeps its previous value, which is
     * null if it was never set.
     */
    public void setCategoriesJson(String value) {
        try {
            categoriesJson = new JSONArray(value);

        } catch (JSONException ex) {
            PlayerApp.logError("MEDIASHOP_CONTENT", ex.getMessage(), ex.fillInStackTrace());
        }
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    /**
     * Parses personsJson on each call; a parse error is logged and yields an empty list instead of
     * an exception.
     */
    public ArrayList getPersons() {
        try {
            return JsonParser.parsePersons(personsJson);

        } catch (JSONException ex) {
            PlayerApp.logError("MEDIASHOP_CONTENT", ex.getMessage(), ex.fillInStackTrace());

            return new ArrayList();
        }
    }

    public String getAuthorLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            // This is a bitmask test, so role 2050 (2 + 2048) matches here and also in
            // getPublisherLabels.
            if ((partner.role & 2) == 2) {
                result += "\u060c " + partner.name;
            }
        }

        // Length 2 is just the separator and space before an empty name, so only longer results
        // are returned.
        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    }

    /**
     * Joins names the same way as getAuthorLabels, for role bit 8192.
     */
    public String getNarratorLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role&8192) == 8192) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    }

    /**
     * The icon follows typeIndex through getIconForIndex, so an unset index of 0 (Unknown) gives
     * the book icon.
     */
    public int getIconResId() {
        return getIconForIndex(typeIndex);
    }

    /**
     * Joins names the same way as getAuthorLabels, for role bit 2048.
     */
    public String getPublisherLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role&2048) == 2048) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    }

    /**
     * Joins names the same way as getAuthorLabels, for role bit 16384.
     */
    public String getTranslatorLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role&16384) == 16384) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    }

    /**
     * Joins names the same way as getAuthorLabels, for role bit 8.
     */
    public String getSubjectLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role & 8) == 8) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    } // getSubjectLabels

    public int getImageId() {
        return imageId;
    }

    /**
     * Joins names the same way as getAuthorLabels, for role bit 32.
     */
    public String getIllustratorLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role & 32) == 32) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    } // getIllustratorLabels

    public String getTitle() { return title; }

    /**
     * Joins names the same way as getAuthorLabels, for role bit 64.
     */
    public String getEditorLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role & 64) == 64) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    } // getEditorLabels

    /**
     * Parses categoriesJson again on every call, so each label getter repeats the parse; a parse
     * error is logged and yields an empty list.
     */
    public ArrayList getCategories() {
        try {
            return JsonParser.parseCategories(categoriesJson);

        } catch (JSONException ex) {
            PlayerApp.logError("MEDIASHOP_CONTENT", ex.getMessage(), ex.fillInStackTrace());

            return new ArrayList();
        }
    }

    /**
     * Joins names the same way as getAuthorLabels, for role bit 16.
     */
    public String getReaderLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role & 16) == 16) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    } // getReaderLabels

    /**
     * Joins names the same way as getAuthorLabels, for role bit 1.
     */
    public String getLanguageLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role & 1) == 1) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    } // getLanguageLabels

    public int getPosition() { return position; }

    public float getRating() { return rating; }

    /**
     * Always loads the small front cover keyed by imageId, and returns null when it is not cached.
     */
    public Bitmap getImage() {
        return loadCachedBitmap(getImageId(), true, true);
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Joins names the same way as getAuthorLabels, for role bit 4.
     */
    public String getTopicLabels() {
        String result = "";

        if (categoriesJson == null) {
            return "";
        }

        ArrayList categories = getCategories();

        for (Object object : categories) {
            Partner partner = (Partner) object;

            if ((partner.role & 4) == 4) {
                result += "\u060c " + partner.name;
            }
        }

        if (result.length() > 2) {
            return result.substring(1);
        }

        return "";
    }

    /**
     * A missing "rate" key throws JSONException, and the double read is narrowed to float.
     */
    public void parseRating(JSONObject jsonRating) throws JSONException {
        setRating((float) jsonRating.getDouble("rate"));
    }

    /**
     * Fails the same way as setCategoriesJson: a bad string is logged and the old array is kept.
     */
    public void setPersonsJson(String value) {
        try {
            personsJson = new JSONArray(value);

        } catch (JSONException ex) {
            PlayerApp.logError("MEDIASHOP_CONTENT", ex.getMessage(), ex.fillInStackTrace());
        }
    }
}
