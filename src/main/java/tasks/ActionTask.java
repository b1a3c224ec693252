package tasks;

import functions.Runner;

public final class ActionTask extends Task {
    final Runner action;
    final String name;
    final boolean enabled;

    public ActionTask(Runner action, String name, boolean enabled, String str, boolean z) {
        super(str, z);
        this.action = action;
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Invokes the action and always returns -1; name and enabled are never read here.
     */
    @Override
    public long runTask() {
        this.action.invoke();
        return -1;
    }
}
