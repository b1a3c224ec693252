/*
 * Declares one operation that returns a copy typed as Copyable.
 */
package app.coroutine;

public interface Copyable {
    Copyable copy();
}
