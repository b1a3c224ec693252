package tasks;

/**
 * A named unit of work; cancelable tells whether it may be dropped before it runs.
 */
public abstract class Task {
    /**
     * Package-private, so only classes in the tasks package read name and cancelable.
     */
    final String name;
    final boolean cancelable;

    public Task(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    /**
     * Runs the work once and returns the delay before it should run again, or -1 when it should not
     * run again.
     */
    public abstract long runTask();
}
