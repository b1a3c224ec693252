/*
 * Holds a flat table of named int values, one public static field per name, with no methods or
 * behaviour of its own. Callers read a value by name, as DrawableIds.ic_play, and pass it on;
 * nothing here maps a value back to its name. The values rise down the list but skip numbers in
 * places, so a field's position in the list does not match its numeric offset. The fields are
 * static and not final, so all code shares one copy of each, and an assignment anywhere changes
 * what every later reader sees.
 */
package app.res;

/**
 * Abstract only blocks a direct new DrawableIds(); every member is static, so callers use the
 * class name and never need an instance. A subclass could still be instantiated, but it would
 * share these same static fields.
 */
public abstract class DrawableIds {
  /**
   * These fields lack final, so they are not compile-time constants. Each read fetches the current
   * field value at run time instead of a copy fixed where it is used. Such a field also cannot
   * serve as a switch case label or an annotation value; code that needs those must compare with
   * if/else instead.
   */
  public static int action_bar_filter=	2131230852;
    public static int action_bar_refresh=	2131230853;
    public static int add_product=	2131230854;
    public static int app_download=	2131230855;
    public static int app_download_anim=	2131230856;
    public static int app_download_light=	2131230857;
    public static int arrow_down=	2131230858;
    public static int arrow_up=	2131230859;
    public static int audio_cover=	2131230860;
    /**
     * Numbering is not dense: audio_cover is 2131230860 and back_15_selector is 2131230863, so no
     * field here holds 2131230861 or 2131230862. Adding 11 to action_bar_filter (2131230852) gives
     * back_15_selector, which is the tenth field, not the twelfth, so list position cannot be
     * computed from a value by subtraction.
     */
    public static int back_15_selector=	2131230863;
    /**
     * Variant names sharing a base sit next to each other with consecutive values. backward_15sec
     * is 2131230864, backward_15sec_normal is 2131230865 and backward_15sec_press is 2131230866,
     * so one step separates each variant from the next.
     */
    public static int backward_15sec=	2131230864;
    public static int backward_15sec_normal=	2131230865;
    public static int backward_15sec_press=	2131230866;
    public static int badge_circle_bg=	2131230867;
    public static int bg_book=	2131230868;
    public static int bg_btn_cirlce_gray=	2131230869;
    public static int bg_btn_cirlce_white=	2131230870;
    public static int bg_dialog=	2131230871;
    public static int bg_green_right_border=	2131230872;
    public static int bg_movie=	2131230873;
    public static int bg_music=	2131230874;
    public static int bg_tv=	2131230875;
    public static int big_play=	2131230876;
    public static int bookmark_select=	2131230877;
    public static int bookshot_watermark=	2131230878;
    public static int bottom_sheet_bg=	2131230879;
    /**
     * A wider gap opens here: bottom_sheet_bg is 2131230879 and camera_crop_height is 2131230888,
     * so eight values, 2131230880 through 2131230887, belong to no field in this class.
     */
    public static int camera_crop_height=	2131230888;
    public static int camera_crop_width=	2131230889;
    public static int cancel=	2131230890;
    public static int card_view_bg=	2131230891;
    public static int circle=	2131230892;
    /**
     * circle is 2131230892 and content_rating_bar is 2131230912, leaving 19 unassigned values in
     * between. A new name placed between them could take one of those values without shifting any
     * existing field.
     */
    public static int content_rating_bar=	2131230912;
    public static int content_rating_bar_small=	2131230913;
    public static int cover=	2131230914;
    public static int cross=	2131230915;
    public static int cross_blue=	2131230916;
    public static int cross_blue_normal=	2131230917;
    public static int cross_blue_press=	2131230918;
    public static int cross_normal=	2131230919;
    public static int cross_press=	2131230920;
    /**
     * The custom_tab_indicator family runs without a break from 2131230921 to 2131230926, six
     * consecutive values for the base name and its divider, selected and unselected variants.
     */
    public static int custom_tab_indicator=	2131230921;
    public static int custom_tab_indicator_divider=	2131230922;
    public static int custom_tab_indicator_selected=	2131230923;
    public static int custom_tab_indicator_selected_pressed=	2131230924;
    public static int custom_tab_indicator_unselected=	2131230925;
    public static int custom_tab_indicator_unselected_pressed=	2131230926;
    public static int delete=	2131230927;
    public static int delete_normal=	2131230928;
    public static int delete_press=2131230929;
    /**
     * delete_press is 2131230929 and director is 2131230935, so 2131230930 through 2131230934,
     * five values, have no field here.
     */
    public static int director=	2131230935;
    public static int dots_selector=	2131230936;
    public static int download_progress_bar_horizontal=	2131230937;
    public static int edit=	2131230938;
    public static int edit_normal=	2131230939;
    public static int edit_press=	2131230940;
    public static int edt_dialog=	2131230941;
    public static int filled_circle=	2131230942;
    public static int folder=	2131230943;
    public static int footnote_pointer_left=	2131230944;
    public static int footnote_pointer_right=	2131230945;
    public static int forward_15_selector=	2131230946;
    public static int forward_15sec=	2131230947;
    public static int forward_15sec_normal=	2131230948;
    public static int forward_15sec_press=	2131230949;
    public static int free=	2131230950;
    public static int go_green_dark=	2131230951;
    public static int go_to_shop=2131230952;
    /**
     * go_to_shop is 2131230952 and goto_circle is 2131230955; 2131230953 and 2131230954 have no
     * field in this class.
     */
    public static int goto_circle=	2131230955;
    public static int goto_line=	2131230956;
    public static int gray_disable_seek=	2131230957;
    public static int gray_navigation_seek_bar_horizontal=	2131230958;
    public static int gray_normal_seek=	2131230959;
    public static int gray_pressed_seek=	2131230960;
    public static int gray_scrubber_control=	2131230961;
    public static int gray_scrubber_primary_holo=	2131230962;
    public static int gray_scrubber_secondary_holo=	2131230963;
    public static int gray_scrubber_track_holo_light=	2131230964;
    public static int group_shadow=	2131230965;
    public static int handle_down=	2131230966;
    public static int handle_up=	2131230967;
    public static int header=	2131230968;
    public static int hint_bg=2131230969;
    public static int ic_actor=	2131230970;
    public static int ic_add_note=	2131230971;
    public static int ic_add_note_blue=	2131230972;
    public static int ic_add_note_selected=	2131230973;
    public static int ic_add_shelf_blue=	2131230974;
    public static int ic_add_to_bascket=	2131230975;

