/*
 * String helpers for truncating text, filling placeholder templates, stripping HTML and checking
 * emptiness or email shape. The two resource formatters read a string resource from the
 * application context and pass it to formatIndexed or formatNamed. Those build a map of tags,
 * keyed by position or by name, and hand it to PlaceholderTemplate.fill. formatNamed falls back to
 * indexed keys when its arguments do not look like key and value pairs. No state is shared between
 * calls, and every regex pattern is compiled anew on each call.
 */
package com.taldedor.player.utils;

import android.util.Pair;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.PlaceholderTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class StringUtils {
    /**
     * Strings shorter than 50 chars come back unchanged; longer ones keep 50 chars plus " ...".
     * Unlike truncateTo, a null input throws here.
     */
    public static String truncate(String input) {
        int length = 50;
        return input.length() < length ? input : input.substring(0, length) + " ...";
    }

    /**
     * Limits the length of a given string + three points (...) indicating
     * continuation
     *
     * @param input  Original string
     * @param length New length, without counting for the three points
     * @return Truncated string with three points end
     */
    public static String truncateTo(String input, int length) {
        // A string exactly length chars long is still cut, so "hello" with length 5 becomes "hello
        // ...".
        if (input == null || input.length() < length)
            return input;
        return input.substring(0, length) + " ...";
    }

    public static String formatResource(int stringResourceId, Object... args) {
        return formatIndexed(PlayerApp.getAppContext().getString(stringResourceId), args);
    }

    public static String formatResourcePairs(int stringResourceId, String... pairs) {
        return formatNamed(PlayerApp.getAppContext().getString(stringResourceId), pairs);
    }

    public static String formatIndexed(String format, Object... args) {
        // Returns null rather than the raw format when there are no arguments.
        if (format == null || args == null || args.length == 0) return null;
        Map<String, String> tags = new HashMap<>();
        // Tags are keyed "0", "1" and so on, and a null argument becomes an empty string.
        for (int i = 0; i < args.length; i++)
            tags.put(String.valueOf(i), args[i] == null ? "" : args[i].toString());
        return new PlaceholderTemplate(tags).fill(format);
    }

    public static String formatNamed(String format, String... pairs) {
        if (format == null || pairs == null || pairs.length == 0) return null;
        // If number of arguments is odd, or
        // not in {key->value} format, default to indexed.
        if (
                (pairs.length & 0x1) == 1 ||     // Is it odd?
                        !format.contains(pairs[0])  // Does the format contain the first key?
                ) return formatIndexed(format, (Object[]) pairs);
        // With ("name", "Ann") and a format containing "name", the map is name to Ann. Three
        // arguments would instead give keys 0, 1 and 2.
        Map<String, String> tags = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            tags.put(pairs[i], pairs[i + 1]);
        return new PlaceholderTemplate(tags).fill(format);
    }

    /**
     * Formats a string (format) by replacing tokens with values
     *
     * @param format Format string
     * @param tokens Tokens.
     * @param values Values.
     * @return Formatted string
     */
    public static String formatNamedArrays(String format, String[] tokens, String[] values) {
        Map<String, String> tags = new HashMap<>();
        // Tokens and values pair by index, so values needs at least tokens.length entries; extra
        // values are ignored.
        for (int i = 0; i < tokens.length; i++)
            tags.put(tokens[i], values[i]);
        return new PlaceholderTemplate(tags).fill(format);
    }

    public static native Pair<Integer, Integer> searchText(String bookId, String text, int readForwardPageCount);

    public static String stripHtml(String str) {
        if (str == null) return null;
        final Pattern scriptPattern = Pattern.compile("<script.*?>.*?</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        final Pattern stylePattern = Pattern.compile("<style.*?>.*?</style>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        final Pattern tagPattern = Pattern.compile("<[^>]*>");
        final Pattern nlPattern = Pattern.compile("<(br|BR|/p|/h1|/h2|/h3|/h4|/div)[ /]*>");
        // Script and style blocks go first, with their contents. Newlines and tabs then collapse
        // to spaces before break tags become "\n", so only markup produces line breaks. Other
        // entities besides &nbsp; are left as they are.
        String text = scriptPattern.matcher(str).replaceAll("");
        text = stylePattern.matcher(text).replaceAll("");
        text = text.replaceAll("\n+", " ");
        text = text.replaceAll("\t+", " ");
        text = text.replaceAll("&nbsp;", " ");
        text = text.replaceAll("(\u00A0 )+", "");
        text = nlPattern.matcher(text).replaceAll("\n");
        text = tagPattern.matcher(text).replaceAll("");
        return text;
    }

    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isValidEmail(String email) {
        final Pattern emailPattern = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
                Pattern.CASE_INSENSITIVE
        );
        // A null email throws, and the final label needs two or more letters.
        return emailPattern.matcher(email).matches();
    }

    public static boolean isNotNull(String str) {
        return null != str;
    }

}
