package events;

import java.util.HashMap;

/**
 * Keeps data the shop loaded under a numeric key (4 holds the search filters).
 */
public class DataCache {
    private static DataCache instance;

    private final HashMap<Integer, Object> values = new HashMap<>();

    public static DataCache getInstance() {
        if (instance == null)
            instance = new DataCache();
        return instance;
    }

    public void put(int key, Object value) {
        // A later put under the same key replaces the earlier value; a null value is stored too.
        values.put(key, value);
    }
}
