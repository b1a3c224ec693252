/*
 * Tracks one download: its target, its progress counters and its status code, and turns these into
 * a status label. Progress is changed under a lock on the object. The effective status asks
 * ProductRepository whether the content is already owned, and queueDownload writes the stored
 * status through DownloadDao.
 */
package app.shop;

import java.io.File;

import app.dao.DownloadDao;
import app.dao.ProductRepository;
import app.res.StringResourceIds;
import app.util.ArabicText;

public class DownloadInfo {
    public long contentId;
    public String coverUrl;
    public String title;
    public int status;
    public String name;
    public int bookId;
    public int version;
    public String downloadUrl;
    public String localPath;
    public int retryCount;
    public int totalBytes;
    private int downloadedBytes;
    public String note;
    public String category;

    /**
     * Adds to the counter under the object's lock, so increments from several threads are not
     * lost.
     */
    public void addDownloadedBytes(int count) {
        synchronized (this) {
            downloadedBytes += count;
        }
    }

    public String getName() {

        return name;
    }

    public File getLocalFile() {
        return new File(localPath);
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Uses integer division, so 1536 bytes shows as 1 KB.
     */
    public int getDownloadedKb() {
        return downloadedBytes / 1024;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    /**
     * Reports 5 (downloaded) whenever ProductRepository already holds the content, whatever the
     * stored status says.
     */
    public int getEffectiveStatus() {
        if (new ProductRepository().hasProduct(contentId)) {
            return 5;
        }

        return status;
    }

    /**
     * Works on the status passed in, not the field. Code 5 gives the downloaded label, 4 the
     * cancel label, and 1, 2 or 3 progress such as "1 / 3 KB"; any other code gives an empty
     * string.
     */
    public String getStatusText(int status) {
        if (status == 5) {
            return ArabicText.getRtlString(StringResourceIds.player_lbl_status_downloaded);
        } else if (status == 4) {
            return ArabicText.getRtlString(StringResourceIds.public_lbl_cancel);
        } else if (status == 2 ||
                   status == 3 ||
                   status == 1) {
            return getDownloadedKb() + " / " + getTotalKb() + " KB";
        } else {
            return "";
        }
    }

    public int getTotalKb() {
        return totalBytes / 1024;
    }

    public void setDownloadedBytes(int count) {
        synchronized (this) {
            downloadedBytes = count;
        }
    }

    /**
     * Persists the current status field, keyed by downloadUrl and contentId.
     */
    public void queueDownload() {
        new DownloadDao().updateStatus(
                downloadUrl, contentId,
                status);
    } // queueDownload
}
