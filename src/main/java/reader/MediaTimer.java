package reader;

import android.os.Handler;
import android.os.Looper;
import android.widget.MediaController;

/**
 * Follows the media being played: it answers the duration of the current media and, while
 * running, calls its tick once a second so the player can show the position.
 */
public class MediaTimer implements Runnable {
    private static final MediaTimer INSTANCE = new MediaTimer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaController.MediaPlayerControl player;
    private Runnable tick;

    public static MediaTimer getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the media followed before, if any.
     */
    public void start(MediaController.MediaPlayerControl player, Runnable tick) {
        // Stopping first removes the pending run, so only one tick chain runs at a time.
        stop();
        this.player = player;
        this.tick = tick;
        handler.post(this);
    }

    /**
     * Stops the ticks and lets the media go.
     */
    public void stop() {
        handler.removeCallbacks(this);
        tick = null;
        player = null;
    }

    /**
     * In milliseconds, 0 when no media has been played.
     */
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public void run() {
        // A run after stop finds tick null and does not reschedule.
        if (tick == null)
            return;
        tick.run();
        // Rescheduled after each tick, so the interval is 1000 ms plus the tick's own running
        // time.
        handler.postDelayed(this, 1000);
    }
}
