package platform;

import app.compat.BasePlatform;
import app.platform.ApiLevelPlatform;

/**
 * The platform implementation the rest of the code takes its defaults from.
 */
public abstract class PlatformSupport {
    /**
     * Created once when the class loads and shared by every caller.
     */
    public static final BasePlatform implementation = new ApiLevelPlatform();
}
