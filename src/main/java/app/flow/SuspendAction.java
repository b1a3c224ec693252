/*
 * An action that runs against a collector function and a host and returns an Object.
 */
package app.flow;

import app.callback.ContextHost;

public interface SuspendAction {
    Object execute(SuspendFunction suspendFunction, ContextHost host);
}
