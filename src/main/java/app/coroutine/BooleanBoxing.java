/*
 * Wraps a primitive boolean in a Boolean object through autoboxing.
 */
package app.coroutine;

public abstract class BooleanBoxing {
    public static final Boolean box(boolean boxBoolean) {
        return boxBoolean;
    }
}
