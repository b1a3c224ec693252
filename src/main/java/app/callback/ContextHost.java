/*
 * Continuation-style contract that supplies a coroutine context and receives the final result.
 */
package app.callback;

import kotlin.coroutines.CoroutineContext;

public interface ContextHost {
    CoroutineContext getContext();
    void deliver(Object result);
}
