/*
 * Static holder for one view-tree resource identifier, left non-final.
 */
package app.resources;

public abstract class ViewTreeResourceIds {
    public static int view_tree_saved_state_registry_owner = 2131297565;
}
