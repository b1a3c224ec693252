/*
 * Holds one static resource id for androidx_startup, assigned when the class loads.
 */
package startup;

public abstract class StartupResource {
    public static int androidx_startup;


    static {
        androidx_startup = 2131886130;
    }
}
