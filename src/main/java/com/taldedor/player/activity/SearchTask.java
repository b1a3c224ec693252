/*
 * Runs one search query off the UI thread through the search source held by SearchActivity, acting
 * as that source's result callback. Each batch reaches SearchActivity.appendResults on the UI
 * thread, and setting cancelled makes the source stop at its next batch.
 */
package com.taldedor.player.activity;

import android.os.AsyncTask;

import java.util.List;

import app.search.SearchCallback;

class SearchTask extends AsyncTask<String, List, String> implements SearchCallback
{
	/**
	 * Read on the background thread each time a batch arrives, so setting it true stops the search
	 * at the next batch, not at once.
	 */
	public boolean cancelled = false;
	private SearchActivity activity;

	public SearchTask(SearchActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		String query = params[0];
		if (SearchActivity.getSearchSource() != null)
			SearchActivity.getSearchSource().search(query, this);
		return null;
	}

	@Override
	protected void onProgressUpdate(List... values) {
		List list = values[0];
		if (activity != null)
			activity.appendResults(list);
	}
	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// Dropping the reference here makes any later progress update a no-op.
		activity = null;
	}

	// Returns true to stop the search
	@Override
	public boolean onSearchResult(List list) {
		if (cancelled) return true;
		publishProgress(list);
		return false;
	}
}
