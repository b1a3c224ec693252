/*
 * Adds a batch of content files to the local library on a raw AsyncTask. The caller passes an
 * ArrayList of file path strings as the first execute argument. onPreExecute shows a
 * ProcessDialog, each file is loaded through ProductRepository in the background, and every file
 * reports total and processed counts to that dialog. When the task finishes it waits half a
 * second, dismisses the dialog and, if any file was processed, shows a toast and posts an EventBus
 * event.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.taldedor.player.PlayerApp;

import app.dao.ProductRepository;
import app.dialog.ProcessDialog;
import app.res.StringResourceIds;
import app.shop.BookProduct;
import app.shop.DownloadInfo;
import app.util.Startable;

import events.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ProductAdderTask extends AsyncTask {

	private Activity activity;
	private ArrayList products;
	private ProcessDialog progressDialog;

	private Startable progressIndicator;

	/**
	 * Counts every file attempted, including those that failed or returned null.
	 */
	int processedCount = 0;

	public ProductAdderTask(Activity activity) {
		products = new ArrayList();
		this.activity = activity;
		createProgressIndicator();
	}

	/**
	 * Posts the change event only on the main thread. From the worker thread in addContents
	 * nothing is posted per file, and onAddFinished posts once at the end instead.
	 */
	public static BookProduct loadContent(String file) throws FileNotFoundException, UnsupportedEncodingException {
		BookProduct p = new ProductRepository().getProductForFile(file);
		if (p != null && Looper.myLooper() == Looper.getMainLooper())
			EventBus.getInstance().post(0, null);

		return p;
	}

	public static BookProduct loadContentFromFile(DownloadInfo info) throws FileNotFoundException, UnsupportedEncodingException {
		BookProduct p = new ProductRepository().getOrCreateProduct(info);
		if (p != null && Looper.myLooper() == Looper.getMainLooper())
			EventBus.getInstance().post(0, null);

		return p;
	}

	/**
	 * Only files[0] is read. Example: three paths where the second throws give progress [3,1],
	 * [3,2], [3,3] and a result of 3.
	 */
	protected Integer addContents(ArrayList... files) {
		ArrayList contentFilesList = files[0];
		int count = contentFilesList.size();
		processedCount = 0;

		for (String file : (ArrayList<String>) contentFilesList) {
			try {
				BookProduct p = loadContent(file);
				if (p != null)
					products.add(p);
			} catch (IOException e) {
				// IO failures and OutOfMemoryError are logged per file and the loop goes on to the
				// next one.
				PlayerApp.logError("PRODUCT_ADDER", e.getMessage(), e.fillInStackTrace());
			} catch (OutOfMemoryError e) {
				PlayerApp.logError("PRODUCT_ADDER", e.getMessage(), e.fillInStackTrace());
			}
			processedCount++;
			publishProgress(new Integer[]{count, processedCount});
		}
		return processedCount;
	}

	protected void onAddFinished(Integer result) {
		if (progressIndicator != null)
			progressIndicator.stop();

		// The result is the processed count, so the toast shows whenever at least one file was
		// attempted.
		if (result > 0) {
			PlayerApp.showShortToast(activity.getString(StringResourceIds.player_msg_chosen_contents_added_to_local_library));
			EventBus.getInstance().post(0, null);
		}
	}

	protected void onProgress(Integer... progress) {
		// Relies on start having created progressDialog in onPreExecute, and expects the array to
		// be {total, processed}.
		progressDialog.setProgress(progress[0], progress[1]);
	}

	@Override
	protected Object doInBackground(Object[] params) {

		return addContents((ArrayList) params[0]);
	}

	@Override
	protected void onPostExecute(Object o) {
		onAddFinished((Integer) o);
	}

	@Override
	protected void onPreExecute() {
		progressIndicator.start();
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		onProgress((Integer[]) progress);
	}

	/**
	 * The dialog is created in start rather than here, so each run gets a fresh one, and stop
	 * waits 500 ms before dismissing it.
	 */
	private Startable createProgressIndicator() {
		progressIndicator = new Startable() {

			@Override
			public void start() {
				progressDialog = new ProcessDialog(activity);
				progressDialog.show();
			}

			@Override
			public void stop() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					PlayerApp.logError("PRODUCT_ADDER", e.getMessage(), e.fillInStackTrace());
				}

				progressDialog.dismiss();
			}
		};

		return progressIndicator;
	}
}
