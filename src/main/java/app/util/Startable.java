package app.util;

/**
 * A wait indicator for a task: start() is called before the task runs and stop() after it ends.
 */
public interface Startable {
    /**
     * Shows the indicator; a later stop() call hides it again.
     */
    void start();

    void stop();
}
