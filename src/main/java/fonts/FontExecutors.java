package fonts;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import payment.PaymentResultListener;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs font loads off the calling thread.
 */
abstract class FontExecutors {
    /**
     * One worker thread with the given name and process priority; it ends after keepAliveMillis
     * without work.
     */
    static ExecutorService createExecutor(final String threadName, final int priority, int keepAliveMillis) {
        // Core size 0 with at most one thread, so tasks run one at a time in submission order. The
        // unbounded queue holds the rest.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set inside the new thread because Process.setThreadPriority applies to
                        // the calling thread.
                        Process.setThreadPriority(priority);
                        runnable.run();
                    }
                }, threadName);
            }
        });
        // Lets the single thread end after keepAliveMillis idle, and a later task starts a new
        // one. keepAliveMillis must be above 0, or this throws IllegalArgumentException.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Runs callable on executor and hands its result to reply on the caller's looper (the main
     * looper when the caller has none). A callable that throws gives a null result.
     */
    static void execute(Executor executor, final Callable<TypefaceLoader.TypefaceResult> callable, final PaymentResultListener reply) {
        // The looper is read here on the calling thread, before the task moves to the worker, so
        // the reply returns to the caller.
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TypefaceLoader.TypefaceResult result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    result = null;
                }
                final TypefaceLoader.TypefaceResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onPaymentResult(finalResult);
                    }
                });
            }
        });
    }

    /**
     * Waits at most timeoutMillis for the result; running out of time counts as an interruption.
     */
    static TypefaceLoader.TypefaceResult submitAndWait(ExecutorService executor, Callable<TypefaceLoader.TypefaceResult> callable, int timeoutMillis) throws InterruptedException {
        Future<TypefaceLoader.TypefaceResult> future = executor.submit(callable);
        try {
            // Blocks the calling thread up to timeoutMillis; the task is not cancelled when time
            // runs out.
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A callable that threw surfaces as an unchecked exception wrapping the
            // ExecutionException.
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }
}
