package events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Library events: 0 means the local library changed (content added). Posts come from the main
 * thread only, so listeners are called there directly.
 */
public class EventBus {
    private static EventBus instance;

    /**
     * Each listener with the event codes it listens to.
     */
    private final LinkedHashMap<DataListener, int[]> listeners = new LinkedHashMap<>();

    public static EventBus getInstance() {
        if (instance == null)
            instance = new EventBus();
        return instance;
    }

    /**
     * Adding again replaces the listener's earlier event codes.
     */
    public void addListener(DataListener listener, int... events) {
        // Listeners are called in the order they were first added; re-adding keeps that place.
        listeners.put(listener, events);
    }

    public void removeListener(DataListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    public void post(int event, Object data) {
        // Walks a copy, so a listener may remove itself while it is called.
        for (Map.Entry<DataListener, int[]> entry : new ArrayList<>(listeners.entrySet())) {
            for (int code : entry.getValue()) {
                // The break calls a listener only once per post, even when its codes repeat the
                // event.
                if (code == event) {
                    entry.getKey().onEvent(event, data);
                    break;
                }
            }
        }
    }
}
