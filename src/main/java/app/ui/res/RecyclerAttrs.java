/*
 * Static int resource identifiers for a recycler view's attributes; all except recyclerViewStyle
 * also appear as entries in RecyclerStyleables.RecyclerView.
 */
package app.ui.res;

public abstract class RecyclerAttrs
{
public    static    int    fastScrollEnabled                 = 0x7f0401c4;
public    static    int    fastScrollHorizontalThumbDrawable = 0x7f0401c5;
public    static    int    fastScrollHorizontalTrackDrawable = 0x7f0401c6;
public    static    int    fastScrollVerticalThumbDrawable   = 0x7f0401c7;
public    static    int    fastScrollVerticalTrackDrawable   = 0x7f0401c8;
public    static    int    layoutManager                     = 0x7f04026c;
public    static    int    recyclerViewStyle                 = 0x7f040393;
public    static    int    reverseLayout                     = 0x7f040399;
public    static    int    spanCount                         = 0x7f0403d3;
public    static    int    stackFromEnd                      = 0x7f040415;
}
