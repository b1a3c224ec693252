/*
 * Supplies five pager pages with their titles, icons and selected icons: search, subjects and
 * three ShopFragment variants. Each of the four lookups maps the pager position to a logical index
 * in the same way, flipping it when the layout is not right-to-left. The cases in all four lookups
 * must therefore stay in step with each other and with getCount.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.res.DrawableIds;
import app.res.StringResourceIds;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.SearchFragment;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.activity.fragment.SubjectsFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The page count is fixed. The switches below handle indexes 0 to 3 and send every other
        // index to the last page.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!AppPreferences.getInstance().isRightToLeft()) {// Reverse the page order unless right-to-left
            // Example: left-to-right with 5 pages gives count 4, so pager position 0 maps to index
            // 4 and shows the helth page, while position 4 maps to 0, the search page.
            int count = getCount() - 1;
            position = count - position;
        }
        // Titles are read from the application context, so no activity context is needed.
        switch (position) {
            case 0:
                return PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_search);
            case 1:
                return PlayerApp.getAppContext().getString(StringResourceIds.categories_lbl);
            case 2:
                return PlayerApp.getAppContext().getString(StringResourceIds.vitrin_lbl);
            case 3:
                return PlayerApp.getAppContext().getString(StringResourceIds.herbal_lbl);
            default:
                return PlayerApp.getAppContext().getString(StringResourceIds.helth_lbl);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (!AppPreferences.getInstance().isRightToLeft()) {// Reverse the page order unless right-to-left
            int count = getCount() - 1;
            position = count - position;
        }
        Fragment fragment;
        // The three shop pages differ only in the first argument to ShopFragment.newInstance: 0, 1
        // and 2 for index 2, index 3 and the default.
        switch (position) {
            case 0:
                fragment = new SearchFragment();
                break;
            case 1:
                fragment = SubjectsFragment.newInstance();
                break;
            case 2:
                fragment = ShopFragment.newInstance(0, false);
                break;
            case 3:
                fragment = ShopFragment.newInstance(1, false);
                break;
            default:
                fragment = ShopFragment.newInstance(2, false);
        }
        return fragment;
    }

    /**
     * Returns the drawable resource id for an unselected tab. getSelectedIcon matches it case for
     * case with the selected variants.
     */
    public int getIcon(int position) {
        if (!AppPreferences.getInstance().isRightToLeft()) {// Reverse the page order unless right-to-left
            int count = getCount() - 1;
            position = count - position;
        }
        switch (position) {
            case 0:
                return DrawableIds.ic_magnifying_glass_gery;
            case 1:
                return DrawableIds.ic_subject;
            case 2:
                return DrawableIds.ic_vitrin;
            case 3:
                return DrawableIds.ic_leaves;
            default:
                return DrawableIds.ic_helth;
        }
    }

    public int getSelectedIcon(int position) {
        if (!AppPreferences.getInstance().isRightToLeft()) {// Reverse the page order unless right-to-left
            int count = getCount() - 1;
            position = count - position;
        }
        switch (position) {
            case 0:
                return DrawableIds.ic_magnifier_selected;
            case 1:
                return DrawableIds.ic_subject_selected;
            case 2:
                return DrawableIds.ic_vitrin_selected;
            case 3:
                return DrawableIds.ic_leaves_selected;
            default:
                return DrawableIds.ic_helth_selected;
        }
    }
}
