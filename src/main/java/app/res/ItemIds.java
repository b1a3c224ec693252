/*
 * Holds three int identifiers in one unbroken run, 2131623936 to 2131623938.
 */
package app.res;

public abstract class ItemIds {
    public static int home = 2131623936;
    public static int last_uploaded_file = 2131623937;
    public static int library = 2131623938;
}
