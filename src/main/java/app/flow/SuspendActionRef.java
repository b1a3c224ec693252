/*
 * A subtype of SuspendAction that declares no methods of its own.
 */
package app.flow;

public interface SuspendActionRef extends SuspendAction {
}
