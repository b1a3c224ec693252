/*
 * Holds one mutable int identifier, 2131297563, in its own package apart from the other identifier
 * classes.
 */
package app.res.lifecycle;

public abstract class LifecycleIds {
    public static int view_tree_lifecycle_owner = 2131297563;
}
