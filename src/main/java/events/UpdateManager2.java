package events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Network status changes: 0 online, 1 offline. The receiver reports from the main thread, so
 * listeners are called there directly.
 */
public class UpdateManager2 {
    private static UpdateManager2 instance;

    /**
     * Each listener with the statuses it listens to.
     */
    private final LinkedHashMap<DataListener, int[]> listeners = new LinkedHashMap<>();

    public static UpdateManager2 getInstance() {
        if (instance == null)
            instance = new UpdateManager2();
        return instance;
    }

    /**
     * Adding again replaces the listener's earlier statuses.
     */
    public void addListener(DataListener listener, int... statuses) {
        // Listeners are called in the order they were first added; re-adding keeps that place.
        listeners.put(listener, statuses);
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    public void setStatus(int status) {
        // Walks a copy, so a listener may remove itself while it is called.
        for (Map.Entry<DataListener, int[]> entry : new ArrayList<>(listeners.entrySet())) {
            for (int code : entry.getValue()) {
                // The break calls a listener only once per status, even when its statuses repeat
                // it.
                if (code == status) {
                    // Statuses carry no data, so listeners always get null.
                    entry.getKey().onEvent(status, null);
                    break;
                }
            }
        }
    }
}
