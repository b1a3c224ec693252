/*
 * Holds int identifiers for color entries, numbered in character-code order of the names, so every
 * capitalized name comes first: ActionBar through YellowLight hold the unbroken run 2131099648 to
 * 2131099687. Field names are case-sensitive Java identifiers, and several pairs differ only in
 * case, each with its own value.
 */
package app.res;

public abstract class ColorIds {
    public static int ActionBar = 2131099648;
    public static int Background = 2131099649;
    public static int Black = 2131099650;
    public static int Black_Reading = 2131099651;
    public static int BliackLight = 2131099652;
    /**
     * Blue, 2131099653, is a different field from lowercase blue, 2131099730; choosing the wrong
     * case compiles and selects another entry.
     */
    public static int Blue = 2131099653;
    public static int BlueDark = 2131099654;
    public static int BlueLight = 2131099655;
    public static int BlueSuperLight = 2131099656;
    public static int Button = 2131099657;
    public static int Dialog = 2131099658;
    public static int Divider = 2131099659;
    public static int DividerLight = 2131099660;
    public static int Fog = 2131099661;
    public static int FogDark = 2131099662;
    public static int Gray = 2131099663;
    public static int Gray2 = 2131099664;
    public static int Gray3 = 2131099665;
    public static int Gray4 = 2131099666;
    public static int Gray6 = 2131099667;
    public static int Gray7 = 2131099668;
    public static int GrayDark = 2131099669;
    public static int GrayLight = 2131099670;
    public static int GraySuperLight = 2131099671;
    public static int Green = 2131099672;
    public static int GreenDark = 2131099673;
    public static int Magenta = 2131099674;
    public static int MagentaDark = 2131099675;
    public static int Night = 2131099676;
    public static int NightDark = 2131099677;
    public static int Orange = 2131099678;
    /**
     * Red, 2131099679, is distinct from red, 2131100521, far down the class; Orange and orange,
     * and Green and green, differ in the same way.
     */
    public static int Red = 2131099679;
    public static int RedDark = 2131099680;
    public static int TabBar = 2131099681;
    public static int White = 2131099682;
    public static int White_Reading = 2131099683;
    public static int White_trans = 2131099684;
    public static int Yellow = 2131099685;
    public static int YellowDark = 2131099686;
    public static int YellowLight = 2131099687;
    /**
     * The lowercase names begin here after a jump of 29 numbers, from YellowLight at 2131099687 to
     * app_color at 2131099717.
     */
    public static int app_color = 2131099717;
    public static int app_color_pressed = 2131099718;
    public static int app_color_trans = 2131099719;
    public static int background_color = 2131099720;
    public static int black_tranc = 2131099725;
    public static int black_tranc1 = 2131099726;
    public static int black_tranc2 = 2131099727;
    public static int black_tranc3 = 2131099728;
    /**
     * black_translucent follows black_tranc3 because 's' sorts after 'c' at the first differing
     * character, giving it 2131099729.
     */
    public static int black_translucent = 2131099729;
    public static int blue = 2131099730;
    public static int blue_transparent = 2131099731;
    public static int btnTextColor = 2131099738;
    public static int card_background = 2131099743;
    public static int card_detailing = 2131099744;
    public static int card_shadow_1 = 2131099745;
    public static int card_shadow_2 = 2131099746;
    /**
     * The four values between card_shadow_2, 2131099746, and colorAccent, 2131099751, are held by
     * CardViewColorIds in the cardview package, so the two classes share one number sequence
     * without overlap.
     */
    public static int colorAccent = 2131099751;
    public static int colorPrimary = 2131099752;
    public static int colorPrimaryDark = 2131099753;
    public static int colorText = 2131099754;
    /**
     * color_text_gray follows colorText because '_' (95) has a higher character code than 'T'
     * (84).
     */
    public static int color_text_gray = 2131099755;
    public static int color_text_gray_dark = 2131099756;
    public static int color_text_gray_dark_1 = 2131099757;
    public static int color_text_normal = 2131099758;
    public static int dark_orang = 2131099770;
    public static int dark_red = 2131099771;
    /**
     * The nine default_ indicator colors take the unbroken run 2131099772 to 2131099780.
     */
    public static int default_circle_indicator_fill_color = 2131099772;
    public static int default_circle_indicator_page_color = 2131099773;
    public static int default_circle_indicator_stroke_color = 2131099774;
    public static int default_line_indicator_selected_color = 2131099775;
    public static int default_line_indicator_unselected_color = 2131099776;
    public static int default_title_indicator_footer_color = 2131099777;
    public static int default_title_indicator_selected_color = 2131099778;
    public static int default_title_indicator_text_color = 2131099779;
    public static int default_underline_indicator_selected_color = 2131099780;
    public static int flat_button_blue = 2131099825;
    public static int gery_lite = 2131099828;
    public static int gray_bg = 2131099829;
    public static int gray_bg_light = 2131099830;
    public static int gray_lite = 2131099831;
    public static int gray_new = 2131099832;
    public static int gray_normal = 2131099833;
    public static int gray_normal_text = 2131099834;
    public static int gray_selected = 2131099835;
    public static int gray_trans = 2131099836;
    public static int green = 2131099837;
    public static int green_pressed = 2131099838;
    public static int green_trans = 2131099839;
    public static int hint_text_color = 2131099842;
    public static int iGreen = 2131099843;
    /**
     * iGreen precedes ic_launcher_background because 'G' sorts before 'c'. After
     * ic_launcher_background, at 2131099844, the next field, nav_bar, jumps 655 numbers to
     * 2131100499.
     */
    public static int ic_launcher_background = 2131099844;
    public static int nav_bar = 2131100499;
    public static int new_gray_icon = 2131100500;
    public static int new_gray_icon_tranc = 2131100501;
    public static int notification_bg = 2131100503;
    public static int orange = 2131100505;
    public static int pink = 2131100506;
    public static int player_bg = 2131100507;
    public static int player_bg_alternate = 2131100508;
    public static int player_color = 2131100509;
    public static int player_color_disabled = 2131100510;
    public static int player_color_pressed = 2131100511;
    public static int player_color_selected = 2131100512;
    public static int red = 2131100521;
    public static int seprator_line_color = 2131100528;
    public static int seprator_line_color1 = 2131100529;
    public static int transparent = 2131100538;
    /**
     * The ten vpi__ colors close the class with the unbroken run 2131100539 to 2131100548.
     */
    public static int vpi__background_holo_dark = 2131100539;
    public static int vpi__background_holo_light = 2131100540;
    public static int vpi__bright_foreground_disabled_holo_dark = 2131100541;
    public static int vpi__bright_foreground_disabled_holo_light = 2131100542;
    public static int vpi__bright_foreground_holo_dark = 2131100543;
    public static int vpi__bright_foreground_holo_light = 2131100544;
    public static int vpi__bright_foreground_inverse_holo_dark = 2131100545;
    public static int vpi__bright_foreground_inverse_holo_light = 2131100546;
    public static int vpi__dark_theme = 2131100547;
    public static int vpi__light_theme = 2131100548;
}
