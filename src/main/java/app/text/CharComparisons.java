/*
 * Tests two chars for equality, optionally ignoring case by comparing their upper-case forms and
 * then the lower-case forms of those.
 */
package app.text;

abstract class CharComparisons extends CharBase {
    public static final boolean charsEqual(char c1, char c2, boolean ignoreCase) {
        if (c1 == c2) {
            return true;
        }

        if (!ignoreCase) {
            return false;
        }

        char thisUpper = Character.toUpperCase(c1);
        char thatUpper = Character.toUpperCase(c2);
        return thisUpper == thatUpper || Character.toLowerCase(thisUpper) == Character.toLowerCase(thatUpper);
    }
}
