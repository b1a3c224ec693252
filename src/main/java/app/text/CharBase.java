package app.text;

import java.util.Locale;

/**
 * Character helpers that CharUtils forwards to.
 */
abstract class CharBase {
    /**
     * 2 for a code point outside the Basic Multilingual Plane, otherwise 1.
     */
    public static int charCount(int codePoint) {
        // To step through a string by code point, use i += charCount(codePointAt(i)).
        return Character.charCount(codePoint);
    }

    /**
     * Upper-cases the character as a string, so a character may turn into several (ß gives "SS").
     */
    public static String toUpperCase(char c, Locale locale) {
        return String.valueOf(c).toUpperCase(locale);
    }
}
