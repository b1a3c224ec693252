/*
 * Maps recycler view attributes to positions: the RecyclerView array lists attribute identifiers,
 * and each int field gives an index into it. For example, RecyclerView_spanCount is 10 and points
 * at the entry labelled spanCount, while the three android_ indices cover the first three entries.
 * Any reordering of the array must be matched by updating these indices.
 */
package app.ui.res;

public abstract class RecyclerStyleables
{
public    static    int    RecyclerView_android_clipToPadding                =             1;
public    static    int    RecyclerView_android_descendantFocusability       =             2;
public    static    int    RecyclerView_android_orientation                  =             0;
public    static    int[]  RecyclerView =
{
0x010100c4, // android:orientation
0x010100eb, // android:clipToPadding
0x010100f1, // android:descendantFocusability
0x7f0401c4, // fastScrollEnabled
0x7f0401c5, // fastScrollHorizontalThumbDrawable
0x7f0401c6, // fastScrollHorizontalTrackDrawable
0x7f0401c7, // fastScrollVerticalThumbDrawable
0x7f0401c8, // fastScrollVerticalTrackDrawable
0x7f04026c, // layoutManager
0x7f040399, // reverseLayout
0x7f0403d3, // spanCount
0x7f040415  // stackFromEnd
};
/**
 * Indices 3 to 11 line up with the custom attributes that follow the three platform entries.
 */
public    static    int    RecyclerView_fastScrollEnabled                    =             3;
public    static    int    RecyclerView_fastScrollHorizontalThumbDrawable    =             4;
public    static    int    RecyclerView_fastScrollHorizontalTrackDrawable    =             5;
public    static    int    RecyclerView_fastScrollVerticalThumbDrawable      =             6;
public    static    int    RecyclerView_fastScrollVerticalTrackDrawable      =             7;
public    static    int    RecyclerView_layoutManager                        =             8;
public    static    int    RecyclerView_reverseLayout                        =             9;
public    static    int    RecyclerView_spanCount                            =            10;
public    static    int    RecyclerView_stackFromEnd                         =            11;
}
