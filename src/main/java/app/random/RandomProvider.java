package app.random;

import java.util.Random;

/**
 * A RandomSource whose values come from the java.util.Random that getRandom returns.
 */
public abstract class RandomProvider extends RandomSource {
    /**
     * Called on every draw, so an implementation may return a different instance for each thread.
     */
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    /**
     * Throws IllegalArgumentException when bound is not positive.
     */
    @Override
    public int nextIntBounded(int bound) {
        return getRandom().nextInt(bound);
    }
}
