/*
 * Groups executors behind one interface; the import makes SerialExecutor here mean the
 * androidx.work type, shadowing the same-named type in this package.
 */
package app.concurrent;

import kotlinx.coroutines.CoroutineDispatcher;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import java.util.concurrent.Executor;

public interface TaskExecutor {

    CoroutineDispatcher getDispatcher();

    Executor getMainThreadExecutor();

    SerialExecutor getSerialExecutor();

    void execute2(Runnable runnable);
}
