/*
 * Names int identifiers as public static fields of an abstract class, read without an instance.
 * None is final, so code can reassign them and they are not compile-time constants usable as
 * switch labels.
 */
package app.res2;

public abstract class AttrIds {
    public static int alpha = 2130968620;
    public static int font = 2130969070;
    public static int fontProviderAuthority = 2130969072;
    public static int fontProviderCerts = 2130969073;
    public static int fontProviderFetchStrategy = 2130969074;
    public static int fontProviderFetchTimeout = 2130969075;
    public static int fontProviderPackage = 2130969076;
    public static int fontProviderQuery = 2130969077;
    public static int fontProviderSystemFontFamily = 2130969078;
    public static int fontStyle = 2130969079;
    public static int fontVariationSettings = 2130969080;
    public static int fontWeight = 2130969081;
    /**
     * Values keep rising with the alphabetical order of the names, from alpha down to ttcIndex.
     */
    public static int lStar = 2130969185;
    public static int nestedScrollViewStyle = 2130969422;
    public static int queryPatterns = 2130969484;
    public static int shortcutMatchRequired = 2130969528;
    public static int ttcIndex = 2130969828;
}
