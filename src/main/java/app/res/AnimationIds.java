/*
 * Holds int identifiers for animation entries as public static fields that other code reads by
 * class name. The fields are not final, so they are not compile-time constants: javac does not
 * inline them, and they cannot serve as switch case labels.
 */
package app.res;

public abstract class AnimationIds {
    public static int circle_hide = 2130771992;
    public static int circle_show = 2130771993;
    public static int enter_fragment = 2130771998;
    public static int enter_fragment_reverse = 2130771999;
    public static int exit_fragment = 2130772000;
    public static int exit_fragment_reverse = 2130772001;
    public static int fade_in = 2130772002;
    public static int fade_out = 2130772003;
    public static int hide_popup_anim = 2130772005;
    public static int invisible_view = 2130772006;
    /**
     * Values follow the character order of the names but skip numbers: invisible_view ends at
     * 2130772006 and pop_enter_fragment resumes at 2130772022.
     */
    public static int pop_enter_fragment = 2130772022;
    public static int pop_exit_fragment = 2130772023;
    public static int rotate = 2130772024;
    public static int show_popup_anim = 2130772025;
    public static int slide_down = 2130772026;
    public static int slide_in_down = 2130772027;
    public static int slide_in_left = 2130772028;
    public static int slide_in_right = 2130772029;
    public static int slide_in_up = 2130772030;
    public static int slide_out_down = 2130772031;
    public static int slide_out_left = 2130772032;
    public static int slide_out_right = 2130772033;
    public static int slide_out_up = 2130772034;
    public static int slide_up = 2130772035;
    public static int visible_view = 2130772036;
}
