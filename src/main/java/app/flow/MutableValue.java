/*
 * A settable value that can also serve as an action and a collector.
 */
package app.flow;

public interface MutableValue extends SuspendActionRef, SuspendAction, SuspendFunction {
    void setValue(Object value);
}
