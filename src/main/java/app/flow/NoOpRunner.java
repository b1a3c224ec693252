/*
 * Holds a single method whose empty body ignores its argument.
 */
package app.flow;

abstract class NoOpRunner {
    public static void noOp(SuspendFunction block) {
    }
}
