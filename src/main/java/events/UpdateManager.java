package events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * States of the application update download: 0 started, 1 progress, 2 failed, 4 done. The
 * download task reports from the main thread, so listeners are called there directly.
 */
public class UpdateManager {
    private static UpdateManager instance;

    /**
     * Each listener with the states it listens to.
     */
    private final LinkedHashMap<DataListener, int[]> listeners = new LinkedHashMap<>();

    public static UpdateManager getInstance() {
        if (instance == null)
            instance = new UpdateManager();
        return instance;
    }

    /**
     * Adding again replaces the listener's earlier states.
     */
    public void addListener(DataListener listener, int... states) {
        // Listeners are called in the order they were first added; re-adding keeps that place.
        listeners.put(listener, states);
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    public void notifyState(int state) {
        // Walks a copy, so a listener may remove itself while it is called.
        for (Map.Entry<DataListener, int[]> entry : new ArrayList<>(listeners.entrySet())) {
            for (int code : entry.getValue()) {
                // The break calls a listener only once per state, even when its states repeat it.
                if (code == state) {
                    // States carry no data, so listeners always get null.
                    entry.getKey().onEvent(state, null);
                    break;
                }
            }
        }
    }
}
