package com.taldedor.player.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.res.ViewIds;

/**
 * Builds the views of a TreeView: each node is shown by a holder of the default class, a tap on a
 * node calls the click listener and then expands or collapses the node.
 */
public class TreeViewManager {

	private final Context context;
	private final TreeView root;
	/**
	 * Must be set before getView; while it is null, createViewHolder throws NullPointerException.
	 */
	private Class<? extends TreeView.TreeNodeViewHolder> defaultViewHolder;
	private int containerStyle;
	private TreeView.TreeNodeClickListener nodeClickListener;

	public TreeViewManager(Context context, TreeView root) {
		this.context = context;
		this.root = root;
	}

	public void setDefaultViewHolder(Class<? extends TreeView.TreeNodeViewHolder> viewHolder) {
		defaultViewHolder = viewHolder;
	}

	public void setDefaultContainerStyle(int style) {
		containerStyle = style;
	}

	public void setDefaultNodeClickListener(TreeView.TreeNodeClickListener listener) {
		nodeClickListener = listener;
	}

	/**
	 * The top-level nodes in a vertical list; the caller puts it in a scroll view.
	 */
	public ViewGroup getView() {
		LinearLayout treeItems = new LinearLayout(context, null, 0, containerStyle);
		treeItems.setId(ViewIds.tree_items);
		treeItems.setOrientation(LinearLayout.VERTICAL);

		// Only the top-level rows are built now. Deeper rows wait until their parent is first
		// expanded.
		for (TreeView child : root.getChildren())
			addNode(treeItems, child);
		// The root counts as expanded because its children are always shown.
		root.setExpanded(true);
		return treeItems;
	}

	/**
	 * The node's views must already exist, which means it was reached through expanded parents;
	 * otherwise viewHolder is null. Child rows are only hidden, so expanding again reuses them.
	 */
	public void collapseNode(TreeView node) {
		node.setExpanded(false);
		node.viewHolder.view.getChildrenContainer().setVisibility(View.GONE);
		node.viewHolder.toggle(false);
	}

	private void expandNode(TreeView node) {
		node.setExpanded(true);
		LinearLayout container = node.viewHolder.view.getChildrenContainer();
		// Child rows are built the first time the node opens.
		if (container.getChildCount() == 0) {
			for (TreeView child : node.getChildren())
				addNode(container, child);
		}
		container.setVisibility(View.VISIBLE);
		node.viewHolder.toggle(true);
	}

	private void toggleNode(TreeView node) {
		if (node.isExpanded())
			collapseNode(node);
		else
			expandNode(node);
	}

	/**
	 * holder.view is set before createNodeView, so the holder can already reach its group while it
	 * builds the row.
	 */
	private void addNode(ViewGroup container, final TreeView node) {
		TreeView.TreeNodeViewHolder holder = createViewHolder();
		holder.view = new TreeNodeViewGroup(context, containerStyle);
		node.viewHolder = holder;
		holder.view.setNodeView(holder.createNodeView(node, node.getValue()));
		container.addView(holder.view);

		// The click listener runs before the toggle, so it sees the node's state from before the
		// tap.
		holder.view.getNodeContainer().setOnClickListener(v -> {
			if (nodeClickListener != null)
				nodeClickListener.onClick(node, node.getValue());
			toggleNode(node);
		});
	}

	private TreeView.TreeNodeViewHolder createViewHolder() {
		try {
			// getConstructor finds only public constructors. A nested holder class also has to be
			// static, or its constructor takes an extra outer argument and is not found.
			return defaultViewHolder.getConstructor(Context.class).newInstance(context);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The tree view holder needs a public (Context) constructor", e);
		}
	}
}
