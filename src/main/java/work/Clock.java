/*
 * Abstracts reading wall-clock time in milliseconds so the time source can be swapped.
 */
package work;

public interface Clock {
    long currentTimeMillis();
}
