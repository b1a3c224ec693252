/*
 * Holds five int identifiers in one unbroken run, 2131361798 to 2131361802, each named with the
 * default_ prefix.
 */
package app.res;

public abstract class IntegerIds {
    public static int default_circle_indicator_orientation = 2131361798;
    public static int default_title_indicator_footer_indicator_style = 2131361799;
    public static int default_title_indicator_line_position = 2131361800;
    public static int default_underline_indicator_fade_delay = 2131361801;
    public static int default_underline_indicator_fade_length = 2131361802;
}
