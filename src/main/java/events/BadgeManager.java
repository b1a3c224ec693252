package events;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tells the views showing a badge to redraw it: key 0 is the notifications badge, key 1 the
 * basket badge. Listeners read the count themselves and are always called on the main thread,
 * because the notification worker refreshes from a background thread.
 */
public class BadgeManager {
    /**
     * Created on first use by whichever thread asks first.
     */
    private static BadgeManager instance;

    private final HashMap<Integer, ArrayList<DataListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so the worker thread and the main thread get the same instance.
     */
    public static synchronized BadgeManager getInstance() {
        if (instance == null)
            instance = new BadgeManager();
        return instance;
    }

    public void addListener(int key, DataListener listener) {
        ArrayList<DataListener> keyListeners = listeners.get(key);
        if (keyListeners == null) {
            keyListeners = new ArrayList<>();
            listeners.put(key, keyListeners);
        }
        // A listener added twice under one key is kept once, so one refresh calls it once.
        if (!keyListeners.contains(listener))
            keyListeners.add(listener);
    }

    public void removeListener(int key, DataListener listener) {
        ArrayList<DataListener> keyListeners = listeners.get(key);
        if (keyListeners != null)
            keyListeners.remove(listener);
    }

    public void refresh(final int key) {
        // A call off the main thread is reposted and returns at once, so listeners run later, not
        // before refresh returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> refresh(key));
            return;
        }
        ArrayList<DataListener> keyListeners = listeners.get(key);
        // A key that never had a listener is ignored.
        if (keyListeners == null)
            return;
        // Walks a copy, so a listener may remove itself while it is called.
        for (DataListener listener : new ArrayList<>(keyListeners))
            listener.onEvent(key, null);
    }
}
