/*
 * Lists the current product's highlights and lets the user mark them for deletion, undo that, or
 * jump to a highlight's page and sentence. Delete and undo only change each Annotation's action
 * and dirty flag in memory. Nothing is written until onPause, which saves every dirty annotation
 * through AnnotationDao, triggers an AnnotationSync and sets RESULT_OK on the host. Navigation
 * either returns the target to a caller started with isDialog or opens the book.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldedor.player.activity.LocalContentDetailActivity;

import app.dao.AnnotationDao;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.Annotation;
import sync.AnnotationSync;
import app.util.ArabicText;
import adapter.AnnotationAdapter;

import java.util.Iterator;
import java.util.List;

public class LocalContentHighlightTabFragment extends Fragment implements OnItemClickListener,
		OnClickListener {

	private List highlights;
	private ListView listView;
	private AnnotationAdapter adapter;

	private void openHighlight(int position) {
		Annotation annotation = (Annotation) highlights.get(position);
		Intent intent = new Intent();
		intent.putExtra("pageIndex", annotation.page);
		// Highlights pass their sentence under startSentence, while notes use sentenceIndex.
		intent.putExtra("startSentence", annotation.sentence);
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
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == ViewIds.imgDelete) {
			// The clicked icon's tag must be an Integer index into highlights; delete sets action
			// DELETE and dirty so onPause persists it.
			int tag = (Integer) view.getTag();
			Annotation annotation = (Annotation) highlights.get(tag);
			annotation.action = "DELETE";
			annotation.dirty = true;
			adapter.notifyDataSetChanged();
		} else if (view.getId() == ViewIds.imgUndo) {
			int tag = (Integer) view.getTag();
			Annotation annotation = (Annotation) highlights.get(tag);
			annotation.action = "ADD";
			// Undo clears dirty, so a highlight deleted and restored before pausing is not written
			// at all.
			annotation.dirty = false;
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null || LocalContentDetailActivity.getCurrentProduct() == null) {
			return null;
		}

		View layout = inflater.inflate(LayoutIds.frg_local_content_highlights, container, false);
		listView = (ListView) layout.findViewById(ViewIds.lstHighlights);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);

		// Loaded once per view creation; the adapter gets the same list and this fragment, which
		// handles the imgDelete and imgUndo clicks in onClick.
		highlights = new AnnotationDao().getHighlights(LocalContentDetailActivity.getCurrentProduct().getProductId());
		adapter = new AnnotationAdapter(getActivity(), highlights, this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		TextView emptyView = (TextView) layout.findViewById(ViewIds.txtEmpty);
		listView.setEmptyView(emptyView);
		ArabicText.fixViewTree(emptyView, "IRANYekanMobileMedium.ttf");

		return layout;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Annotation annotation = (Annotation) highlights.get(position);
		// Tapping a row that is marked for deletion restores it instead of navigating.
		if ("DELETE".equals(annotation.action)) {
			annotation.action = "ADD";
			annotation.dirty = false;
			adapter.notifyDataSetChanged();
		} else {
			openHighlight(position);
		}
	}

	@Override
	public void onPause() {
		// highlights is null when onCreateView returned early; the sync and result happen only if
		// at least one annotation was saved.
		if (highlights != null) {
			boolean dirty = false;
			AnnotationDao dao = new AnnotationDao();
			for (Iterator i = highlights.iterator(); i.hasNext();) {
				Annotation annotation = (Annotation) i.next();
				if (annotation.dirty) {
					dirty = true;
					dao.updateAnnotation(annotation);
				}
			}
			if (dirty) {
				AnnotationSync.getInstance().sync();
				getActivity().setResult(Activity.RESULT_OK);
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
