/*
 * Static entry points that forward coroutine creation and interception to CoroutineIntrinsicsImpl
 * and expose the suspended marker value taken from Continuation.
 */
package app.coroutines;

import app.callback.ContextHost;
import functions.SuspendFunction;

public abstract class CoroutineIntrinsicsKt extends Continuation {
    public static ContextHost createCoroutineUnintercepted(SuspendFunction block, Object receiver, ContextHost completion) {
        return CoroutineIntrinsicsImpl.createCoroutineUnintercepted(block, receiver, completion);
    }
    public static ContextHost intercepted(ContextHost continuation) {
        return CoroutineIntrinsicsImpl.intercepted(continuation);
    }
    /**
     * Delegates to Continuation, so both classes hand back the same marker object.
     */
    public static Object getCoroutineSuspended() {
        return Continuation.getCoroutineSuspended();
    }
}
