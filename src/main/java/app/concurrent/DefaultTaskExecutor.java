package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import h1.u_2;

import i3.x0_2;
import i3.z_2;

import java.util.concurrent.Executor;

public class DefaultTaskExecutor implements TaskExecutor {

    private final u_2 serialExecutor;

    /**
     * Bound to the main looper, so posted runnables run on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // Posts rather than running inline, so even a caller already on the main thread gets
            // the task later.
            DefaultTaskExecutor.this.mainHandler.post(runnable);
        }
    };
    private final z_2 dispatcher;

    public DefaultTaskExecutor(Executor executor) {
        u_2 serialExecutorImpl = new u_2(executor);
        this.serialExecutor = serialExecutorImpl;
        // The dispatcher wraps the same u_2 instance that getSerialExecutor returns.
        this.dispatcher = x0_2.a(serialExecutorImpl);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return this.mainExecutor;
    }

    @Override
    public void execute2(Runnable runnable) {
        ExecutorUtils.execute(this, runnable);
    }

    @Override
    public z_2 getDispatcher() {
        return this.dispatcher;
    }

    @Override
    public u_2 getSerialExecutor() {
        // Covariant return type; callers of this class get u_2 without a cast.
        return this.serialExecutor;
    }
}
