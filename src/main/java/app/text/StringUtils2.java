/*
 * Collects string helpers as public static methods. Each one forwards its arguments unchanged, in
 * order, to a static method of StringsCore, StringsJvm, IndentUtils, NumberStrings,
 * AppendableUtils or the superclass TreeView, and returns that result as is. No state is kept, so
 * calls may come in any order. Many signatures end in an int and Object pair that reaches the
 * delegate untouched.
 */
package app.text;

import kotlin.jvm.functions.Function1;

import app.random.RandomSource;

import java.io.IOException;
import java.util.List;

/**
 * Has no instance members here and is abstract, so it serves only as a holder for static calls.
 */
public abstract class StringUtils2 extends TreeView {
    public static boolean containsChar(CharSequence receiver, char ch, boolean ignoreCase, int type, Object obj) {
        // The ignoreCase flag is not interpreted here; StringsCore alone decides how matching
        // works.
        return StringsCore.containsChar(receiver, ch, ignoreCase, type, obj);
    }

    public static boolean containsCharSequence(CharSequence receiver, CharSequence other, boolean ignoreCase, int type, Object obj) {
        return StringsCore.containsCharSequence(receiver, other, ignoreCase, type, obj);
    }

    public static int indexOfChar(CharSequence receiver, char ch, int startIndex, boolean ignoreCase, int type, Object obj) {
        return StringsCore.indexOfChar(receiver, ch, startIndex, ignoreCase, type, obj);
    }

    public static int indexOfString(CharSequence receiver, String string, int startIndex, boolean ignoreCase, int type, Object obj) {
        return StringsCore.indexOfString(receiver, string, startIndex, ignoreCase, type, obj);
    }

    public static int lastIndexOfChar(CharSequence receiver, char ch, int startIndex, boolean ignoreCase, int type, Object obj) {
        return StringsCore.lastIndexOfChar(receiver, ch, startIndex, ignoreCase, type, obj);
    }

    public static int lastIndexOfString(CharSequence receiver, String string, int startIndex, boolean ignoreCase, int type, Object obj) {
        return StringsCore.lastIndexOfString(receiver, string, startIndex, ignoreCase, type, obj);
    }

    public static void appendElement(Appendable receiver, Object element, Function1 transform) throws IOException {
        // Nothing is caught, so an IOException from writing to the Appendable reaches the caller;
        // the raw Function1 gets no compile-time type check.
        AppendableUtils.appendElement(receiver, element, transform);
    }

    public static String substringBefore(String receiver, CharSequence delimiter) {
        return StringsCore.substringBefore(receiver, delimiter);
    }

    public static String substringAfter(String receiver, CharSequence delimiter) {
        return StringsCore.substringAfter(receiver, delimiter);
    }

    public static String trimIndent(String receiver) {
        return IndentUtils.trimIndent(receiver);
    }

    public static String removePrefix(String receiver, String prefix, int type, Object obj) {
        return IndentUtils.removePrefix(receiver, prefix, type, obj);
    }

    /**
     * Returns a boxed Integer; unboxing it into an int throws NullPointerException when the
     * delegate returns null.
     */
    public static Integer toIntOrNull(String receiver) {
        return NumberStrings.toIntOrNull(receiver);
    }

    /**
     * Returns a raw List, so element types are not checked and callers must cast.
     */
    public static List splitByChars(CharSequence receiver, char[] delimiters, boolean ignoreCase, int limit, int type, Object obj) {
        return StringsCore.splitByChars(receiver, delimiters, ignoreCase, limit, type, obj);
    }

    /**
     * The same unboxing rule as toIntOrNull applies to the Long returned here.
     */
    public static Long toLongOrNull(String receiver) {
        return NumberStrings.toLongOrNull(receiver);
    }

    public static boolean startsWith(String receiver, String prefix, boolean ignoreCase, int type, Object obj) {
        return StringsJvm.startsWith(receiver, prefix, ignoreCase, type, obj);
    }

    public static boolean startsWith(String receiver, String prefix, boolean ignoreCase) {
        // Unlike the overload above, no type and obj are passed, so a different StringsJvm
        // overload runs.
        return StringsJvm.startsWith(receiver, prefix, ignoreCase);
    }

    public static boolean isBlank(CharSequence receiver) {
        return StringsJvm.isBlank(receiver);
    }

    public static String replaceAfter(String receiver, char delimiter, String replacement, int type, Object obj) {
        return StringsCore.replaceAfter(receiver, delimiter, replacement, type, obj);
    }

    public static String padStart(CharSequence receiver, int length) {
        return StringsJvm.padStart(receiver, length);
    }

    public static String replace(String receiver, String oldValue, String newValue, int type, Object obj) {
        return StringsCore.replace(receiver, oldValue, newValue, type, obj);
    }

    public static String replaceBefore(String receiver, char delimiter, String replacement, int type, Object obj) {
        return StringsCore.replaceBefore(receiver, delimiter, replacement, type, obj);
    }

    public static String replaceChar(String receiver, char oldChar, char newChar, boolean ignoreCase, int type, Object obj) {
        return StringsJvm.replaceChar(receiver, oldChar, newChar, ignoreCase, type, obj);
    }

    public static CharSequence trim(CharSequence receiver) {
        // Returns a CharSequence, not a String; call toString when a String is needed.
        return StringsCore.trim(receiver);
    }

    public static String replaceString(String receiver, String oldValue, String newValue, boolean ignoreCase, int type, Object obj) {
        return StringsJvm.replaceString(receiver, oldValue, newValue, ignoreCase, type, obj);
    }

    public static boolean regionMatches(String receiver, String other, int receiverOffset, boolean ignoreCase) {
        return StringsJvm.regionMatches(receiver, other, receiverOffset, ignoreCase);
    }

    public static char firstChar(CharSequence receiver) {
        // The TreeView qualifier is required: an unqualified firstChar call here would resolve to
        // this method and recurse without end.
        return TreeView.firstChar(receiver);
    }

    public static boolean endsWith(String receiver, String suffix, boolean ignoreCase) {
        return StringsJvm.endsWith(receiver, suffix, ignoreCase);
    }

    public static char firstMatching(CharSequence receiver, RandomSource random) {
        // The RandomSource is handed over as given; this class neither stores nor seeds it.
        return TreeView.firstMatching(receiver, random);
    }

    public static boolean containsString(String receiver, String other, int type, boolean ignoreCase, int type2, Object obj) {
        // Both int arguments keep their positions, type before ignoreCase and type2 after it;
        // swapping them would still compile.
        return StringsJvm.containsString(receiver, other, type, ignoreCase, type2, obj);
    }

    public static String take(String receiver, int n) {
        // Qualified for the same reason as firstChar: an unqualified take call would recurse into
        // this method.
        return TreeView.take(receiver, n);
    }

    public static boolean endsWith(String receiver, String suffix, boolean ignoreCase, int type, Object obj) {
        // Mirrors the three-argument endsWith, adding the forwarded type and obj.
        return StringsJvm.endsWith(receiver, suffix, ignoreCase, type, obj);
    }
}
