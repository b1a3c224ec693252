/*
 * Chooses the default random source by Android SDK level: on level 34 or newer, or when the level
 * can't be read, it returns a platform-backed source, otherwise the parent's default.
 */
package app.platform;

import app.compat.BasePlatform;
import app.random.RandomSource;
import app.random.platform.PlatformRandom;

public class ApiLevelPlatform extends BasePlatform {
    @Override
    public RandomSource defaultRandom() {
        // For example SDK 33 falls back to super, while 34 or a missing Build class both give
        // PlatformRandom.
        if (!supportsApi(34)) {
            return super.defaultRandom();
        }
        return new PlatformRandom();
    }

    // An unknown SDK level counts as supported
    private boolean supportsApi(int minApi) {
        Integer num = SdkIntHolder.sdkInt;
        return num == null || num.intValue() >= minApi;
    }

    /**
     * The nested holder defers the reflective lookup until sdkInt is first read, and its static
     * block runs once per class load.
     */
    private static final class SdkIntHolder {
        public static final Integer sdkInt;

        public static final SdkIntHolder INSTANCE = new SdkIntHolder();

        static {
            Object value;
            Integer version = null;
            // Read reflectively; stays null when the field is missing or not positive
            try {
                value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            } catch (Throwable e) {
                value = null;
            }
            if (value instanceof Integer) {
                version = (Integer) value;
            }
            sdkInt = (version == null || version.intValue() <= 0) ? null : version;
        }
    }
}
