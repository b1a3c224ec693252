/*
 * Builds a SuspendAction by passing a block to BlockCoroutine with fixed defaults.
 */
package app.flow;

import functions.BinaryFunction;

abstract class BlockFactory {
    public static SuspendAction create(BinaryFunction block) {
        return new BlockCoroutine(block, null, 0, null, 14, null);
    }
}
