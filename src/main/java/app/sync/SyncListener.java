/*
 * Callbacks a sync reports to: a completion message, or an error code with text.
 */
package app.sync;

public interface SyncListener {
    void onSyncComplete(String msg);

    void onSyncError(int errorId, String message);
}
