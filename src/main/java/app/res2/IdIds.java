/*
 * Names int identifiers as public static fields of an abstract class, so callers read them as
 * IdIds.name without an instance. The fields are not final: any code can reassign them, and they
 * are not constant expressions, so they cannot be used as switch case labels. Across the whole
 * class the values strictly increase in the order the fields are listed, which is the alphabetical
 * order of their names.
 */
package app.res2;

public abstract class IdIds {
    /**
     * Precedes the custom action group and sits one below its first value.
     */
    public static int accessibility_action_clickable_span = 2131296279;
    /**
     * The thirty-two custom action entries, suffixes 0 through 31, are listed in string order
     * rather than numeric order (0, 1, 10, 11 and so on), and their values rise by one along that
     * listing. So the value does not follow the suffix: _2 comes after _19, and _9 is the last of
     * the group.
     */
    public static int accessibility_custom_action_0 = 2131296280;
    public static int accessibility_custom_action_1 = 2131296281;
    public static int accessibility_custom_action_10 = 2131296282;
    public static int accessibility_custom_action_11 = 2131296283;
    public static int accessibility_custom_action_12 = 2131296284;
    public static int accessibility_custom_action_13 = 2131296285;
    public static int accessibility_custom_action_14 = 2131296286;
    public static int accessibility_custom_action_15 = 2131296287;
    public static int accessibility_custom_action_16 = 2131296288;
    public static int accessibility_custom_action_17 = 2131296289;
    public static int accessibility_custom_action_18 = 2131296290;
    public static int accessibility_custom_action_19 = 2131296291;
    public static int accessibility_custom_action_2 = 2131296292;
    public static int accessibility_custom_action_20 = 2131296293;
    public static int accessibility_custom_action_21 = 2131296294;
    public static int accessibility_custom_action_22 = 2131296295;
    public static int accessibility_custom_action_23 = 2131296296;
    public static int accessibility_custom_action_24 = 2131296297;
    public static int accessibility_custom_action_25 = 2131296298;
    public static int accessibility_custom_action_26 = 2131296299;
    public static int accessibility_custom_action_27 = 2131296300;
    public static int accessibility_custom_action_28 = 2131296301;
    public static int accessibility_custom_action_29 = 2131296302;
    public static int accessibility_custom_action_3 = 2131296303;
    public static int accessibility_custom_action_30 = 2131296304;
    public static int accessibility_custom_action_31 = 2131296305;
    public static int accessibility_custom_action_4 = 2131296306;
    public static int accessibility_custom_action_5 = 2131296307;
    public static int accessibility_custom_action_6 = 2131296308;
    public static int accessibility_custom_action_7 = 2131296309;
    public static int accessibility_custom_action_8 = 2131296310;
    public static int accessibility_custom_action_9 = 2131296311;
    /**
     * From here on, values still increase with the names but leave gaps, so neighbours are not one
     * apart.
     */
    public static int action_container = 2131296319;
    public static int action_divider = 2131296322;
    public static int action_image = 2131296324;
    public static int action_text = 2131296331;
    public static int actions = 2131296332;
    public static int async = 2131296352;
    public static int blocking = 2131296363;
    public static int chronometer = 2131296518;
    public static int dialog_button = 2131296559;
    public static int edit_text_id = 2131296581;
    public static int forever = 2131296667;
    public static int hide_ime_id = 2131296681;
    public static int icon = 2131296690;
    public static int icon_group = 2131296691;
    public static int info = 2131296815;
    public static int italic = 2131296840;
    /**
     * line1 and line3 take adjacent values.
     */
    public static int line1 = 2131296857;
    public static int line3 = 2131296858;
    public static int normal = 2131297121;
    /**
     * The three notification entries run consecutively.
     */
    public static int notification_background = 2131297122;
    public static int notification_main_column = 2131297123;
    public static int notification_main_column_container = 2131297124;
    public static int right_icon = 2131297200;
    public static int right_side = 2131297201;
    /**
     * The tag_ entries form one consecutive run of thirteen values, from tag_accessibility_actions
     * to tag_window_insets_animation_callback, and text follows directly after.
     */
    public static int tag_accessibility_actions = 2131297293;
    public static int tag_accessibility_clickable_spans = 2131297294;
    public static int tag_accessibility_heading = 2131297295;
    public static int tag_accessibility_pane_title = 2131297296;
    public static int tag_on_apply_window_listener = 2131297297;
    public static int tag_on_receive_content_listener = 2131297298;
    public static int tag_on_receive_content_mime_types = 2131297299;
    public static int tag_screen_reader_focusable = 2131297300;
    public static int tag_state_description = 2131297301;
    public static int tag_transition_group = 2131297302;
    public static int tag_unhandled_key_event_manager = 2131297303;
    public static int tag_unhandled_key_listeners = 2131297304;
    public static int tag_window_insets_animation_callback = 2131297305;
    public static int text = 2131297306;
    public static int text2 = 2131297307;
    public static int time = 2131297323;
    /**
     * time and title are one apart and close the class with its highest value.
     */
    public static int title = 2131297324;
}