    /**
     * The blank line above does not mark a gap in the numbers: ic_add_to_bascket is 2131230975 and
     * ic_affiliate is 2131230976.
     */
    public static int ic_affiliate=2131230976;
    public static int ic_age=	2131230977;
    public static int ic_alert=	2131230978;

    /**
     * Here the blank line does match a gap: ic_alert is 2131230978 and ic_audio_book is
     * 2131230980, so 2131230979 has no field.
     */
    public static int ic_audio_book=	2131230980;
    public static int ic_audio_book_label=	2131230981;
    public static int ic_avatar=	2131230982;
    public static int ic_avatar_selected=	2131230983;
    public static int ic_avatar_unknown=	2131230984;
    public static int ic_back=	2131230985;
    /**
     * The suffix set _disabled, _pressed, _selected recurs through the table in that order after
     * the base name. ic_back_15 is 2131230986 and ic_back_15_selected is 2131230989, so a variant
     * sits 1, 2 or 3 above its base.
     */
    public static int ic_back_15=	2131230986;
    public static int ic_back_15_disabled=	2131230987;
    public static int ic_back_15_pressed=	2131230988;
    public static int ic_back_15_selected=	2131230989;
    public static int ic_back_gray=	2131230990;
    public static int ic_back_track=	2131230991;
    /**
     * The names sort with the digit before the underscore, so ic_back_track1 and its variants
     * (2131230992 to 2131230995) come before ic_back_track_disabled (2131230996). The
     * ic_back_track variants are therefore not adjacent to their base at 2131230991.
     */
    public static int ic_back_track1=	2131230992;
    public static int ic_back_track1_disabled=	2131230993;
    public static int ic_back_track1_pressed=	2131230994;
    public static int ic_back_track1_selected=	2131230995;
    public static int ic_back_track_disabled=	2131230996;
    public static int ic_back_track_pressed=	2131230997;
    public static int ic_back_track_selected=	2131230998;
    public static int ic_back_white=	2131230999;
    public static int ic_bale=	2131231000;
    public static int ic_big_play=	2131231001;
    public static int ic_book=	2131231002;
    public static int ic_book1=	2131231003;
    public static int ic_book_code=	2131231004;
    public static int ic_book_code_blue=	2131231005;
    public static int ic_book_mark=	2131231006;
    public static int ic_book_selected=	2131231007;
    public static int ic_book_shelf=	2131231008;
    public static int ic_bookmark_dark=	2131231009;
    public static int ic_bookmark_light=	2131231010;
    public static int ic_bookmark_red=	2131231011;
    public static int ic_bookshot=	2131231012;
    public static int ic_bookshot_disabled=	2131231013;
    public static int ic_bookshot_pressed=	2131231014;
    public static int ic_bookshot_selected=	2131231015;
    public static int ic_brain=	2131231016;
    public static int ic_buy=	2131231017;
    /**
     * ic_buy is 2131231017 and ic_camera is 2131231024, so six values, 2131231018 through
     * 2131231023, have no field here.
     */
    public static int ic_camera=	2131231024;
    public static int ic_cell_phone=	2131231025;
    public static int ic_charge_card=	2131231026;
    public static int ic_check_mark=	2131231027;
    public static int ic_check_mark_green=	2131231028;
    public static int ic_checkbox_checked=	2131231029;
    public static int ic_checkbox_unchecked=	2131231030;
    public static int ic_cinema=	2131231031;
    /**
     * ic_circle_cross_gray (2131231034) falls between the disabled and pressed variants, so the
     * pattern base+1, +2, +3 does not hold for this family. ic_circle_cross_pressed is base+3, not
     * base+2.
     */
    public static int ic_circle_cross=	2131231032;
    public static int ic_circle_cross_disabled=	2131231033;
    public static int ic_circle_cross_gray=	2131231034;
    public static int ic_circle_cross_pressed=	2131231035;
    public static int ic_circle_cross_selected=	2131231036;
    public static int ic_circle_up=	2131231037;
    public static int ic_circle_up_disabled=	2131231038;
    public static int ic_circle_up_pressed=	2131231039;
    public static int ic_circle_up_selected=	2131231040;
    public static int ic_circular_play=	2131231041;

