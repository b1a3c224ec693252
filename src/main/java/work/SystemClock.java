/*
 * Implements Clock by returning System.currentTimeMillis().
 */
package work;

public class SystemClock implements Clock {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
