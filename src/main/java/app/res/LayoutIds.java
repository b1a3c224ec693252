/*
 * Holds int identifiers for layout entries, numbered upward in character-code order of the names.
 * Prefixes such as act_, dlg_, frg_, qa_ and row_ form long unbroken runs, with scattered gaps
 * between some groups. As in the sibling classes, the fields are plain mutable statics, so a
 * reference such as LayoutIds.act_home reads whatever value the field holds when that code runs.
 */
package app.res;

public abstract class LayoutIds {
    /**
     * The forty act_ entries hold the unbroken run 2131492892 to 2131492931. act_shop, at
     * 2131492921, precedes act_shop_content_detail because a name that is a prefix of another
     * sorts first.
     */
    public static int act_about_us = 2131492892;
    public static int act_basket = 2131492893;
    public static int act_comment = 2131492894;
    public static int act_contact_us = 2131492895;
    public static int act_downloads_list = 2131492896;
    public static int act_faraketab_profile = 2131492897;
    public static int act_forgot_password = 2131492898;
    public static int act_full_screen_image = 2131492899;
    public static int act_home = 2131492900;
    public static int act_home_menu = 2131492901;
    public static int act_intro = 2131492902;
    public static int act_list_uploaded_content_user = 2131492903;
    public static int act_local_content_detail = 2131492904;
    public static int act_local_library = 2131492905;
    public static int act_local_main_list_content_part = 2131492906;
    public static int act_login = 2131492907;
    /**
     * act_login_old, 2131492908, sits directly after act_login, 2131492907, for the same prefix
     * reason.
     */
    public static int act_login_old = 2131492908;
    public static int act_movie_specifications = 2131492909;
    public static int act_news_category = 2131492910;
    public static int act_notifications = 2131492911;
    public static int act_orders = 2131492912;
    public static int act_preferences = 2131492913;
    public static int act_profile_banks_portal = 2131492914;
    public static int act_read_book = 2131492915;
    public static int act_register = 2131492916;
    public static int act_reset_forgot_password = 2131492917;
    public static int act_search = 2131492918;
    public static int act_settings = 2131492919;
    public static int act_shelf_view = 2131492920;
    public static int act_shop = 2131492921;
    public static int act_shop_content_detail = 2131492922;
    public static int act_shop_list = 2131492923;
    public static int act_shop_main_list_content_part = 2131492924;
    public static int act_shop_main_list_publisher_part = 2131492925;
    public static int act_shop_main_special_content_group_part = 2131492926;
    public static int act_shop_menu = 2131492927;
    public static int act_splash = 2131492928;
    public static int act_upload_content = 2131492929;
    public static int act_upload_movie_file = 2131492930;
    public static int act_user_transaction = 2131492931;
    /**
     * Numbering continues without a break from the act_ run: add_person is 2131492932, one past
     * act_user_transaction.
     */
    public static int add_person = 2131492932;
    public static int advance_search_radio = 2131492933;
    public static int advance_search_spiner = 2131492934;
    public static int advance_search_text = 2131492935;
    public static int clickable_header = 2131492936;
    public static int content_detail_meta = 2131492937;
    public static int costum_tab_upload = 2131492938;
    /**
     * crop_image_view and crop_selector, 2131492939 and 2131492940, precede cropimage, 2131492941,
     * because '_' (95) sorts before 'i' (105).
     */
    public static int crop_image_view = 2131492939;
    public static int crop_selector = 2131492940;
    public static int cropimage = 2131492941;
    /**
     * 2131492942 is skipped, so custom_marker_view takes 2131492943 rather than directly following
     * cropimage.
     */
    public static int custom_marker_view = 2131492943;
    /**
     * A wider gap follows: no field here holds 2131492944 to 2131492958, and numbering resumes at
     * 2131492959.
     */
    public static int dialog_profile_setting = 2131492959;
    /**
     * The thirty-two dlg_ entries form the unbroken run 2131492960 to 2131492991, so neighbouring
     * dlg_ names differ by exactly 1.
     */
    public static int dlg_add_local_category = 2131492960;
    public static int dlg_alert = 2131492961;
    public static int dlg_basket_error = 2131492962;
    public static int dlg_bookshot_preview = 2131492963;
    public static int dlg_charge_card = 2131492964;
    public static int dlg_choose_items = 2131492965;
    public static int dlg_comment = 2131492966;
    public static int dlg_content_detail = 2131492967;
    public static int dlg_content_toc = 2131492968;
    public static int dlg_delete_local_category = 2131492969;
    public static int dlg_detail = 2131492970;
    public static int dlg_different_view_alert = 2131492971;
    public static int dlg_discount_code = 2131492972;
    public static int dlg_file_delete = 2131492973;
    public static int dlg_file_explorer = 2131492974;
    public static int dlg_filter_form = 2131492975;
    public static int dlg_header_shop_content_detail = 2131492976;
    public static int dlg_local_category_list = 2131492977;
    public static int dlg_logout = 2131492978;
    public static int dlg_more = 2131492979;
    public static int dlg_payment_gates = 2131492980;
    public static int dlg_person_list = 2131492981;
    public static int dlg_product_process = 2131492982;
    public static int dlg_profile_newsletter = 2131492983;
    public static int dlg_profile_password = 2131492984;
    public static int dlg_profile_recharging = 2131492985;
    public static int dlg_profile_specification = 2131492986;
    public static int dlg_search = 2131492987;
    public static int dlg_show_cover_image = 2131492988;
    public static int dlg_subject_list = 2131492989;
    public static int dlg_terms_condition = 2131492990;
    public static int dlg_updte_local_category = 2131492991;
    public static int fragment_upload_movie_files = 2131492992;
    public static int frame_image_slider = 2131492993;
    /**
     * The frg_ entries run without a gap from 2131492994 to 2131493023. frg_forgot_pass_code comes
     * before frg_forgot_password because '_' (95) sorts before 'w' (119).
     */
    public static int frg_forgot_pass_code = 2131492994;
    public static int frg_forgot_password = 2131492995;
    public static int frg_intro_book = 2131492996;
    public static int frg_intro_movie = 2131492997;
    public static int frg_intro_music = 2131492998;
    public static int frg_intro_tv = 2131492999;
    public static int frg_local = 2131493000;
    public static int frg_local_content_bookmarks = 2131493001;
    public static int frg_local_content_comment = 2131493002;
    public static int frg_local_content_highlights = 2131493003;
    public static int frg_local_content_notes = 2131493004;
    public static int frg_local_content_toc = 2131493005;
    public static int frg_local_product_info = 2131493006;
    public static int frg_login_code = 2131493007;
    public static int frg_login_form = 2131493008;
    public static int frg_login_form_email = 2131493009;
    public static int frg_movie_upload = 2131493010;
    public static int frg_notification_content = 2131493011;
    public static int frg_notification_list = 2131493012;
    public static int frg_notification_popup = 2131493013;
    public static int frg_profile = 2131493014;
    public static int frg_register_activation = 2131493015;
    public static int frg_register_form = 2131493016;
    public static int frg_shop = 2131493017;
    public static int frg_shop_library = 2131493018;
    public static int frg_shop_product = 2131493019;
    public static int frg_social_serach = 2131493020;
    public static int frg_subjects = 2131493021;
    public static int frg_upload_book = 2131493022;
    public static int frg_upload_main_movie = 2131493023;
    public static int hint = 2131493024;
    public static int hint_info = 2131493025;
    /**
     * inc_action_bar takes 2131493028, three past hint_info at 2131493025, so no field holds
     * 2131493026 or 2131493027.
     */
    public static int inc_action_bar = 2131493028;
    /**
     * large_size_media_notification_layout sorts between inc_action_bar and the list_ entries
     * because 'a' precedes 'i' at the second character.
     */
    public static int large_size_media_notification_layout = 2131493029;
    public static int list_most_pupolar_music = 2131493030;
    public static int list_movie_list = 2131493031;
    public static int list_music_image = 2131493032;
    public static int list_my_share = 2131493033;
    public static int list_newest_music = 2131493034;
    public static int list_recent_book = 2131493035;
    public static int list_recent_movie = 2131493036;
    public static int lyt_connection = 2131493037;
    public static int lyt_content_person_detail = 2131493038;
    public static int lyt_empty = 2131493039;
    /**
     * mini_size_media_notification_layout jumps to 2131493059 after lyt_empty at 2131493039, so no
     * field here holds the nineteen values between them.
     */
    public static int mini_size_media_notification_layout = 2131493059;
    /**
     * Another jump follows: not_download is 2131493092, 33 past
     * mini_size_media_notification_layout.
     */
    public static int not_download = 2131493092;
    public static int not_player = 2131493093;
    /**
     * page_layout, 2131493100, skips 2131493094 to 2131493099 after not_player.
     */
    public static int page_layout = 2131493100;
    public static int popup_rating_new_shop_act = 2131493101;
    /**
     * The eight qa_ entries hold the unbroken run 2131493102 to 2131493109, and numbering carries
     * straight on into read_book_actions.
     */
    public static int qa_download_mgr = 2131493102;
    public static int qa_home_actions = 2131493103;
    public static int qa_lib_actions = 2131493104;
    public static int qa_lib_category = 2131493105;
    public static int qa_menu_basket = 2131493106;
    public static int qa_menu_shop_content = 2131493107;
    public static int qa_read_goto = 2131493108;
    public static int qa_select_all = 2131493109;
    public static int read_book_actions = 2131493110;
    public static int read_book_navigations = 2131493111;
    /**
     * The forty-six row_ entries form the unbroken run 2131493112 to 2131493157, the largest
     * prefix group in the class.
     */
    public static int row_annotate = 2131493112;
    public static int row_auto_complite_text = 2131493113;
    public static int row_band_image = 2131493114;
    public static int row_band_list = 2131493115;
    public static int row_band_single = 2131493116;
    public static int row_band_webview = 2131493117;
    public static int row_banner_item = 2131493118;
    public static int row_basket_item = 2131493119;
    public static int row_bookmark = 2131493120;
    public static int row_content_comment = 2131493121;
    public static int row_content_upload = 2131493122;
    public static int row_download = 2131493123;
    public static int row_file_explorer_dialog = 2131493124;
    public static int row_image_slider = 2131493125;
    public static int row_language_spinner = 2131493126;
    public static int row_last_uploaded_content = 2131493127;
    public static int row_lib_category = 2131493128;
    public static int row_local_content_toc = 2131493129;
    public static int row_local_library = 2131493130;
    public static int row_more_dialog = 2131493131;
    public static int row_notification = 2131493132;
    public static int row_order = 2131493133;
    public static int row_payment_gate = 2131493134;
    public static int row_person_list = 2131493135;
    public static int row_rate = 2131493136;
    public static int row_recently_viewed = 2131493137;
    public static int row_search = 2131493138;
    public static int row_shop_band_banner = 2131493139;
    public static int row_shop_band_banner_list = 2131493140;
    public static int row_shop_band_list = 2131493141;
    public static int row_shop_band_single = 2131493142;
    public static int row_shop_band_webview = 2131493143;
    public static int row_shop_content_toc = 2131493144;
    public static int row_shop_item = 2131493145;
    public static int row_shop_library_list = 2131493146;
    public static int row_shop_list = 2131493147;
    public static int row_shop_publisher_list = 2131493148;
    public static int row_simple_text = 2131493149;
    public static int row_social_search = 2131493150;
    public static int row_spiner_item = 2131493151;
    /**
     * row_subject, row_subject_simple_list and row_subjects take 2131493152, 2131493153 and
     * 2131493154 in that order, since '_' sorts before 's'.
     */
    public static int row_subject = 2131493152;
    public static int row_subject_simple_list = 2131493153;
    public static int row_subjects = 2131493154;
    public static int row_transaction = 2131493155;
    public static int row_transport_methods = 2131493156;
    public static int row_user_comments = 2131493157;
    public static int secondly_large_size_media_notification_layout = 2131493158;
    /**
     * shot_screen takes 2131493162, so no field holds 2131493159 to 2131493161 after the preceding
     * entry at 2131493158.
     */
    public static int shot_screen = 2131493162;
    public static int spiner_drop_down = 2131493163;
    /**
     * tablayout_item skips 2131493164 and takes 2131493165; temp, at 2131493166, is the highest
     * value in the class.
     */
    public static int tablayout_item = 2131493165;
    public static int temp = 2131493166;
}
