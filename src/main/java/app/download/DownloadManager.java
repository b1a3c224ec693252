/*
 * Keeps one shared download queue and starts its tasks one at a time. enqueue rejects items
 * without a usable link and skips items whose contentId is already queued. Otherwise it appends a
 * DownloadTask and calls startNext, which hands the queue head to ApiClient only when no task is
 * active. A task that did not start is marked as queued. Segment files for an item sit beside its
 * local file, getDownloadedSize adds up their lengths, and queue and activeTask changes are made
 * while holding the singleton's lock.
 */
package app.download;

import app.dao.DownloadDao;
import app.res.StringResourceIds;
import app.shop.BasketItem;
import app.shop.DownloadInfo;
import app.util.UserSession;

import com.taldedor.player.ApiClient;
import com.taldedor.player.PlayerApp;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
  private static final DownloadManager INSTANCE;
  /**
   * Number of byte ranges an item is split into. DownloadThread uses it to compute each segment's
   * range, and getDownloadedSize uses it to know how many segment files to sum.
   */
  public static int SEGMENT_COUNT = 5;
  final LinkedList queue;
  DownloadTask activeTask;

  static {
    INSTANCE = new DownloadManager();
  }

  public DownloadManager() {
    queue = new LinkedList();
  }

  public static DownloadManager getInstance() {
    return INSTANCE;
  }

  public static int getDownloadedSize(DownloadInfo item) {
    int total = 0;
    for (int i = 0; i < SEGMENT_COUNT; i++) {
      File f = getSegmentFile(item, i);
      // Missing segment files count as zero, so an item with only segments 0 and 1 on disk, 200
      // bytes each, reports 400.
      total = total + (int) (f.exists() ? getSegmentFile(item, i).length() : 0);
    }
    return total;
  }

  public static File getSegmentFile(DownloadInfo item, int index) {
    // For contentId 42 and index 3 this names 42_temp3.tmp in the local file's directory.
    return new File(item.getLocalFile().getParent() + '/' + item.contentId + "_temp" + index + ".tmp");
  }

  public void startDownload(BasketItem inf) {
    String localFilePath = PlayerApp.getGuestDir() + "/" + inf.getFileId() + ".tmp";
    DownloadDao downloadDao = new DownloadDao();
    downloadDao.insertDownload(UserSession.getUserId(), inf, localFilePath);
  }

  void startNext() {
    synchronized (INSTANCE) {
      if ((activeTask == null) && (!queue.isEmpty())) {
        // The head is read but not removed, so the duplicate check in enqueue still sees the
        // active task.
        activeTask = (DownloadTask) queue.getFirst();
        ApiClient.executeTask(activeTask, null);
      }
    }
  }

  public void pause() {
    if (activeTask != null)
      activeTask.pause();
  }

  public void enqueue(DownloadInfo item) {
    // String.matches needs a full-string match, so this rejects a note that is exactly # or empty.
    if (item == null || item.note == null || (item.note.matches("#") || item.note.matches(""))) {
      PlayerApp.showLongToast(StringResourceIds.shop_err_link_not_exist);
      return;
    }
    synchronized (INSTANCE) {
      for (int i = 0; i < queue.size(); i++) {
        DownloadTask pendingItem = (DownloadTask) queue.get(i);
        if (pendingItem.task.contentId == item.contentId) {
          return;
        }
      }
      DownloadTask task = new DownloadTask(item);
      queue.add(task);
      startNext();
      // When another task already runs, startNext left this one waiting, so its status is set to 8
      // and passed on through queueDownload.
      if (task != activeTask) {
        task.task.status = 8;
        task.task.queueDownload();
        PlayerApp.showShortToast(PlayerApp.getAppContext().getString(StringResourceIds.shop_msg_download_status_queue));
      }
    }
  }

  /**
   * Cancels the active download when it is this product's; anything else is left as it is.
   */
  public void downloadById(long id) {
    if (activeTask != null && activeTask.task.contentId == id)
      activeTask.cancelDownload();
  }

  public void pauseAll() {
    // Runs only when nothing is active, and then moves stored items with status 0 or 1 to 3.
    if (activeTask != null)
      return;
    DownloadDao dao = new DownloadDao();
    List<DownloadInfo> list = dao.getAllDownloads();
    for (DownloadInfo item : list) {
      if (item.status == 1 || item.status == 0) {
        item.status = 3;
        item.queueDownload();
      }
    }
  }
}
