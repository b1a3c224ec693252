package app.concurrent;

import i3.z_2;

import java.util.concurrent.Executor;

/**
 * Hands out the dispatcher, the main-thread executor and the serial executor from one object.
 */
public interface TaskExecutor {

    z_2 getDispatcher();

    Executor getMainThreadExecutor();

    SerialExecutor getSerialExecutor();

    void execute2(Runnable runnable);
}
