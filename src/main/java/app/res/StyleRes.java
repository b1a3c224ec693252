/*
 * Maps style names to integer identifiers, with one public static int field per style. The fields
 * are listed in ASCII name order, uppercase names before lowercase, and the values rise in that
 * same order. None of the fields is final, so none is a compile-time constant. The compiler reads
 * them at run time instead of inlining them, and they cannot be used as case labels in a switch.
 */
package app.res;

public abstract class StyleRes {
    /**
     * Values grow with name order. For example, Animations is 2131951627 and
     * AppTheme_notification, four names later, is 2131951631, one step per name.
     */
    public static int Animations = 2131951627;
    public static int AppBaseTheme = 2131951628;
    public static int AppTheme = 2131951629;
    public static int AppTheme_Toolbar_TitleText = 2131951630;
    public static int AppTheme_notification = 2131951631;
    /**
     * Values are not contiguous across the class. Here the value jumps from 2131951631 to
     * 2131951911, so one identifier cannot be computed from its neighbour.
     */
    public static int CustomTabPageIndicator = 2131951911;
    public static int CustomTabPageIndicator_Text = 2131951912;
    public static int DownloadProgressBar = 2131951913;
    public static int GraySeekbarProgressBar = 2131951914;
    public static int MyRatingBar = 2131951935;
    public static int NotificationText = 2131951936;
    public static int NotificationTitle = 2131951937;
    public static int RatingBar1 = 2131951952;
    public static int SeekbarStyle = 2131951970;
    public static int StyledIndicators = 2131952034;
    public static int TextAppearance_TabPageIndicator = 2131952152;
    public static int TextLabel = 2131952156;
    public static int Theme_PageIndicatorDefaults = 2131952262;
    public static int Theme_Transparent = 2131952263;
    public static int TreeNodeStyleCustom = 2131952378;
    public static int VerticalSeekbarStyle = 2131952379;
    public static int Widget = 2131952380;
    public static int Widget_IconPageIndicator = 2131952467;
    public static int Widget_TabPageIndicator = 2131952766;
    /**
     * From here on the lowercase names have no gaps. actionBarItem is 2131952767 and vsep_green is
     * 2131952819, giving 53 fields with consecutive values. The run follows directly after
     * Widget_TabPageIndicator at 2131952766.
     */
    public static int actionBarItem = 2131952767;
    public static int action_bar = 2131952768;
    public static int action_bar_button = 2131952769;
    public static int action_bar_style = 2131952770;
    public static int action_bar_title = 2131952771;
    public static int blue_button = 2131952772;
    public static int blue_button_wrap = 2131952773;
    public static int book_group_list_title_textview = 2131952774;
    public static int book_group_listview = 2131952775;
    public static int btn_primary_width_0 = 2131952776;
    public static int btn_secendry_width_0 = 2131952777;
    public static int color_button_text = 2131952778;
    public static int dashboard_button = 2131952779;
    public static int detailCover = 2131952780;
    public static int dialog = 2131952781;
    public static int edit_text_create_post_style = 2131952782;
    public static int error = 2131952783;
    public static int flat_button_text = 2131952784;
    public static int green_button = 2131952785;
    public static int green_button_wrap = 2131952786;
    public static int header = 2131952787;
    public static int iconButton = 2131952788;
    public static int layuot = 2131952789;
    public static int menuItem = 2131952790;
    public static int menuItemIcon = 2131952791;
    public static int menu_icon = 2131952792;
    public static int menu_title = 2131952793;
    public static int mySpinnerItemStyle = 2131952794;
    public static int notificationAStyle = 2131952795;
    public static int profile_item = 2131952796;
    public static int qa_bg = 2131952797;
    public static int qa_item = 2131952798;
    public static int qa_item_button = 2131952799;
    public static int qa_item_seperator = 2131952800;
    public static int qa_item_text = 2131952801;
    public static int read_page_action_bar_button = 2131952802;
    public static int read_page_bar_button = 2131952803;
    public static int read_page_navigator_button = 2131952804;
    public static int record_button_style = 2131952805;
    public static int red_button = 2131952806;
    public static int search_box = 2131952807;
    public static int spinnerDropDownItemStyle = 2131952808;
    public static int spinnerItemStyle = 2131952809;
    public static int tab_bar = 2131952810;
    public static int tab_bar_items = 2131952811;
    public static int tab_bar_vertical = 2131952812;
    public static int tab_host_item = 2131952813;
    public static int text_box_fill = 2131952814;
    public static int text_box_fill_ltr = 2131952815;
    public static int text_box_password = 2131952816;
    public static int text_box_password_ltr = 2131952817;
    public static int vsep_gray = 2131952818;
    /**
     * This is the last and largest value in the class, and it closes the consecutive lowercase
     * run.
     */
    public static int vsep_green = 2131952819;
}
