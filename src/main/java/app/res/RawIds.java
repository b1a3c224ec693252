/*
 * Holds a single mutable int identifier for one raw entry, not final, like the sibling classes.
 */
package app.res;

public abstract class RawIds {
    public static int message_sound = 2131820545;
}