    /**
     * Single gaps sit on both sides of this pair: ic_circular_play is 2131231041 and ic_cloc_blue
     * is 2131231043, so 2131231042 has no field.
     */
    public static int ic_cloc_blue=	2131231043;
    public static int ic_cloc_gery=	2131231044;

    /**
     * ic_cloc_gery is 2131231044 and ic_cloud is 2131231046, so 2131231045 has no field here
     * either.
     */
    public static int ic_cloud=	2131231046;
    public static int ic_cloud_disconnect=	2131231047;
    public static int ic_cloud_gray_lite=2131231048;
    public static int ic_comment=	2131231049;
    public static int ic_comment_alternate=	2131231050;
    public static int ic_comment_alternate_selected=	2131231051;
    public static int ic_comment_disabled=	2131231052;
    public static int ic_comment_pressed=	2131231053;
    public static int ic_comment_selected=	2131231054;
    public static int ic_connections=	2131231055;
    public static int ic_connections_selected=	2131231056;
    public static int ic_contact_us=	2131231057;
    public static int ic_copy=	2131231058;
    public static int ic_copy_selected=	2131231059;
    public static int ic_credit_card_blue=	2131231060;
    public static int ic_credit_card_white=	2131231061;
    public static int ic_crop_black_24dp=	2131231062;
    public static int ic_cross=	2131231063;
    public static int ic_cross_app_color=	2131231064;
    public static int ic_cross_red=2131231065;
    public static int ic_daymode=	2131231066;
    public static int ic_daymode_disabled=	2131231067;
    public static int ic_daymode_pressed=	2131231068;
    public static int ic_daymode_selected=	2131231069;
    public static int ic_delete_black_18dp=	2131231070;
    public static int ic_director=	2131231071;
    public static int ic_document_pen=	2131231072;
    public static int ic_dots=	2131231073;
    public static int ic_dots_disabled=	2131231074;
    public static int ic_dots_pressed=	2131231075;
    public static int ic_dots_selected=	2131231076;
    public static int ic_download=2131231077;
    public static int ic_download_selected=	2131231078;
    public static int ic_earth=	2131231079;
    public static int ic_eitaa=	2131231080;
    public static int ic_email_new_blue=	2131231081;
    public static int ic_empty=	2131231082;
    public static int ic_envelope=	2131231083;
    public static int ic_envelope_open=	2131231084;
    public static int ic_exit_acount=	2131231085;
    public static int ic_failed_search=	2131231086;
    public static int ic_faraketab_litle=	2131231087;
    public static int ic_fast_backward_lite=	2131231088;

    /**
     * The blank line above is not a gap: ic_fast_backward_lite is 2131231088 and ic_fast_delivery
     * follows at 2131231089.
     */
    public static int ic_fast_delivery=	2131231089;
    public static int ic_file=	2131231090;
    public static int ic_font=	2131231091;
    public static int ic_font_mines=	2131231092;
    public static int ic_font_plus=	2131231093;
    public static int ic_forward_15=	2131231094;
    public static int ic_forward_15_disabled=	2131231095;
    public static int ic_forward_15_pressed=	2131231096;
    public static int ic_forward_15_selected=	2131231097;
    public static int ic_full_crop=	2131231098;
    public static int ic_full_screen=	2131231099;
    public static int ic_full_screen_disabled=	2131231100;
    public static int ic_full_screen_pressed=	2131231101;
    public static int ic_full_screen_selected=	2131231102;
    public static int ic_gift=	2131231103;
    public static int ic_gift_box=	2131231104;
    public static int ic_google_logo=	2131231105;
    public static int ic_google_logo_pressed=	2131231106;
    public static int ic_hart=	2131231107;
    public static int ic_hart_app_color=	2131231108;
    public static int ic_hart_gray=	2131231109;
    public static int ic_hart_selected=	2131231110;
    public static int ic_hart_selected_black=	2131231111;
    public static int ic_helth=	2131231112;
    public static int ic_helth_selected=	2131231113;
    public static int ic_high_lite_blue=	2131231114;
    public static int ic_highlight=	2131231115;
    public static int ic_highlight_selected=	2131231116;
    public static int ic_home=	2131231117;
    public static int ic_home_selected=	2131231118;
    public static int ic_info=	2131231119;
    public static int ic_info_about=	2131231120;
    public static int ic_info_cercular=	2131231121;
    public static int ic_info_selected=	2131231122;
    public static int ic_instagram=	2131231123;

