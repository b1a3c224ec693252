/*
 * Holds int identifiers for dimension entries: thirteen default_ indicator sizes in the unbroken
 * run 2131165278 to 2131165290, then nine font_ sizes from 2131165344 to 2131165352.
 */
package app.res;

public abstract class DimenIds {
    public static int default_circle_indicator_radius = 2131165278;
    public static int default_circle_indicator_stroke_width = 2131165279;
    public static int default_line_indicator_gap_width = 2131165280;
    public static int default_line_indicator_line_width = 2131165281;
    public static int default_line_indicator_stroke_width = 2131165282;
    public static int default_title_indicator_clip_padding = 2131165283;
    public static int default_title_indicator_footer_indicator_height = 2131165284;
    public static int default_title_indicator_footer_indicator_underline_padding = 2131165285;
    public static int default_title_indicator_footer_line_height = 2131165286;
    public static int default_title_indicator_footer_padding = 2131165287;
    public static int default_title_indicator_text_size = 2131165288;
    public static int default_title_indicator_title_padding = 2131165289;
    public static int default_title_indicator_top_padding = 2131165290;
    /**
     * Because font_3_5 sorts between font_3 and font_4, offset arithmetic from font_0 fails past
     * 3: font_0 plus 4 is 2131165348, which is font_3_5, while font_4 is 2131165349.
     */
    public static int font_0 = 2131165344;
    public static int font_1 = 2131165345;
    public static int font_2 = 2131165346;
    public static int font_3 = 2131165347;
    public static int font_3_5 = 2131165348;
    public static int font_4 = 2131165349;
    public static int font_5 = 2131165350;
    public static int font_6 = 2131165351;
    public static int font_7 = 2131165352;
}
