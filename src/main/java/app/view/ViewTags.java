/*
 * Copies three fragment view-tag IDs from the app's R class into public static fields, which are
 * not final.
 */
package app.view;

import com.taldedor.player.R;

public abstract class ViewTags {
    public static int fragment_container_view_tag = R.id.fragment_container_view_tag;

    public static int special_effects_controller_view_tag = R.id.special_effects_controller_view_tag;

    public static int visible_removing_fragment_view_tag = R.id.visible_removing_fragment_view_tag;
}
