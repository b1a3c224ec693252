package com.taldedor.player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.LocalContentBookmarkTabFragment;
import com.taldedor.player.activity.fragment.LocalContentCommentFragment;
import com.taldedor.player.activity.fragment.LocalContentHighlightTabFragment;
import com.taldedor.player.activity.fragment.LocalContentNoteTabFragment;
import com.taldedor.player.activity.fragment.LocalContentTOCTabFragment;
import com.taldedor.player.utils.StringUtils;

import adapter.CommentAdapter;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.util.ArabicText;
import reader.ReaderSession;

/**
 * Details of a product in the library: its table of contents, bookmarks, notes, highlights and
 * reviews, one tab each. The product is set before the screen starts; its book is opened here when
 * the reader does not hold it already. Started with the extra "isDialog" (by the reader), a tapped
 * entry is handed back as the result instead of opening a new reader.
 */
public class LocalContentDetailActivity extends AvaaActivity {
    /**
     * Static and shared with the tab fragments through getCurrentProduct(). It must be set before
     * the screen starts.
     */
    private static BookProduct currentProduct;
    /**
     * Handles the reply button of the review rows; without one the button does nothing.
     */
    public static CommentAdapter.OnReplyClickListener commentSource;

    private boolean bookOpened;

    public static void setCurrentProduct(BookProduct product) {
        currentProduct = product;
    }

    public static BookProduct getCurrentProduct() {
        return currentProduct;
    }

    /**
     * This is the same session the reader uses, so the tabs see the book opened here.
     */
    public static ReaderSession getReader() {
        return ReaderSession.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_local_content_detail);
        // Without a product there is nothing to show, for example when the process was recreated.
        // The screen closes at once.
        if (currentProduct == null) {
            finish();
            return;
        }

        TextView titleView = (TextView) findViewById(ViewIds.txtTitle);
        titleView.setText(currentProduct.getTitle());
        ImageView backButton = (ImageView) findViewById(ViewIds.btnBack);
        if (AppPreferences.getInstance().isRightToLeft())
            backButton.setRotation(180);
        backButton.setOnClickListener(this);
        ArabicText.fixViewTree(titleView, "IRANYekanMobileMedium.ttf");

        // The tabs read the book, which may have to come over the network, so it is opened in the
        // background; the tabs are built once it is open.
        final BookProduct product = currentProduct;
        PlayerApp.runInBackground(() -> openBook(product), this::showTabs, PlayerApp.createStartable(this));
    }

    private void openBook(BookProduct product) {
        try {
            // Counting the pages opens a PDF or EPUB document, which reads its outline into the
            // contents.
            ReaderSession.getInstance().open(product).getPageCount();
            // Set only when counting the pages succeeded. showTabs reads it on the main thread
            // after the task ends.
            bookOpened = true;
        } catch (Exception | OutOfMemoryError e) {
            PlayerApp.logError("LOCAL_CONTENT_DETAIL", e.getMessage(), e);
        }
    }

    private void showTabs() {
        // The screen may have been closed while the book was opening.
        if (isFinishing())
            return;
        if (!bookOpened) {
            PlayerApp.showLongToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, currentProduct.getTitle()));
            finish();
            return;
        }
        // The order of the titles must match the positions in getItem.
        final int[] titles = {StringResourceIds.product_lbl_table_of_contents, StringResourceIds.player_lbl_my_bookmark,
                StringResourceIds.product_lbl_notes, StringResourceIds.product_lbl_highlights, StringResourceIds.product_lbl_reviews};
        ViewPager viewPager = (ViewPager) findViewById(ViewIds.viewPager);
        // Only the visible tab is resumed; the others stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new LocalContentTOCTabFragment();
                    case 1:
                        return new LocalContentBookmarkTabFragment();
                    case 2:
                        return new LocalContentNoteTabFragment();
                    case 3:
                        return new LocalContentHighlightTabFragment();
                    // Position 4, the reviews.
                    default:
                        return new LocalContentCommentFragment();
                }
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        ArabicText.fixViewTree(tabLayout, "IRANYekanMobileMedium.ttf");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.btnBack)
            finish();
        else
            super.onClick(view);
    }
}
