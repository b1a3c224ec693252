/*
 * Wraps a caller-supplied Executor in one SerialExecutorImpl, which is exposed both directly and
 * as a coroutine dispatcher. It also supplies a main-thread executor that posts runnables to a
 * Handler bound to the main Looper. execute2 hands work to ExecutorUtils along with this object.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutorImpl;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import java.util.concurrent.Executor;

public class DefaultTaskExecutor implements TaskExecutor {

    private final SerialExecutorImpl serialExecutor;

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // Handler.post's boolean result is ignored, so a runnable posted after the main Looper
            // quits is dropped without notice.
            DefaultTaskExecutor.this.mainHandler.post(runnable);
        }
    };
    private final CoroutineDispatcher dispatcher;

    public DefaultTaskExecutor(Executor executor) {
        SerialExecutorImpl serialExecutorImpl = new SerialExecutorImpl(executor);
        this.serialExecutor = serialExecutorImpl;
        // The dispatcher wraps the same SerialExecutorImpl instance that getSerialExecutor returns.
        this.dispatcher = ExecutorsKt.from(serialExecutorImpl);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return this.mainExecutor;
    }

    @Override
    public void execute2(Runnable runnable) {
        // Passes this instance, so ExecutorUtils decides which of its executors runs the task.
        ExecutorUtils.execute(this, runnable);
    }

    @Override
    public CoroutineDispatcher getDispatcher() {
        return this.dispatcher;
    }

    @Override
    public SerialExecutorImpl getSerialExecutor() {
        // Covariant return type; callers of this class get SerialExecutorImpl without a cast.
        return this.serialExecutor;
    }
}
