package app.random.platform;

import app.random.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Takes its values from the platform's ThreadLocalRandom of the calling thread.
 */
public final class PlatformRandom extends RandomProvider {
    @Override
    public Random getRandom() {
        // Not kept in a field, because current() must be called on the thread that draws.
        return ThreadLocalRandom.current();
    }
}