    /**
     * ic_instagram is 2131231123 and ic_keyboard_right_arrow_button is 2131231125, so 2131231124
     * has no field.
     */
    public static int ic_keyboard_right_arrow_button=	2131231125;
    public static int ic_keyboard_right_arrow_button_gray_lite=	2131231126;
    public static int ic_keyboard_right_arrow_button_withe=	2131231127;
    /**
     * The ic_lamp family spreads over 2131231128 to 2131231144 because sub-families such as
     * ic_lamp_no_control, ic_lamp_off and ic_lamp_on sort between the base and its own _pressed
     * and _selected variants. ic_lamp_pressed ends up 15 above ic_lamp, not 2.
     */
    public static int ic_lamp=	2131231128;
    public static int ic_lamp_disabled=	2131231129;
    public static int ic_lamp_gray=	2131231130;
    public static int ic_lamp_no_control=	2131231131;
    public static int ic_lamp_no_control_disabled=	2131231132;
    public static int ic_lamp_no_control_pressed=	2131231133;
    public static int ic_lamp_no_control_selected=	2131231134;
    public static int ic_lamp_off=	2131231135;
    public static int ic_lamp_off_disabled=	2131231136;
    public static int ic_lamp_off_pressed=	2131231137;
    public static int ic_lamp_off_selected=	2131231138;
    public static int ic_lamp_on=	2131231139;
    public static int ic_lamp_on_disabled=	2131231140;
    public static int ic_lamp_on_pressed=	2131231141;
    public static int ic_lamp_on_selected=	2131231142;
    public static int ic_lamp_pressed=	2131231143;
    public static int ic_lamp_selected=	2131231144;
    public static int ic_language=	2131231145;
    public static int ic_launcher_foreground=	2131231146;
    public static int ic_leaves=	2131231147;
    public static int ic_leaves_selected=	2131231148;
    public static int ic_lecture=2131231149;
    public static int ic_left_arrow=	2131231150;
    public static int ic_library=	2131231151;
    public static int ic_library_selected=	2131231152;
    public static int ic_logo=	2131231153;
    public static int ic_logo_large=	2131231154;
    public static int ic_logo_profile=	2131231155;

    /**
     * ic_logo_profile is 2131231155 and ic_magnifier is 2131231159, so three values, 2131231156
     * through 2131231158, have no field.
     */
    public static int ic_magnifier=	2131231159;
    public static int ic_magnifier_disabled=	2131231160;
    public static int ic_magnifier_pressed=	2131231161;
    public static int ic_magnifier_selected=	2131231162;
    public static int ic_magnifying_glass=	2131231163;
    public static int ic_magnifying_glass_gery=	2131231164;
    public static int ic_mail=2131231165;
    public static int ic_menu_gery=	2131231166;
    public static int ic_microphone=	2131231167;
    public static int ic_minimize_screen=	2131231168;
    public static int ic_minimize_screen_disabled=	2131231169;
    public static int ic_minimize_screen_pressed=	2131231170;
    public static int ic_minimize_screen_selected=	2131231171;
    public static int ic_minus=	2131231172;
    public static int ic_move=	2131231173;
    /**
     * ic_move is 2131231173 and ic_multimedia is 2131231178, so four values, 2131231174 through
     * 2131231177, have no field in this class.
     */
    public static int ic_multimedia=	2131231178;
    public static int ic_music=	2131231179;
    public static int ic_music_selected=	2131231180;
    public static int ic_mute=	2131231181;
    public static int ic_mute_disabled=	2131231182;
    public static int ic_mute_pressed=	2131231183;
    public static int ic_mute_selected=	2131231184;
    public static int ic_new=	2131231185;
    public static int ic_new_avatar_blue=	2131231186;
    public static int ic_new_book_blue=	2131231187;
    public static int ic_new_book_gray_lite=	2131231188;
    public static int ic_new_hand_like=	2131231189;
    public static int ic_new_hand_like_emty=	2131231190;
    public static int ic_new_hand_like_emty_white=	2131231191;
    public static int ic_new_movie=2131231192;
    public static int ic_new_movie_gray_lite=	2131231193;
    public static int ic_new_movie_selected=	2131231194;
    public static int ic_new_movie_tab_selected=	2131231195;
    public static int ic_new_movie_tab_unselected=	2131231196;
    public static int ic_new_music_gray_lite=	2131231197;
    public static int ic_new_music_tab_selected=	2131231198;
    public static int ic_new_music_tab_unselected=	2131231199;
    public static int ic_new_photo_tab_selected=	2131231200;
    public static int ic_new_photo_tab_unselected=	2131231201;
    public static int ic_news=2131231202;
    public static int ic_news_unread=	2131231203;
    public static int ic_next=	2131231204;
    public static int ic_next_track=	2131231205;
    public static int ic_next_track1=	2131231206;
    public static int ic_next_track1_disabled=	2131231207;
    public static int ic_next_track1_gray=	2131231208;
    public static int ic_next_track1_pressed=	2131231209;
    public static int ic_next_track1_selected=	2131231210;
    public static int ic_next_track_disabled=	2131231211;
    public static int ic_next_track_pressed=	2131231212;
    public static int ic_next_track_selected=	2131231213;
    public static int ic_night_mode_gray=	2131231214;
    public static int ic_nightmode=	2131231215;
    public static int ic_nightmode_disabled=	2131231216;
    public static int ic_nightmode_pressed=	2131231217;
    public static int ic_nightmode_selected=	2131231218;
    public static int ic_notes=	2131231219;
    public static int ic_notes_selected=	2131231220;
    public static int ic_noti=2131231221;
    public static int ic_notification=	2131231222;
    public static int ic_offline=	2131231223;
    public static int ic_order_trace=	2131231224;
    public static int ic_order_trace_gray=	2131231225;
    public static int ic_order_trace_menu=	2131231226;
    public static int ic_order_trace_menu_app_color=	2131231227;
    public static int ic_order_trace_menu_gray=	2131231228;
    public static int ic_pause=	2131231229;
    public static int ic_pause_disabled=	2131231230;
    public static int ic_pause_pressed=	2131231231;
    public static int ic_pause_recording=	2131231232;
    public static int ic_pause_selected=	2131231233;
    public static int ic_pen=	2131231234;
    public static int ic_pen_blue=	2131231235;
    public static int ic_photo_camera_white=	2131231236;
    public static int ic_play=	2131231237;
    public static int ic_play_arrow_withe=	2131231238;
    public static int ic_play_disabled=	2131231239;
    public static int ic_play_pressed=	2131231240;
    public static int ic_play_selected=	2131231241;
    public static int ic_plus=	2131231242;
    public static int ic_plus_blue=	2131231243;
    public static int ic_radio_tv=	2131231244;
    public static int ic_rate=	2131231245;
    public static int ic_rating_none=	2131231246;
    public static int ic_record=2131231247;
    public static int ic_refresh=	2131231248;
    public static int ic_reload_recorded_audio=	2131231249;
    public static int ic_remove_blue=	2131231250;
    public static int ic_remove_category=	2131231251;
    public static int ic_remove_from_shelf=	2131231252;
    public static int ic_remove_red=	2131231253;
    public static int ic_remove_trash=	2131231254;
    public static int ic_remove_trash_gray=	2131231255;
    public static int ic_remove_trash_selected=	2131231256;
    public static int ic_remove_trash_white=	2131231257;
    public static int ic_remove_white=	2131231258;
    public static int ic_reply_circle=	2131231259;
    public static int ic_revenue=	2131231260;
    public static int ic_revenue_solid=	2131231261;
    public static int ic_revers_cover=	2131231262;
    /**
     * The spaces before the equals sign on this line and the next two do not change anything; Java
     * ignores that whitespace, and the values continue in sequence at 2131231263, 2131231264 and
     * 2131231265.
     */
    public static int ic_rotate =	2131231263;
    public static int ic_rotate_right_black_18dp =	2131231264;
    public static int ic_save =	2131231265;

