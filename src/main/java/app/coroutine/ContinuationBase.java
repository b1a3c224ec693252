package app.coroutine;

import app.callback.ContextHost;

/**
 * Base for continuations that are built around the continuation their result goes to.
 */
public abstract class ContinuationBase implements ContextHost {
    /**
     * Where the result ends up; may be null.
     */
    protected final ContextHost completion;

    /**
     * The completion is stored as given, null included, so users must check it.
     */
    public ContinuationBase(ContextHost completion) {
        this.completion = completion;
    }
}
