package events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Account events: 0 login, 1 logout, 2 avatar changed, 3 credit changed. Every caller posts from
 * the main thread, so listeners are called there directly.
 */
public class EventBus2 {
    private static EventBus2 instance;

    /**
     * Each listener with the event codes it subscribed to.
     */
    private final LinkedHashMap<DataListener, int[]> listeners = new LinkedHashMap<>();

    public static EventBus2 getInstance() {
        if (instance == null)
            instance = new EventBus2();
        return instance;
    }

    /**
     * Subscribing again replaces the listener's earlier event codes.
     */
    public void subscribe(DataListener listener, int... events) {
        // Subscribers are called in first-subscription order; subscribing again keeps that place.
        listeners.put(listener, events);
    }

    public void unsubscribe(DataListener listener) {
        // Unsubscribing a listener that never subscribed does nothing.
        listeners.remove(listener);
    }

    public void post(int event) {
        // Walks a copy, so a listener may unsubscribe while it is called.
        for (Map.Entry<DataListener, int[]> entry : new ArrayList<>(listeners.entrySet())) {
            for (int code : entry.getValue()) {
                if (code == event) {
                    // Account events carry no data, so listeners always get null.
                    entry.getKey().onEvent(event, null);
                    break;
                }
            }
        }
    }
}
