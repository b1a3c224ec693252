package model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.shop.ContentType;
import app.util.NetworkUtils;

/**
 * A media file that is not in the library, such as the file picked on the share screen, described
 * well enough to open it. Negative ids keep such items apart from the stored ones.
 */
public class MediaItem {

    private long id;
    private long contentId;
    private String title;
    private String description;
    private int status;
    private int sourceType;
    private String mimeType;
    private ContentType category;
    private String deviceId;
    private String filePath;
    private String thumbnailPath;
    private String createTime;

    /**
     * The category that the file name's extension points to: audio is Music, video a Movie,
     * pictures an Image, anything else Unknown.
     */
    public static ContentType categoryOf(String fileName) {
        // Matches on the prefix only, so audio/mpeg and audio/ogg both count as Music.
        String type = NetworkUtils.getMimeType(fileName);
        if (type.startsWith("audio"))
            return ContentType.Music;
        if (type.startsWith("video"))
            return ContentType.Movie;
        if (type.startsWith("image"))
            return ContentType.Image;
        // Any other type, such as text or application types, is Unknown.
        return ContentType.Unknown;
    }

    /**
     * Opens the file (its path is a URI) in an app that shows its type. The intent may carry
     * extras of the caller; with null a new one is used.
     */
    public void open(Context context, Intent intent) {
        if (intent == null)
            intent = new Intent();
        // Always VIEW, replacing any action the caller's intent carried.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(filePath), mimeType);
        // Lets the opening app read the content URI through this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a non-activity context requires a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no installed app handles the type.
        context.startActivity(intent);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCategory(ContentType category) {
        this.category = category;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
