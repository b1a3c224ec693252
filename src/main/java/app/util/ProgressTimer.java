/*
 * Runs a CountDownTimer that passes each tick's remaining milliseconds and the final finish to an
 * optional ProgressListener. reset detaches the listener and then cancels the countdown.
 */
package app.util;

import android.os.CountDownTimer;

public class ProgressTimer extends CountDownTimer {
    public ProgressTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        // Both callbacks check for null, so the timer runs safely with no listener attached.
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (this.listener != null) {
            this.listener.onProgress(millisUntilFinished);
        }
    }

    public interface ProgressListener {
        void onComplete();

        void onProgress(long millisUntilFinished);
    }

    /**
     * Public and nullable. setListener replaces any previous listener, because only one is held.
     */
    public ProgressListener listener;

    public void setListener(ProgressListener l) {
        this.listener = l;
    }

    public void reset() {
        // Clearing the listener first means any callback that still arrives finds no listener.
        this.listener = null;
        this.cancel();
    }
}
