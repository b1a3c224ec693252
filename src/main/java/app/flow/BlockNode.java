/*
 * A channel source whose runBlock step calls the stored two-argument block with the channel scope
 * and host, then normalises what the block returns.
 */
package app.flow;

import app.callback.ContextHost;
import callback.ExecutionContext;
import channels.ChannelScope;
import channels.OverflowPolicy;
import core.VoidResult;
import app.coroutines.CoroutineIntrinsicsKt;
import functions.BinaryFunction;
import internal.ChannelSource;

abstract class BlockNode extends ChannelSource {
    private final BinaryFunction block;

    public BlockNode(BinaryFunction block, ExecutionContext context, int capacity, OverflowPolicy overflowPolicy) {
        super(context, capacity, overflowPolicy);
        this.block = block;
    }

    @Override
    protected Object runBlock(ChannelScope scope, ContextHost host) {
        Object consume = this.block.invoke(scope, host);
        // The coroutine-suspended marker is returned unchanged, so suspension passes up to the
        // caller. Any other value from the block is dropped and replaced by VoidResult.INSTANCE.
        return consume == CoroutineIntrinsicsKt.getCoroutineSuspended() ? consume : VoidResult.INSTANCE;
    }

    public String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }
}
