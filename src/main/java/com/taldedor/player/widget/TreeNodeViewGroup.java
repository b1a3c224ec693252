package com.taldedor.player.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.res.ViewIds;

/**
 * The view of one tree node: its row on top and, below it, the container of its children, which
 * stays hidden while the node is collapsed.
 */
public class TreeNodeViewGroup extends LinearLayout {

	private final RelativeLayout nodeContainer;
	private final LinearLayout childrenContainer;

	public TreeNodeViewGroup(Context context, int containerStyle) {
		super(context);
		setOrientation(VERTICAL);

		nodeContainer = new RelativeLayout(context);
		nodeContainer.setId(ViewIds.node_header);

		// containerStyle is used as a style resource; 0 means no style.
		childrenContainer = new LinearLayout(context, null, 0, containerStyle);
		childrenContainer.setId(ViewIds.node_items);
		childrenContainer.setOrientation(VERTICAL);
		// A node starts collapsed.
		childrenContainer.setVisibility(View.GONE);

		addView(nodeContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(childrenContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Each call adds another view to the header; it does not replace the one already there.
	 */
	public void setNodeView(View nodeView) {
		nodeContainer.addView(nodeView);
	}

	public View getNodeContainer() {
		return nodeContainer;
	}

	public LinearLayout getChildrenContainer() {
		return childrenContainer;
	}

	/**
	 * Holds the view a holder was made for; it may start with none.
	 */
	public static class TreeNodeViewHolder {
		/**
		 * This is a different type from TreeView.TreeNodeViewHolder, which is the one
		 * TreeViewManager creates.
		 */
		protected View itemView;

		public TreeNodeViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}
}
