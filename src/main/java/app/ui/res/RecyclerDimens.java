/*
 * Static int resource identifiers for fast-scroll and item-touch-helper dimensions, which code
 * reads by field name.
 */
package app.ui.res;

public abstract class RecyclerDimens
{
public    static    int    fastscroll_default_thickness              = 0x7f07009d;
public    static    int    fastscroll_margin                         = 0x7f07009e;
public    static    int    fastscroll_minimum_range                  = 0x7f07009f;
public    static    int    item_touch_helper_max_drag_scroll_per_frame = 0x7f0700b0;
public    static    int    item_touch_helper_swipe_escape_max_velocity = 0x7f0700b1;
public    static    int    item_touch_helper_swipe_escape_velocity   = 0x7f0700b2;
}
