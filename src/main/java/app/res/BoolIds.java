/*
 * Holds int identifiers for boolean entries: the five default_ indicator flags take the unbroken
 * run 2131034116 to 2131034120, the other entries sit at 2131034114, 2131034115, 2131034124 and
 * 2131034125, and no field here holds 2131034121 to 2131034123.
 */
package app.res;

public abstract class BoolIds {
    public static int com_yandex_android_appmetrica_is_offline = 2131034114;
    public static int com_yandex_android_appmetrica_ndk_enable = 2131034115;
    public static int default_circle_indicator_centered = 2131034116;
    public static int default_circle_indicator_snap = 2131034117;
    public static int default_line_indicator_centered = 2131034118;
    public static int default_title_indicator_selected_bold = 2131034119;
    public static int default_underline_indicator_fades = 2131034120;
    public static int io_appmetrica_analytics_is_offline = 2131034124;
    public static int io_appmetrica_analytics_ndk_enable = 2131034125;
}