    /**
     * ic_save is 2131231265 and ic_searching is 2131231267, so 2131231266 has no field.
     */
    public static int ic_searching=	2131231267;
    public static int ic_send_comment=	2131231268;
    public static int ic_send_comment_pink=	2131231269;
    public static int ic_send_comment_white=	2131231270;
    public static int ic_settings=	2131231271;
    public static int ic_settings_disabled=	2131231272;
    public static int ic_settings_gery=	2131231273;
    public static int ic_settings_pressed=	2131231274;
    public static int ic_settings_selected=	2131231275;
    public static int ic_shield=	2131231276;
    public static int ic_shopping_bag_app_color=	2131231277;
    public static int ic_shopping_bag_gery=	2131231278;
    public static int ic_shopping_bag_gery_lite=	2131231279;
    public static int ic_sound=	2131231280;
    public static int ic_sound_disabled=	2131231281;
    public static int ic_sound_min=	2131231282;
    public static int ic_sound_min_disabled=	2131231283;
    public static int ic_sound_min_pressed=	2131231284;
    public static int ic_sound_min_selected=	2131231285;
    public static int ic_sound_plus=	2131231286;
    public static int ic_sound_plus_disabled=	2131231287;
    public static int ic_sound_plus_pressed=	2131231288;
    public static int ic_sound_plus_selected=	2131231289;
    public static int ic_sound_pressed=	2131231290;
    public static int ic_sound_selected=	2131231291;
    public static int ic_splash_faraketab=	2131231292;
    public static int ic_splash_faraketab_green=	2131231293;
    public static int ic_spy=	2131231294;
    public static int ic_star_man=	2131231295;
    public static int ic_star_rating=	2131231296;
    public static int ic_star_rating_green=	2131231297;
    public static int ic_stars=2131231298;
    public static int ic_stop_recording=	2131231299;
    public static int ic_stop_square=2131231300;
    public static int ic_subject=	2131231301;
    public static int ic_subject_selected=	2131231302;
    public static int ic_tag=	2131231303;
    public static int ic_tag_done=	2131231304;
    public static int ic_tag_gery=	2131231305;
    public static int ic_tag_plus=	2131231306;
    public static int ic_tag_short=	2131231307;
    public static int ic_tag_short_alternate=	2131231308;
    public static int ic_tag_short_alternate_selected=	2131231309;
    public static int ic_tag_short_disabled=	2131231310;
    public static int ic_tag_short_pressed=	2131231311;
    public static int ic_tag_short_selected=	2131231312;
    public static int ic_target=	2131231313;
    public static int ic_target_disabled=	2131231314;
    public static int ic_target_pressed=	2131231315;
    public static int ic_target_selected=	2131231316;
    public static int ic_telegram=2131231317;
    public static int ic_telephone=2131231318;
    public static int ic_telephone_green=	2131231319;
    public static int ic_text_book=	2131231320;
    public static int ic_text_edit=	2131231321;

