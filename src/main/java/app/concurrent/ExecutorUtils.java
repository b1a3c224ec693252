package app.concurrent;

/**
 * Shared body of TaskExecutor.execute2: the runnable goes to the executor's serial executor.
 */
abstract class ExecutorUtils {
    public static void execute(TaskExecutor executor, Runnable runnable) {
        // Every call goes through getSerialExecutor(), fetched anew each time.
        executor.getSerialExecutor().execute(runnable);
    }
}
