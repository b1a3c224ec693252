package navigation;

/**
 * A deep-link route: a regular expression with named groups (id, utm, referrer) and the activity
 * that a matching link opens.
 */
public class Route {
    public final String pattern;
    public final Class target;

    /**
     * The pattern is stored as given; it is not compiled or checked here.
     */
    public Route(String pattern, Class target) {
        this.pattern = pattern;
        this.target = target;
    }
}
