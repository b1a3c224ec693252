package app.coroutines;

import lazy.LazyFactory;
import lazy.LazyValue;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;
    /**
     * Built once from all constants, in declaration order.
     */
    private static final LazyValue stateMap = LazyFactory.of(values());
}