    /**
     * Despite the blank line, the numbers continue without a break: ic_text_edit is 2131231321 and
     * ic_three_dots_gery is 2131231322.
     */
    public static int ic_three_dots_gery=	2131231322;
    public static int ic_three_dots_selected=	2131231323;

    /**
     * The blank line is not a gap here either: ic_three_dots_selected is 2131231323 and ic_toc is
     * 2131231324.
     */
    public static int ic_toc=	2131231324;
    public static int ic_toc_alternate=	2131231325;
    public static int ic_toc_alternate_selected=	2131231326;
    public static int ic_toc_disabled=	2131231327;
    public static int ic_toc_pressed=	2131231328;
    public static int ic_toc_selected=	2131231329;
    public static int ic_trash_box_red=	2131231330;
    public static int ic_untarget=	2131231331;
    public static int ic_untarget_disabled=	2131231332;
    public static int ic_untarget_pressed=	2131231333;
    public static int ic_untarget_selected=	2131231334;
    public static int ic_up_arrow=	2131231335;
    public static int ic_usb=	2131231336;
    public static int ic_view=	2131231337;
    public static int ic_visibility_black_18dp=	2131231338;
    public static int ic_visibility_off_black_18dp=2131231339;
    public static int ic_vitrin=	2131231340;
    public static int ic_vitrin_selected=	2131231341;
    public static int ic_whatsapp=2131231342;
    public static int image_viewer_bg=	2131231343;
    public static int imgzoom=	2131231344;

    /**
     * imgzoom is 2131231344 and indicator_autocrop is 2131231346, so 2131231345 has no field.
     */
    public static int indicator_autocrop=2131231346;
    public static int kadr=	2131231347;
    public static int lamp_on_selector=	2131231348;
    public static int left_skim_circle=	2131231349;
    /**
     * The load_48_1 to load_48_3 entries sit at three consecutive values, 2131231350 to
     * 2131231352, ahead of the loading entries that continue at 2131231353.
     */
    public static int load_48_1=	2131231350;
    public static int load_48_2=	2131231351;
    public static int load_48_3=	2131231352;
    public static int loading=	2131231353;
    public static int loading_48=	2131231354;
    public static int loading_animate=	2131231355;


    /**
     * The two blank lines above mark a real gap: loading_animate is 2131231355 and marker2 is
     * 2131231367, so eleven values, 2131231356 through 2131231366, have no field.
     */
    public static int marker2=2131231367;


    /**
     * marker2 is 2131231367 and more is 2131231378, so ten more values, 2131231368 through
     * 2131231377, have no field here.
     */
    public static int more=	2131231378;
    public static int more_normal=	2131231379;
    public static int more_press=	2131231380;
    public static int movie_bg=	2131231381;


    /**
     * This is the widest gap in the table: movie_bg is 2131231381 and normal_seekbar_thumb is
     * 2131231420, so 38 values, 2131231382 through 2131231419, belong to no field.
     */
    public static int normal_seekbar_thumb=	2131231420;
    public static int normal_seekbar_thumb_disabled=	2131231421;
    public static int normal_seekbar_thumb_pressed=	2131231422;
    public static int note=	2131231423;
    public static int note_pointer_left=	2131231424;
    public static int note_pointer_right=	2131231425;

    /**
     * note_pointer_right is 2131231425 and off is 2131231439, so thirteen values, 2131231426
     * through 2131231438, have no field.
     */
    public static int off=	2131231439;
    public static int oval_ripple_effect=	2131231440;

    /**
     * The blank line does not mark a gap: oval_ripple_effect is 2131231440 and pause follows at
     * 2131231441.
     */
    public static int pause=	2131231441;
    public static int pause_normal=	2131231442;
    public static int pause_press=	2131231443;
    public static int play=	2131231444;
    public static int play_normal=	2131231445;
    public static int play_press=	2131231446;
    public static int progrees_bar_circular=	2131231447;


    /**
     * These two blank lines are not a gap either: progrees_bar_circular is 2131231447 and
     * quick_backward is 2131231448.
     */
    public static int quick_backward=	2131231448;
    public static int quick_backward_new=	2131231449;
    public static int quick_backward_normal=	2131231450;
    public static int quick_backward_press=	2131231451;
    public static int quick_forward=	2131231452;
    public static int quick_forward_new=	2131231453;
    public static int quick_forward_normal=	2131231454;
    public static int quick_forward_press=	2131231455;

    /**
     * Still no gap here: quick_forward_press is 2131231455 and rate_fill is 2131231456.
     */
    public static int rate_fill=2131231456;
    public static int read=	2131231457;
    public static int right_skim_circle=	2131231458;
    public static int ripple=	2131231459;
    public static int ripple_effect=	2131231460;
    public static int ripple_effect_curve=	2131231461;
    public static int ripple_gray=	2131231462;

    /**
     * Numbers continue without a break: ripple_gray is 2131231462 and search_box is 2131231463.
     */
    public static int search_box=	2131231463;
    public static int seekbar_progress_drawable=	2131231464;
    public static int seekbar_thumb=	2131231465;
    public static int selector_action=	2131231466;
    public static int selector_add_note=	2131231467;
    public static int selector_back=	2131231468;
    public static int selector_background_dashboard_add=	2131231469;
    public static int selector_background_dashboard_library=	2131231470;
    public static int selector_background_dashboard_store=	2131231471;
    public static int selector_background_dashboard_support=	2131231472;
    public static int selector_blue_button=	2131231473;

