package com.taldedor.player.widget;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of an expandable tree: a value, its parent and its children. The root node carries no
 * value and is never shown; TreeViewManager builds the views.
 */
public class TreeView {

	private final Object value;
	private TreeView parent;
	private final List<TreeView> children = new ArrayList<>();
	private boolean expanded;

	/**
	 * Holder of this node's views, set once TreeViewManager has built them.
	 */
	TreeNodeViewHolder viewHolder;

	public TreeView(Object value) {
		this.value = value;
	}

	public static TreeView root() {
		return new TreeView(null);
	}

	/**
	 * Returns this parent, not the child, so calls chain: root.addChild(a).addChild(b) adds both
	 * to root. The child is not removed from any earlier parent's list.
	 */
	public TreeView addChild(TreeView child) {
		child.parent = this;
		children.add(child);
		return this;
	}

	public TreeView getParent() {
		return parent;
	}

	/**
	 * This is the live list. Nodes added through it get no parent set.
	 */
	public List<TreeView> getChildren() {
		return children;
	}

	/**
	 * Package-private, so only this package reads the value.
	 */
	Object getValue() {
		return value;
	}

	/**
	 * The root is level 0, its children level 1, and so on.
	 */
	public int getLevel() {
		int level = 0;
		for (TreeView node = parent; node != null; node = node.parent)
			level++;
		return level;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Package-private, so only TreeViewManager sets the flag, keeping it in step with which child
	 * containers are visible.
	 */
	void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public interface TreeNodeClickListener {
		void onClick(TreeView node, Object value);
	}

	/**
	 * Builds the row of one node. Subclasses need a public (Context) constructor, because
	 * TreeViewManager creates one holder per node from the class.
	 */
	public abstract static class TreeNodeViewHolder {
		protected Context context;
		TreeNodeViewGroup view;

		public TreeNodeViewHolder(Context context) {
			this.context = context;
		}

		/**
		 * Called once per node, when its view is built. The returned view becomes the node's row.
		 */
		public abstract View createNodeView(TreeView node, Object value);

		/**
		 * Called when the node is expanded (true) or collapsed (false).
		 */
		public abstract void toggle(boolean active);
	}
}
