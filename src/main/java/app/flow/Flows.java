/*
 * Public entry points that hand each call to a package-private helper: wrapping a block, wrapping
 * an action, forwarding a readable channel into a collector, and discarding a collector.
 */
package app.flow;

import app.callback.ContextHost;
import channels.ReadableChannel;
import functions.BinaryFunction;

public abstract class Flows {
    /**
     * 将 block 包装成 SuspendAction。
     */
    public static SuspendAction createBlock(BinaryFunction block) {
        return BlockFactory.create(block);
    }

    public static SuspendAction wrapBlock(SuspendAction action) {
        return BlockWrapper.wrap(action);
    }

    public static Object runWithChannel(SuspendFunction collector, ReadableChannel channel, ContextHost host) {
        return ChannelForwarding.forwardAll(collector, channel, host);
    }

    /**
     * Nothing happens here because NoOpRunner.noOp has an empty body, so the collector is neither
     * invoked nor stored.
     */
    public static void discard(SuspendFunction collector) {
        NoOpRunner.noOp(collector);
    }
}
