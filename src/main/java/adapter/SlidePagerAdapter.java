package adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.taldedor.player.activity.ImageViewerActivity;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.bumptech.glide.Glide;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.ContentType;
import app.shop.MediaLink;
import app.shop.MediaRole;
import app.shop.ShopProduct;
import app.util.NetworkUtils;
import app.util.Startable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Pages of the product's slides: cover, poster, trailer and screenshots. A picture opens full
 * screen; the trailer plays online.
 */
public class SlidePagerAdapter extends PagerAdapter {
    private final ShopContentDetailActivity activity;
    private final ArrayList<MediaLink> slides;
    private final String imageBaseUrl;
    private final String imageTokenSuffix;
    private final ShopProduct product;
    private final Startable playLoader;

    public SlidePagerAdapter(ShopContentDetailActivity activity, ArrayList<MediaLink> slides, String imageBaseUrl,
                             String imageTokenSuffix, ShopProduct product, Startable playLoader) {
        this.activity = activity;
        this.slides = slides;
        this.imageBaseUrl = imageBaseUrl;
        this.imageTokenSuffix = imageTokenSuffix;
        this.product = product;
        this.playLoader = playLoader;
    }

    /**
     * Links that are not absolute are taken from the site, with the user's ticket.
     */
    private String resolveImageUrl(String link) {
        // An absolute link such as one starting with https is kept as it is; "a.jpg" becomes
        // imageBaseUrl + "a.jpg" + imageTokenSuffix.
        return Uri.parse(link).isAbsolute() ? link : imageBaseUrl + link + imageTokenSuffix;
    }

    /**
     * A trailer shows its preview image (the link name) and plays its URL; other slides show their
     * URL.
     */
    private String getImageUrl(MediaLink slide) {
        return resolveImageUrl(slide.role == MediaRole.Trailer ? slide.name : slide.url);
    }

    private void openSlide(MediaLink slide, ImageView image) {
        // A malformed trailer URL prints its stack trace and nothing opens.
        if (slide.role == MediaRole.Trailer) {
            try {
                // As for an online read, the image link goes where the checksum is passed.
                NetworkUtils.startOnlineReadFromUrl(activity, new URL(slide.url), Uri.parse(slide.url).getLastPathSegment(),
                        product.getId(), playLoader, slide.name, ContentType.Movie);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            // The picture already shown stands in until the viewer has loaded it.
            ImageViewerActivity.pendingDrawable = image.getDrawable();
            Intent intent = new Intent(activity, ImageViewerActivity.class);
            intent.putExtra("url", getImageUrl(slide));
            activity.startActivity(intent);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MediaLink slide = slides.get(position);
        View page = LayoutInflater.from(activity).inflate(LayoutIds.row_image_slider, container, false);
        // The detail screen finds the current page by this tag to fit the pager's height.
        page.setTag("view" + position);

        final ImageView image = page.findViewById(ViewIds.imgPicture);
        // The cover drawable stands in both while loading and when loading fails.
        Glide.with(activity).load(getImageUrl(slide)).placeholder(DrawableIds.cover).error(DrawableIds.cover).into(image);
        page.findViewById(ViewIds.imgPlay).setVisibility(slide.role == MediaRole.Trailer ? View.VISIBLE : View.GONE);
        page.setOnClickListener(v -> openSlide(slide, image));

        // The pager expects the page to be added here. The returned view is its key, which
        // isViewFromObject matches by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
