package app.random;

import java.util.Random;

/**
 * Gives each thread its own java.util.Random, created on the thread's first get.
 */
public class RandomThreadLocal extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        // Each thread gets its own instance, so no draw contends for another thread's seed.
        return new Random();
    }
}