    /**
     * selector_blue_button is 2131231473 and selector_bookmark is 2131231474, so the blank line
     * marks no gap.
     */
    public static int selector_bookmark=	2131231474;
    public static int selector_bookshot=	2131231475;
    public static int selector_btn_primery=	2131231476;
    public static int selector_btn_secendry=	2131231477;
    public static int selector_check_box=	2131231478;
    public static int selector_circle_button=	2131231479;
    public static int selector_circle_cross=	2131231480;
    public static int selector_circle_up=	2131231481;
    /**
     * The selector_color entries run unbroken from 2131231482 to 2131231508. Normal and pressed
     * pairs sit next to each other, for example selector_color_blue_button_normal at 2131231482
     * and its pressed partner at 2131231483.
     */
    public static int selector_color_blue_button_normal=	2131231482;
    public static int selector_color_blue_button_pressed=	2131231483;
    public static int selector_color_blue_dark_button_normal=	2131231484;
    public static int selector_color_blue_dark_button_pressed=	2131231485;
    public static int selector_color_blue_light_button_normal=	2131231486;
    public static int selector_color_blue_light_button_pressed=	2131231487;
    public static int selector_color_dashboard_add_pressed=	2131231488;
    public static int selector_color_dashboard_library_pressed=	2131231489;
    public static int selector_color_dashboard_store_pressed=	2131231490;
    public static int selector_color_dashboard_support_pressed=	2131231491;
    public static int selector_color_disable=2131231492;
    public static int selector_color_fog_dark_item_pressed=	2131231493;
    public static int selector_color_fog_item_normal=	2131231494;
    public static int selector_color_fog_item_pressed=	2131231495;
    public static int selector_color_gray_dark_button_normal=	2131231496;
    public static int selector_color_gray_dark_button_pressed=	2131231497;
    public static int selector_color_green_button_normal=	2131231498;
    public static int selector_color_green_button_pressed=	2131231499;
    public static int selector_color_green_disable=	2131231500;
    public static int selector_color_item=	2131231501;
    public static int selector_color_read_page_item_normal=	2131231502;
    public static int selector_color_red_button_normal=	2131231503;
    public static int selector_color_red_button_pressed=	2131231504;
    public static int selector_color_red_disable=	2131231505;

    /**
     * The blank line is not a gap: selector_color_red_disable is 2131231505 and
     * selector_color_red_normal is 2131231506.
     */
    public static int selector_color_red_normal=	2131231506;
    public static int selector_color_red_pressed=2131231507;
    public static int selector_color_transparent=	2131231508;
    public static int selector_comment=	2131231509;
    public static int selector_comment_alternate=	2131231510;
    public static int selector_copy=	2131231511;
    public static int selector_daymode=	2131231512;
    public static int selector_display_password=	2131231513;
    public static int selector_dots=	2131231514;
    public static int selector_fog_dark_item=2131231515;
    public static int selector_full_screen=	2131231516;
    public static int selector_google_logo=	2131231517;
    public static int selector_gray_dark_button=	2131231518;
    public static int selector_green_button=2131231519;
    public static int selector_highlight=	2131231520;
    public static int selector_info=2131231521;
    public static int selector_lamp=	2131231522;
    public static int selector_lamp_no_control=	2131231523;
    public static int selector_lamp_off=	2131231524;
    public static int selector_list=	2131231525;
    public static int selector_minimize=	2131231526;
    public static int selector_mute=	2131231527;
    public static int selector_next=	2131231528;
    public static int selector_nigthmode=	2131231529;
    public static int selector_notes=	2131231530;
    public static int selector_oval=	2131231531;
    public static int selector_pause=	2131231532;
    public static int selector_play=	2131231533;
    public static int selector_player_tag=	2131231534;
    public static int selector_radio_button=	2131231535;
    public static int selector_read_page_item = 2131231536;
    public static int selector_red=	2131231537;
    public static int selector_red_button = 2131231538;
    public static int selector_rounded=	2131231539;
    public static int selector_search=	2131231540;
    public static int selector_search_tab=	2131231541;
    public static int selector_settings=	2131231542;

    /**
     * selector_settings is 2131231542 and selector_shadow is 2131231543, so the numbers continue
     * without a break.
     */
    public static int selector_shadow=2131231543;
    public static int selector_sound=	2131231544;
    public static int selector_sound_min=	2131231545;
    public static int selector_sound_plus=	2131231546;
    public static int selector_tag=	2131231547;
    public static int selector_tag_alternate=	2131231548;
    public static int selector_target=	2131231549;
    public static int selector_toc=	2131231550;
    public static int selector_toc_alternate=	2131231551;
    public static int selector_untarget=	2131231552;
    public static int selector_white_item=	2131231553;
    public static int selector_white_item_normal=	2131231554;
    public static int selector_white_item_pressed=	2131231555;
    public static int shadow_big_button_normal=	2131231556;
    public static int shadow_big_button_pressed=	2131231557;
    public static int shadow_big_white_button_normal=	2131231558;
    public static int shadow_big_white_button_pressed=	2131231559;
    public static int shadow_box=	2131231560;
    public static int shadow_box_fill=	2131231561;
    public static int shadow_button_normal=	2131231562;
    public static int shadow_button_pressed=	2131231563;
    public static int shadow_dialog=	2131231564;
    public static int shadow_dialog_title_blue=	2131231565;
    public static int shadow_image=	2131231566;

