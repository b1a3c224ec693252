/*
 * Defines the app's three languages and maps a stored ordinal back to its constant.
 */
package com.taldedor.player;

public enum AppLanguage
{
    fa, ar, en;

    private static AppLanguage[] cachedValues = null;

    public static AppLanguage fromOrdinal(int ordinal)
    {
        if (cachedValues == null) cachedValues = AppLanguage.values();
        return cachedValues[ordinal];
    }
}
