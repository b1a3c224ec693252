/*
 * Runs one queued download in the background. It first checks whether the server accepts byte
 * ranges. It then splits the work across one or five DownloadThread workers, waits for them, turns
 * their result codes into a single state and joins the segment files into the local file. Every
 * state change goes through publishProgress, so publishState on the main thread copies it into
 * task.status before finishTask reads it. finishTask renames and loads a finished file or cleans
 * up after a failure, then removes this task from the DownloadManager queue and starts the next
 * one.
 */
package app.download;

import android.os.AsyncTask;

import events.ContentEventHub;

import app.dao.DownloadDao;
import app.dao.ProductRepository;
import notify.DownloadNotifier;
import app.res.StringResourceIds;
import app.shop.DownloadInfo;
import app.shop.FileType;
import app.util.ArabicText;
import app.util.FileUtils;
import app.util.NetworkUtils;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.widget.ProductAdderTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Date;

import com.taldedor.player.AppPreferences;

/**
 * A download task for manage downloads.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * Shared singleton; finishTask locks it while removing this task from its queue and active
	 * slot.
	 */
	private final DownloadManager manager;
	public final DownloadInfo task;
	/** Result state of the download, -1 while it is still running. */
	int state = -1;
	/** This download task threads. */
	DownloadThread[] workers;
	/**
	 * Holds the exception of the highest-index worker that reported one; publishState reads it for
	 * state 3 to pick the toast.
	 */
	private Exception error;

	public DownloadTask(DownloadInfo task) {
		this.manager = DownloadManager.getInstance();
		this.task = task;		
	}

	private boolean canProceed() {
		return true;
	}
	/**
	 * Publishes progress at most once every second
	 */
	long lastPublishTime = new Date().getTime();
	/**
	 * Called from every worker thread through the DownloadThread callback. It lets through at most
	 * one publish per second: with the last publish at 10,000 ms, a call at 10,800 ms is dropped
	 * and one at 11,001 ms publishes.
	 */
	private void throttleProgress()
	{
		long currentTime = new Date().getTime();
		if ((currentTime - lastPublishTime) > 1000) {
			lastPublishTime = currentTime;
			progressRunnable.run();
		}
	}

	/**
	 * The runnable for publishing progress.
	 */
	Runnable progressRunnable = this::publishIfRunning;

	private void publishIfRunning() {
		// Progress goes out only while the task runs and no final, paused or cancelled state is
		// set, so a late worker callback cannot overwrite a pause or cancel.
		if (getStatus() == Status.RUNNING && state == -1) {
			publishProgress(1);
		}
	}

	/**
	 * Covers the segment files for the current SEGMENT_COUNT plus the main file. File.delete
	 * returns false for a missing file, so the result is true only if every one existed and was
	 * removed.
	 */
	public static boolean deleteFiles(DownloadInfo task) {
		boolean deleted = true;
		// remove download temporary files
		for (int i = 0; i < DownloadManager.SEGMENT_COUNT; i++) {
			deleted &= DownloadManager.getSegmentFile(task, i).delete();
		}
		// remove main content file
		deleted &= task.getLocalFile().delete();
		return deleted;
	}

	protected Void downloadInBackground(Void... params) {
		if (task == null) return null;
		// calculate downloaded size
		int downloadedSize = DownloadManager.getDownloadedSize(task);
		task.setDownloadedBytes(downloadedSize);
		if (downloadedSize == 0) {
			deleteFiles(task);
		}

		// Needs room for the missing bytes plus a full joined copy, e.g. a 100 MB download with 30
		// MB on disk asks for 170 MB.
		if(FileUtils.hasSpaceFor((task.getTotalBytes() * 2L) - downloadedSize))
		{
			publishProgress(0);

			// One segment is the default, so a failed probe leaves a single worker.
			DownloadManager.SEGMENT_COUNT = 1;
			String updateUrl = task.note;

			// check whether the server accepts range requests, so the download can be split into parts
			try {
				HttpURLConnection connection = (HttpURLConnection) (new URL(updateUrl)).openConnection();
				connection.setRequestMethod("HEAD");
				connection.setRequestProperty("UserAgent", AppPreferences.getInstance().getDeviceInfo());
				connection.setConnectTimeout(60000);
				connection.setReadTimeout(60000);
				// A HEAD for only the first byte: the download is split into five segments only if
				// the reply is 206 with a length of 1, which shows that ranges are honoured.
				connection.setRequestProperty("Range", "bytes=0-0");
				connection.setDoInput(true);
				connection.connect();
				if ((connection.getResponseCode() == 206) && (connection.getContentLength() == 1)) {
					DownloadManager.SEGMENT_COUNT = 5;
				} else {
					DownloadManager.SEGMENT_COUNT = 1;
				}
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

			workers = new DownloadThread[DownloadManager.SEGMENT_COUNT];

			for (int i = 0; i < DownloadManager.SEGMENT_COUNT; i++) {
				workers[i] = new DownloadThread(task, i, () -> DownloadTask.this.throttleProgress());
				workers[i].start();
			}

			try {
				for (int i = 0; i < DownloadManager.SEGMENT_COUNT; i++) {
					if (workers[i].getState() != Thread.State.TERMINATED) {
						workers[i].join();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Runs only while no pause or cancel has set state. A result of 3 from any worker
			// gives 3 and stops further checks. A result of 9 from a worker after the first gives
			// 5. If neither occurs, state becomes 5 below.
			for (int i = 0; i < DownloadManager.SEGMENT_COUNT; i++) {
				DownloadThread w = workers[i];
				if (w.getException() != null) {
					error = w.getException();
				}
				if (state == -1) {
					if (w.getResultCode() == 3) {
						state = 3;
					}
					if ((i > 0) && (w.getResultCode() == 9)) {
						state = 5;
						break;
					}
				}
			}

			if (state == -1) {
				state = 5;
			}

			// AsyncTask delivers this update before onPostExecute, so finishTask sees the state in
			// task.status.
			publishProgress(state);

			try {

				// Segments are appended in index order at the destination's current end and each
				// is deleted after copying; missing segments are skipped.
				if (state == 5) {
					if (task.getLocalFile().exists())
						task.getLocalFile().delete();

					// join the downloaded parts into the local file
					FileChannel desFile = new FileOutputStream(task.getLocalFile()).getChannel();
					for (int i = 0; i < DownloadManager.SEGMENT_COUNT; i++) {
						File workFile = DownloadManager.getSegmentFile(task, i);
						if (workFile.exists()) {
							FileChannel srcFile = new FileInputStream(workFile).getChannel();
							desFile.transferFrom(srcFile, desFile.size(), srcFile.size());
							srcFile.close();
							workFile.delete();
						}
					}
					desFile.close();
				}
			} catch (IOException e) {
				// A failed join reuses state 7, so finishTask shows the free-space message.
				state = 7;
				publishProgress(state);
				e.printStackTrace();
			}

			workers = null;


		}
		else
		{
			state = 7;
			publishProgress(7);
		}

		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return downloadInBackground(params);
	}
	
	protected void finishTask(Void result) {
		// remove notification
		DownloadNotifier.cancel();

		DownloadDao downloadDao = new DownloadDao();

		// downloaded complete and item can be added to vault
		if ((task.status == 5)&&canProceed()) {

			// The file first moves to title plus contentId in the guest directory. If that rename
			// fails, contentId alone is the name, and localPath is set to it either way.
			final String path = PlayerApp.getGuestDir() + "/" + task.title +
					task.contentId + "." + FileType.getExtension(task.retryCount);
			File newFile = new File(path);
			if (task.getLocalFile().renameTo(newFile)) {
				task.localPath = path;
			}
			else {
				String alternativePath = PlayerApp.getGuestDir() + "/" +
                        task.contentId + "." + FileType.getExtension(task.retryCount);
				File alternativeFile = new File(alternativePath);
				task.getLocalFile().renameTo(alternativeFile);
				task.localPath = alternativePath;
			}

			try {
				// If the file does not load and no product with this contentId exists, the file is
				// renamed after the URL's last segment without its extension and loaded again. For
				// example, "/lesson.pkg" gives "lesson"; with no dot after the last slash, the
				// whole segment is used.
				if ((ProductAdderTask.loadContentFromFile(task) == null)&&(!new ProductRepository().hasProduct(task.contentId))) {
					// rename local file after the file name in the download url
					final int start = task.note.lastIndexOf('/') + 1;
					final int dot = task.note.lastIndexOf('.');
					final String name = task.note.substring(start, dot >= start ? dot : task.note.length());
					final String xPath = PlayerApp.getGuestDir() + "/" + name + "." + FileType.getExtension(task.retryCount);
					File xFile = new File(xPath);
					if (task.getLocalFile().renameTo(xFile)) {
						task.localPath = xPath;
					} else {
						String alternativePath = PlayerApp.getGuestDir() + "/" + task.contentId + "." + FileType.getExtension(task.retryCount);
						File alternativeFile = new File(alternativePath);
						task.getLocalFile().renameTo(alternativeFile);
						task.localPath = alternativePath;
					}
					ProductAdderTask.loadContentFromFile(task);
				}

				// The completion notification is shown only when publishing event 4 returns false.
				if (!ContentEventHub.getInstance().publish(4, task))
					DownloadNotifier.complete(task);
			}
			catch (IOException e) {
				// A file that fails to load counts as corrupt: its download record and files are
				// deleted.
				PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.player_err_invalid_downloaded_file_format));
				ContentEventHub.getInstance().publish(2, task);
				downloadDao.deleteByProduct(task.contentId);
				deleteFiles(task);
			}
			catch (OutOfMemoryError e) {
				PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.player_err_invalid_downloaded_file_format));
				downloadDao.deleteByProduct(task.contentId);
				deleteFiles(task);
			}
		}
		else {
			// Status 7 means no space or a failed join. Status 9 deletes the record and files, and
			// status 4 deletes only the files. Other states, such as a pause or a network error,
			// leave the segments for a later resume.
			if (task.status == 7) {
				PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.shop_err_not_free_space_for_download));
				ContentEventHub.getInstance().publish(2, task);
			} else if (((task.status == 5) && !canProceed()) || (task.status == 9)) {
				PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.shop_err_incorrect_downloaded));
				ContentEventHub.getInstance().publish(2, task);
				downloadDao.deleteByProduct(task.contentId);
				deleteFiles(task);
			} else if (task.status == 4) {
				deleteFiles(task);
			}
		}

		// remove item from download queue, start next waiting task if exists.
		synchronized (manager) {
			// Queue and active slot are cleared under the manager lock; startNext runs after the
			// lock is released.
			manager.queue.remove(this);
			if (manager.activeTask == this) {
				manager.activeTask = null;
			}
		}
		manager.startNext();
	}

	@Override
	protected void onPostExecute(Void result) {
        finishTask(result);
    }

	protected void publishState(Integer... values) {
		int state = values[0];
		task.status = state;
		task.queueDownload();
		// Event codes differ from state codes: a pause goes out as event 3, and errors or cancel
		// as event 2. States 5 and 7 are only stored, and finishTask handles them.
		switch (state) {
			case 0: // started
				ContentEventHub.getInstance().publish(0, task);
				DownloadNotifier.show(task);
				break;
			case 1: // progress
				ContentEventHub.getInstance().publish(1, task);
				DownloadNotifier.update();
				break;
			case 2: // paused
				ContentEventHub.getInstance().publish(3, task);
				DownloadNotifier.update();
				break;
			case 3: // network error
				if (!NetworkUtils.isNetworkConnected()) {
					PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.public_err_connection));
				}
				else if (error instanceof IOException) {
					PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.shop_err_link_not_exist));
					new DownloadDao().deleteByProduct(task.contentId);
				}
				else {
					PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.shop_err_incorrect_downloaded));
				}
				ContentEventHub.getInstance().publish(2, task);
				DownloadNotifier.cancel();
				break;
			case 4: // cancelled
				ContentEventHub.getInstance().publish(2, task);
				DownloadNotifier.cancel();
				break;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		publishState(values);
	}

	public void pause()
	{
		// Set before the interrupt so the result loop keeps the pause instead of writing a
		// completed or error state.
		state = 2;
		if(workers!=null) {
			for (int i = 0; i < DownloadManager.SEGMENT_COUNT; i++) {
				workers[i].interrupt();
			}
		}
	}

	public void cancelDownload() {
		// Files go at once, and finishTask deletes them again on status 4.
		state = 4;
		if(workers!=null) {
			for (int i = 0; i < DownloadManager.SEGMENT_COUNT; i++) {
				workers[i].interrupt();
			}
		}
		deleteFiles(task);
	}
}
