/*
 * An Executor that also answers isSerial with a boolean; nothing else is added.
 */
package app.concurrent;

import java.util.concurrent.Executor;

public interface SerialExecutor extends Executor {
    boolean isSerial();
}
