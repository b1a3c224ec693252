/*
 * Lists the current product's notes and lets the user delete, undo, edit the text of, or jump to a
 * note. Edits happen in memory on the shared notes list: the static showNoteDialog and the row
 * icons change an Annotation's text, action and dirty flag, and the adapter is refreshed. onPause
 * then writes every dirty note through AnnotationDao, triggers AnnotationSync and sets RESULT_OK
 * on the host. Navigation either returns the target to a caller started with isDialog or opens the
 * book.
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
import app.dialog.DetailDialog;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.Annotation;
import sync.AnnotationSync;
import app.util.ArabicText;
import adapter.AnnotationAdapter;

import java.util.Iterator;
import java.util.List;

public class LocalContentNoteTabFragment extends Fragment implements OnClickListener,
		OnItemClickListener {

	private List notes;
	private ListView listView;
	private AnnotationAdapter adapter;

	/**
	 * Opens an input dialog prefilled with the note's text; saving stores the input and deleting
	 * marks the note DELETE, and both set dirty, dismiss the dialog and then run callback if it is
	 * not null. Being static, it can be called with any activity and annotation.
	 */
	public static void showNoteDialog(final Activity activity, final Annotation note,
			final Runnable callback) {
		final DetailDialog dialog = new DetailDialog(activity);
		dialog.setTitle(activity.getString(StringResourceIds.product_lbl_note));
		dialog.setIconResource(DrawableIds.note);
		dialog.setInputMode(true);
		dialog.setConfirmText(activity.getString(StringResourceIds.public_lbl_save));
		dialog.setNeutralText(activity.getString(StringResourceIds.public_lbl_cancel));

		dialog.setText(note.annotText);
		dialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				note.annotText = dialog.getInput();
				note.dirty = true;
				dialog.dismiss();
				if (callback != null) {
					callback.run();
				}
			}
		});

		dialog.setDeleteListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				note.action = "DELETE";
				note.dirty = true;
				dialog.dismiss();
				if (callback != null) {
					callback.run();
				}
			}
		});

		dialog.show();
	}

	private void openNote(int position) {
		Annotation annotation = (Annotation) notes.get(position);
		Intent intent = new Intent();
		intent.putExtra("pageIndex", annotation.page);
		// Notes pass their sentence under sentenceIndex, unlike highlights, which use
		// startSentence.
		intent.putExtra("sentenceIndex", annotation.sentence);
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
			// Each icon's tag must be an Integer index into notes.
			int tag = (Integer) view.getTag();
			Annotation annotation = (Annotation) notes.get(tag);
			annotation.action = "DELETE";
			annotation.dirty = true;
			adapter.notifyDataSetChanged();
		} else if (view.getId() == ViewIds.imgEdit) {
			int tag = (Integer) view.getTag();
			Annotation annotation = (Annotation) notes.get(tag);
			// The callback refreshes the list after a save or delete in the dialog.
			showNoteDialog(getActivity(), annotation, new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		} else if (view.getId() == ViewIds.imgUndo) {
			int tag = (Integer) view.getTag();
			Annotation annotation = (Annotation) notes.get(tag);
			// Undo here only restores action ADD and leaves dirty as it was, so a note marked for
			// deletion and then restored is still written in onPause, with action ADD.
			annotation.action = "ADD";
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

		View layout = inflater.inflate(LayoutIds.frg_local_content_notes, container, false);
		listView = (ListView) layout.findViewById(ViewIds.lstNotes);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);

		// Loaded once per view creation and shared with the adapter, so changes made to Annotation
		// objects show after notifyDataSetChanged.
		notes = new AnnotationDao().getNotes(LocalContentDetailActivity.getCurrentProduct().getProductId());
		adapter = new AnnotationAdapter(getActivity(), notes, this);
		listView.setAdapter(adapter);

		TextView empty = (TextView) layout.findViewById(ViewIds.txtEmpty);
		listView.setEmptyView(empty);
		ArabicText.fixViewTree(empty, "IRANYekanMobileMedium.ttf");

		return layout;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Annotation annotation = (Annotation) notes.get(position);
		// Tapping a row marked for deletion restores it, keeping dirty set, instead of navigating.
		if ("DELETE".equals(annotation.action)) {
			annotation.action = "ADD";
			adapter.notifyDataSetChanged();
		} else {
			openNote(position);
		}
	}

	@Override
	public void onPause() {
		// notes is null when onCreateView returned early; the sync and result happen only if at
		// least one note was saved.
		if (notes != null) {
			boolean dirty = false;
			AnnotationDao dao = new AnnotationDao();
			for (Iterator i = notes.iterator(); i.hasNext();) {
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
