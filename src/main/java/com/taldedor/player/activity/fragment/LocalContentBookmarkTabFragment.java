/*
 * Lists the current product's active bookmarks and, on tap, sends the bookmark's page and scaled
 * audio position either back to the caller or into the book reader. The bookmark list is read from
 * BookmarkDao in onCreateView and shared by the adapter and the click handler, so a clicked
 * position indexes the same list the rows were built from. Destroying the fragment releases the
 * AnnotationSync singleton.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldedor.player.activity.LocalContentDetailActivity;

import app.dao.BookmarkDao;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.Bookmark;
import sync.AnnotationSync;
import app.util.ArabicText;
import adapter.BookmarkAdapter;

import java.util.List;

public class LocalContentBookmarkTabFragment extends Fragment implements OnItemClickListener {

	private List bookmarks;
	private ListView listView;
	private BookmarkAdapter adapter;

	private void openBookmark(int position) {
		Bookmark bookmark = (Bookmark) bookmarks.get(position);
		Intent intent = new Intent();
		intent.putExtra("pageIndex", bookmark.page);
		// The L literal makes the product a long, so an audioPosition of 3 gives 180000 and large
		// values do not overflow int arithmetic.
		intent.putExtra("audioTime", bookmark.audioPosition * 60000L);
		// When the host activity was started with isDialog true, the extras go back as its result
		// and it closes; otherwise the book is opened directly with the reader's book type added.
		if (getActivity().getIntent().getBooleanExtra("isDialog", false)) {
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			intent.putExtra("bookType", LocalContentDetailActivity.getReader().getBookType());
			LocalContentDetailActivity.getCurrentProduct().openBookWithIntent(getActivity(), intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container or a current product no view is made, and the list fields stay null.
		if (container == null || LocalContentDetailActivity.getCurrentProduct() == null) {
			return null;
		}

		View layout = inflater.inflate(LayoutIds.frg_local_content_bookmarks, container, false);
		listView = (ListView) layout.findViewById(ViewIds.lstBookmarks);
		listView.setCacheColorHint(0);

		bookmarks = new BookmarkDao().getActiveBookmarks(LocalContentDetailActivity.getCurrentProduct().getProductId());
		adapter = new BookmarkAdapter(getActivity(), bookmarks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		TextView emptyView = (TextView) layout.findViewById(ViewIds.txtEmpty);
		listView.setEmptyView(emptyView);
		ArabicText.fixViewTree((TextView) layout.findViewById(ViewIds.txtEmpty), "IRANYekanMobileMedium.ttf");

		return layout;
	}

	@Override
	public void onDestroy() {
		AnnotationSync.getInstance().release();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		openBookmark(position);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
