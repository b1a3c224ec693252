/*
 * Supplies two shared marker sentinels and a factory that builds MutableValueImpl without ever
 * passing it a raw null.
 */
package app.flow;

import concurrent.Marker;
import internal.NullPlaceholder;

public abstract class SentinelValues {
    /**
     * Both markers are created once when the class loads, so every getter call returns the same
     * instance.
     */
    private static final Marker noneState = new Marker("NONE");
    private static final Marker pendingState = new Marker("PENDING");

    /**
     * 创建 MutableValue，null 以占位值代替。
     */
    public static MutableValue createState(Object value) {
        // For example, createState(null) stores NullPlaceholder.VALUE and not null.
        if (value == null) {
            value = NullPlaceholder.VALUE;
        }
        return new MutableValueImpl(value);
    }

    /**
     * 未设置状态哨兵。
     */
    public static Marker getNoneState() {
        return noneState;
    }

    /**
     * 待处理状态哨兵。
     */
    public static Marker getPendingState() {
        return pendingState;
    }
}
