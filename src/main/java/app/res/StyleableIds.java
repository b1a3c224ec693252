/*
 * Pairs integer arrays of attribute identifiers with index fields that each select one position in
 * an array. Each array lists its identifiers in ascending numeric order. Each field named
 * Group_attribute holds the position of that attribute within the array named Group, so
 * Group[Group_attribute] yields the attribute's identifier. In every group the indexes run from
 * zero to the array length minus one with no repeats, so inserting into or reordering an array
 * shifts later indexes. None of these fields is final, so none is a compile-time constant.
 */
package app.res;

public abstract class StyleableIds {
    /**
     * Indexes follow array position, not alphabetical name. Here android_orientation is 0 and
     * android_background is 1, which select 16842948 and 16842964 from CirclePageIndicator.
     */
    public static int CirclePageIndicator_android_background = 1;
    public static int CirclePageIndicator_android_orientation = 0;
    public static int CirclePageIndicator_centered = 2;
    public static int CirclePageIndicator_fillColor = 3;
    public static int CirclePageIndicator_pageColor = 4;
    public static int CirclePageIndicator_radius = 5;
    public static int CirclePageIndicator_snap = 6;
    public static int CirclePageIndicator_strokeColor = 7;
    public static int CirclePageIndicator_strokeWidth = 8;
    public static int CircleProgressBar_max = 0;
    public static int CircleProgressBar_min = 1;
    public static int CircleProgressBar_progress = 2;
    public static int CircleProgressBar_progressBarThickness = 3;
    public static int CircleProgressBar_progressbarColor = 4;
    public static int ColorButtonLayout_normalBackground = 0;
    public static int ColorButtonLayout_pressedBackground = 1;
    public static int CropImageView_aspectRatioX = 0;
    public static int CropImageView_aspectRatioY = 1;
    public static int CropImageView_fixAspectRatio = 2;
    public static int CropImageView_guidelines = 3;
    public static int CropImageView_imageResource = 4;
    /**
     * These fields index the FlowLayout_LayoutParams array, not FlowLayout, even though both names
     * start with FlowLayout_. For example, layout_weight at 4 reads 2130969264 from
     * FlowLayout_LayoutParams.
     */
    public static int FlowLayout_LayoutParams_android_layout_gravity = 0;
    public static int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
    public static int FlowLayout_LayoutParams_layout_newLine = 2;
    public static int FlowLayout_LayoutParams_layout_verticalSpacing = 3;
    public static int FlowLayout_LayoutParams_layout_weight = 4;
    public static int FlowLayout_android_gravity = 0;
    public static int FlowLayout_android_orientation = 1;
    public static int FlowLayout_debugDraw = 2;
    public static int FlowLayout_horizontalSpacing = 3;
    public static int FlowLayout_itemSpacing = 4;
    public static int FlowLayout_layoutDirection = 5;
    public static int FlowLayout_lineSpacing = 6;
    public static int FlowLayout_orientation = 7;
    public static int FlowLayout_verticalSpacing = 8;
    public static int FlowLayout_weightDefault = 9;
    public static int InkPageIndicator_ipi_animationDuration = 0;
    public static int InkPageIndicator_ipi_currentPageIndicatorColor = 1;
    public static int InkPageIndicator_ipi_dotDiameter = 2;
    public static int InkPageIndicator_ipi_dotGap = 3;
    public static int InkPageIndicator_ipi_pageIndicatorColor = 4;
    public static int LinePageIndicator_android_background = 0;
    public static int LinePageIndicator_centered = 1;
    public static int LinePageIndicator_gapWidth = 2;
    public static int LinePageIndicator_lineWidth = 3;
    public static int LinePageIndicator_selectedColor = 4;
    public static int LinePageIndicator_strokeWidth = 5;
    public static int LinePageIndicator_unselectedColor = 6;
    /**
     * The three android_ attributes take positions 0 to 2 in reverse name order: textSize, then
     * textColor, then background. They match the ascending identifiers 16842901, 16842904 and
     * 16842964.
     */
    public static int TitlePageIndicator_android_background = 2;
    public static int TitlePageIndicator_android_textColor = 1;
    public static int TitlePageIndicator_android_textSize = 0;
    public static int TitlePageIndicator_clipPadding = 3;
    public static int TitlePageIndicator_footerColor = 4;
    public static int TitlePageIndicator_footerIndicatorHeight = 5;
    public static int TitlePageIndicator_footerIndicatorStyle = 6;
    public static int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
    public static int TitlePageIndicator_footerLineHeight = 8;
    public static int TitlePageIndicator_footerPadding = 9;
    public static int TitlePageIndicator_linePosition = 10;
    public static int TitlePageIndicator_selectedBold = 11;
    public static int TitlePageIndicator_selectedColor = 12;
    public static int TitlePageIndicator_titlePadding = 13;
    public static int TitlePageIndicator_topPadding = 14;
    public static int UnderlinePageIndicator_android_background = 0;
    public static int UnderlinePageIndicator_fadeDelay = 1;
    public static int UnderlinePageIndicator_fadeLength = 2;
    public static int UnderlinePageIndicator_fades = 3;
    public static int UnderlinePageIndicator_selectedColor = 4;
    public static int VerticalSeekBar_upDown = 0;
    public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
    public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
    public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
    public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
    public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    /**
     * One identifier can sit in several arrays at different positions. 16842964 is entry 1 here,
     * entry 0 of LinePageIndicator and UnderlinePageIndicator, and entry 2 of TitlePageIndicator.
     * Each group's android_background index points exactly at it.
     */
    public static int[] CirclePageIndicator = {16842948, 16842964, 2130968736, 2130969033, 2130969446, 2130969486, 2130969554, 2130969642, 2130969643};
    public static int[] CircleProgressBar = {2130969344, 2130969364, 2130969477, 2130969480, 2130969481};
    public static int[] ColorButtonLayout = {2130969424, 2130969475};
    public static int[] CropImageView = {2130968632, 2130968633, 2130969035, 2130969096, 2130969132};
    public static int[] FlowLayout = {16842927, 16842948, 2130968925, 2130969118, 2130969173, 2130969194, 2130969271, 2130969434, 2130969837, 2130969853};
    public static int[] FlowLayout_LayoutParams = {16842931, 2130969253, 2130969256, 2130969263, 2130969264};
    public static int[] InkPageIndicator = {2130969143, 2130969144, 2130969145, 2130969146, 2130969147};
    /**
     * A shared attribute keeps one identifier across groups. selectedColor is index 4 here, 12 in
     * TitlePageIndicator and 4 in UnderlinePageIndicator, and all three select 2130969514.
     */
    public static int[] LinePageIndicator = {16842964, 2130968736, 2130969093, 2130969272, 2130969514, 2130969643, 2130969829};
    public static int[] TitlePageIndicator = {16842901, 16842904, 16842964, 2130968777, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969270, 2130969513, 2130969514, 2130969786, 2130969802};
    public static int[] UnderlinePageIndicator = {16842964, 2130969025, 2130969026, 2130969027, 2130969514};
    /**
     * A single-entry array, whose only index, VerticalSeekBar_upDown, is 0.
     */
    public static int[] VerticalSeekBar = {2130969830};
    /**
     * Six consecutive identifiers, 2130969841 to 2130969846, are selected by indexes 0 to 5 in the
     * same order.
     */
    public static int[] ViewPagerIndicator = {2130969841, 2130969842, 2130969843, 2130969844, 2130969845, 2130969846};
}
