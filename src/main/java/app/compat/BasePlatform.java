package app.compat;

import app.random.RandomSource;
import app.random.ThreadLocalRandomSource;

/**
 * Platform defaults for any Android version; subclasses replace what a newer version does better.
 */
public class BasePlatform {
    /**
     * A source that keeps one java.util.Random per thread.
     */
    public RandomSource defaultRandom() {
        // A new source is built on every call; nothing is cached here.
        return new ThreadLocalRandomSource();
    }
}