    /**
     * shadow_image is 2131231566 and shadow_search is 2131231567, so there is no gap here.
     */
    public static int shadow_search=	2131231567;
    public static int shadow_search_box=	2131231568;
    public static int shadow_search_selected=	2131231569;
    public static int shadow_tab_comment=	2131231570;
    public static int shadow_tab_menu=	2131231571;
    public static int shap_strock=	2131231572;
    public static int shape_age=	2131231573;
    public static int shape_big_play=	2131231574;
    public static int shape_btn=	2131231575;
    public static int shape_btn_app_color=	2131231576;
    public static int shape_btn_app_disable=	2131231577;
    public static int shape_btn_big_rectangle=	2131231578;
    public static int shape_btn_big_rectangle_disable=	2131231579;
    public static int shape_btn_big_rectangle_fill=	2131231580;
    public static int shape_btn_blue=2131231581;
    public static int shape_btn_pink=	2131231582;
    public static int shape_btn_red=	2131231583;
    public static int shape_checkmark=2131231584;
    public static int shape_curve6_stroke_gray_white_transparent=	2131231585;
    public static int shape_delete_image=	2131231586;
    public static int shape_demo=2131231587;
    public static int shape_dot=2131231588;
    public static int shape_download_buttom=	2131231589;
    public static int shape_download_buttom_pressed=	2131231590;
    public static int shape_download_buttom_selector=	2131231591;
    public static int shape_edittext_wite=	2131231592;
    public static int shape_edt_gray=	2131231593;

    /**
     * shape_edt_gray is 2131231593 and shape_edt_round is 2131231594, so the numbers continue.
     */
    public static int shape_edt_round=	2131231594;
    public static int shape_edt_search_box=	2131231595;
    public static int shape_empty=	2131231596;
    public static int shape_gradiant_back_splash=	2131231597;
    public static int shape_gradiant_image_slider=	2131231598;
    public static int shape_header_cat_list=	2131231599;
    public static int shape_imdb=	2131231600;
    public static int shape_navigation_seprator=	2131231601;
    public static int shape_off_code=	2131231602;
    public static int shape_oval=	2131231603;
    public static int shape_oval_gray_ripple=	2131231604;
    public static int shape_oval_search_back=	2131231605;
    public static int shape_oval_selected=	2131231606;
    public static int shape_oval_stepper=	2131231607;
    public static int shape_oval_stepper_blue=	2131231608;
    public static int shape_oval_stroke_white=	2131231609;
    public static int shape_oval_trans=	2131231610;
    public static int shape_person=	2131231611;
    public static int shape_player_bg=	2131231612;
    public static int shape_radio_button_selected=	2131231613;
    public static int shape_radio_button_unselected=	2131231614;
    public static int shape_reply_box=	2131231615;
    public static int shape_rotate=2131231616;
    public static int shape_rounded_disable=	2131231617;
    public static int shape_rounded_normal=	2131231618;
    public static int shape_rounded_pressed=	2131231619;
    public static int shape_rounded_rectangle=	2131231620;
    public static int shape_search_persent=	2131231621;
    public static int shape_secendry_button_=	2131231622;
    public static int shape_seekbar=	2131231623;
    public static int shape_single_line_text=	2131231624;
    public static int shape_solid_regtangle=	2131231625;
    public static int shape_stroke_btn_blue=	2131231626;
    public static int shape_subject=	2131231627;
    public static int shape_text_seprator=	2131231628;
    public static int shape_title=	2131231629;
    public static int shape_upload=	2131231630;
    public static int share_selector=	2131231631;
    public static int splash_bg=	2131231632;
    public static int star=	2131231633;
    public static int star_empty_rate=	2131231634;
    public static int star_filled_rate=	2131231635;
    public static int sync_white=	2131231636;
    public static int tab_indicator=	2131231637;


    /**
     * tab_indicator is 2131231637 and textbox_white is 2131231639, so 2131231638 has no field.
     */
    public static int textbox_white=2131231639;
    public static int thumbs_seek_bar=	2131231640;


    /**
     * thumbs_seek_bar is 2131231640 and trash_selector is 2131231643; 2131231641 and 2131231642
     * have no field.
     */
    public static int trash_selector=	2131231643;
    public static int undo=	2131231644;
    public static int undo_normal=	2131231645;
    public static int undo_press=	2131231646;
    public static int vertical_seekbar_progress_drawable=	2131231647;
    public static int wikipedia_logo=	2131231648;
    public static int wikipedia_logo_normal=	2131231649;
    /**
     * This is the largest value in the table. It is 798 above the first, action_bar_filter at
     * 2131230852, so an array indexed by offset from the first value would need 799 slots, many of
     * them empty. It is also 16,251,997 below Integer.MAX_VALUE, so the values fit in an int with
     * room to spare.
     */
    public static int wikipedia_logo_press=	2131231650;

}
