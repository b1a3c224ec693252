/*
 * Holds int identifiers for attribute entries, numbered upward in character-code order of the
 * names, so uppercase letters sort before lowercase ones. Like the sibling classes, its fields are
 * mutable statics rather than compile-time constants, so callers read the current value at run
 * time.
 */
package app.res;

public abstract class AttrIds {
    /**
     * aspectRatioX and aspectRatioY take adjacent values, 2130968632 and 2130968633, but the next
     * name, centered, jumps to 2130968736.
     */
    public static int aspectRatioX = 2130968632;
    public static int aspectRatioY = 2130968633;
    public static int centered = 2130968736;
    public static int clipPadding = 2130968777;
    public static int debugDraw = 2130968925;
    public static int fadeDelay = 2130969025;
    public static int fadeLength = 2130969026;
    public static int fades = 2130969027;
    public static int fillColor = 2130969033;
    public static int fixAspectRatio = 2130969035;
    public static int footerColor = 2130969082;
    public static int footerIndicatorHeight = 2130969083;
    public static int footerIndicatorStyle = 2130969084;
    public static int footerIndicatorUnderlinePadding = 2130969085;
    public static int footerLineHeight = 2130969086;
    public static int footerPadding = 2130969087;
    public static int gapWidth = 2130969093;
    public static int guidelines = 2130969096;
    public static int horizontalSpacing = 2130969118;
    public static int imageResource = 2130969132;
    /**
     * The five ipi_ entries form an unbroken run, 2130969143 to 2130969147, placed after
     * imageResource because 'm' precedes 'p'.
     */
    public static int ipi_animationDuration = 2130969143;
    public static int ipi_currentPageIndicatorColor = 2130969144;
    public static int ipi_dotDiameter = 2130969145;
    public static int ipi_dotGap = 2130969146;
    public static int ipi_pageIndicatorColor = 2130969147;
    /**
     * The layout_ entries are not adjacent: 2130969253, 2130969256 and 2130969263 leave numbers
     * between them that no field here holds.
     */
    public static int layout_horizontalSpacing = 2130969253;
    public static int layout_newLine = 2130969256;
    public static int layout_verticalSpacing = 2130969263;
    public static int linePosition = 2130969270;
    public static int lineWidth = 2130969272;
    public static int max = 2130969344;
    public static int min = 2130969364;
    public static int normalBackground = 2130969424;
    public static int orientation = 2130969434;
    public static int pageColor = 2130969446;
    public static int pressedBackground = 2130969475;
    public static int progress = 2130969477;
    /**
     * Case decides the order here: progressBarThickness (capital B) gets 2130969480 and
     * progressbarColor gets 2130969481, since 'B' has a lower character code than 'b'.
     */
    public static int progressBarThickness = 2130969480;
    public static int progressbarColor = 2130969481;
    public static int radius = 2130969486;
    public static int selectedBold = 2130969513;
    public static int selectedColor = 2130969514;
    public static int snap = 2130969554;
    public static int strokeColor = 2130969642;
    public static int strokeWidth = 2130969643;
    public static int titlePadding = 2130969786;
    public static int topPadding = 2130969802;
    public static int unselectedColor = 2130969829;
    public static int upDown = 2130969830;
    public static int verticalSpacing = 2130969837;
    /**
     * The six vpi entries run from 2130969841 to 2130969846 without a gap and close the class.
     */
    public static int vpiCirclePageIndicatorStyle = 2130969841;
    public static int vpiIconPageIndicatorStyle = 2130969842;
    public static int vpiLinePageIndicatorStyle = 2130969843;
    public static int vpiTabPageIndicatorStyle = 2130969844;
    public static int vpiTitlePageIndicatorStyle = 2130969845;
    public static int vpiUnderlinePageIndicatorStyle = 2130969846;
}
