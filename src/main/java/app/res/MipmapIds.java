/*
 * Holds two adjacent int identifiers for mipmap entries, 2131689472 and 2131689473.
 */
package app.res;

public abstract class MipmapIds {
    public static int ic_launcher = 2131689472;
    public static int ic_launcher_round = 2131689473;
}
