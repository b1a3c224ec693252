/*
 * Names int identifiers for compat and notification dimensions as public static fields of an
 * abstract class. The fields are not final, so they can be reassigned at run time and are not
 * constant expressions usable as switch labels.
 */
package app.res2;

public abstract class DimenIds {
    /**
     * The seven compat entries take consecutive values in alphabetical name order.
     */
    public static int compat_button_inset_horizontal_material = 2131165270;
    public static int compat_button_inset_vertical_material = 2131165271;
    public static int compat_button_padding_horizontal_material = 2131165272;
    public static int compat_button_padding_vertical_material = 2131165273;
    public static int compat_control_corner_material = 2131165274;
    public static int compat_notification_large_icon_max_height = 2131165275;
    public static int compat_notification_large_icon_max_width = 2131165276;
    /**
     * The fifteen notification entries likewise run consecutively, one apart, from
     * action_icon_size to top_pad_large_text.
     */
    public static int notification_action_icon_size = 2131165986;
    public static int notification_action_text_size = 2131165987;
    public static int notification_big_circle_margin = 2131165988;
    public static int notification_content_margin_start = 2131165989;
    public static int notification_large_icon_height = 2131165990;
    public static int notification_large_icon_width = 2131165991;
    public static int notification_main_column_padding_top = 2131165992;
    public static int notification_media_narrow_margin = 2131165993;
    public static int notification_right_icon_size = 2131165994;
    public static int notification_right_side_padding_top = 2131165995;
    public static int notification_small_icon_background_padding = 2131165996;
    public static int notification_small_icon_size_as_large = 2131165997;
    public static int notification_subtext_size = 2131165998;
    public static int notification_top_pad = 2131165999;
    /**
     * Last entry; its value is the highest in the class.
     */
    public static int notification_top_pad_large_text = 2131166000;
}
