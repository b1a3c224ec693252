/*
 * A callback that receives each next value with its host and returns an Object.
 */
package app.flow;

import app.callback.ContextHost;

public interface SuspendFunction {
    Object consume(Object next, ContextHost parent);
}
