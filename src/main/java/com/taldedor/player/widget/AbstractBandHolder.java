/*
 * Holder base whose protected constructor passes a null view to
 * TreeNodeViewGroup.TreeNodeViewHolder.
 */
package com.taldedor.player.widget;

public abstract class AbstractBandHolder extends TreeNodeViewGroup.TreeNodeViewHolder {
	protected AbstractBandHolder() {
		super(null);
	}
}
