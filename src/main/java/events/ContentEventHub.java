package events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Download events, each with its DownloadInfo: 0 started, 1 progress, 2 failed or cancelled,
 * 3 paused, 4 done. The download task publishes from the main thread, so listeners are called
 * there directly.
 */
public class ContentEventHub {
    private static ContentEventHub instance;

    /**
     * Each listener with the event codes it registered for.
     */
    private final LinkedHashMap<DataListener, int[]> listeners = new LinkedHashMap<>();

    public static ContentEventHub getInstance() {
        if (instance == null)
            instance = new ContentEventHub();
        return instance;
    }

    /**
     * Registering again replaces the listener's earlier event codes.
     */
    public void registerListener(DataListener listener, int... events) {
        // An empty list of codes keeps the listener registered, but it never receives anything.
        listeners.put(listener, events);
    }

    public void unregisterListener(DataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns true when at least one listener handled the event.
     */
    public boolean publish(int event, Object data) {
        boolean handled = false;
        // Walks a copy, so a listener may unregister while it is called.
        for (Map.Entry<DataListener, int[]> entry : new ArrayList<>(listeners.entrySet())) {
            // The break calls a listener at most once per event, even if its codes repeat the
            // event.
            for (int code : entry.getValue()) {
                if (code == event) {
                    // Once a listener returns true, handled stays true, and the rest are still
                    // called.
                    if (entry.getKey().onEvent(event, data))
                        handled = true;
                    break;
                }
            }
        }
        // Also false when no listener registered for the event.
        return handled;
    }
}
