/*
 * Holds four consecutive color identifiers, 2131099747 to 2131099750, which fill the gap ColorIds
 * leaves between card_shadow_2 and colorAccent.
 */
package app.res.cardview;

public abstract class CardViewColorIds {
    public static int cardview_dark_background = 2131099747;
    public static int cardview_light_background = 2131099748;
    public static int cardview_shadow_end_color = 2131099749;
    public static int cardview_shadow_start_color = 2131099750;
}
