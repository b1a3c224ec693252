/*
 * A continuation base that accepts only a parent continuation whose context is the empty coroutine
 * context, and always reports that empty context as its own.
 */
package app.coroutine;

import app.callback.ContextHost;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class RestrictedContinuation extends ContinuationBase {
    public RestrictedContinuation(ContextHost resultContinuation) {
        super(resultContinuation);
        // A null parent passes this check, and any other context fails construction.
        if (resultContinuation != null && resultContinuation.getContext() != EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
