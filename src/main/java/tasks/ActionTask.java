/*
 * A Task whose runTask invokes a stored Kotlin Function0 and returns -1. taskName and cancelable
 * go to the Task constructor, while name and enabled are kept on this class.
 */
package tasks;

import kotlin.jvm.functions.Function0;

public final class ActionTask extends Task {
    final Function0 action;
    final String name;
    final boolean enabled;

    public ActionTask(Function0 action, String name, boolean enabled, String taskName, boolean cancelable) {
        super(taskName, cancelable);
        this.action = action;
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public long runTask() {
        this.action.invoke();
        return -1;
    }
}
