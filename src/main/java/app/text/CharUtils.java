/*
 * Republishes two CharBase static methods and, through package-private CharComparisons, makes
 * charsEqual callable from outside the package.
 */
package app.text;

import java.util.Locale;

public abstract class CharUtils extends CharComparisons {
    public static int charCount(int codePoint) {
        return CharBase.charCount(codePoint);
    }

    public static String toUpperCase(char c, Locale locale) {
        return CharBase.toUpperCase(c, locale);
    }
}
