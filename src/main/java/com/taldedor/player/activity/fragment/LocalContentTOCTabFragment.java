/*
 * Builds a two-level table of contents from the book's page labels and navigates to the page and
 * heading of the tapped entry. onCreateView groups each level-1 label with the labels after it
 * into a map handed to TocAdapter. onGroupClick and onChildClick read entries back from that
 * adapter, so the adapter field must be set before either runs. Navigation either returns the
 * target to a caller started with isDialog or opens the book.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldedor.player.activity.LocalContentDetailActivity;

import adapter.TocAdapter;
import app.book.NamedEntry;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ArabicText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocalContentTOCTabFragment extends Fragment implements OnChildClickListener,
		OnGroupClickListener {

	private TocAdapter adapter;

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView, android.view.View, int, int, long)
	 */
	@Override
	public boolean onChildClick(ExpandableListView listView, View view, int groupPosition,
			int childPosition, long id) {
		NamedEntry entry = adapter.getChild(groupPosition, childPosition);
		Intent intent = new Intent();
		// pageIndex is the entry's page minus one, so page 1 becomes index 0.
		intent.putExtra("pageIndex", entry.page - 1);
		intent.putExtra("headingNumber", entry.headingNumber);
		if (getActivity().getIntent().getBooleanExtra("isDialog", false)) {
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			intent.putExtra("bookType", LocalContentDetailActivity.getReader().getBookType());
			LocalContentDetailActivity.getCurrentProduct().openBookWithIntent(getActivity(), intent);
		}
		return true;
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

		View layout = inflater.inflate(LayoutIds.frg_local_content_toc, container, false);

		List toc = LocalContentDetailActivity.getReader().getBook().getHeader().pageLabels;

		List headings = new ArrayList();
		HashMap subHeadings = new HashMap();

		// subs collects the labels following the latest level-1 heading. For labels A, b, c, D
		// with levels 1, 2, 3, 1 the result is headings [A, D] and map {A: [b, c]}; D has no
		// children and gets no map entry. Labels before the first level-1 heading are dropped,
		// because no heading exists yet to key them.
		List subs = null;
		for (Iterator i = toc.iterator(); i.hasNext();) {
			NamedEntry entry = (NamedEntry) i.next();
			if (entry.level == 1) {
				if (subs != null && subs.size() > 0 && headings.size() > 0) {
					subHeadings.put((NamedEntry) headings.get(headings.size() - 1), subs);
				}

				headings.add(entry);
				subs = new ArrayList();
				continue;
			}

			if (subs == null) {
				subs = new ArrayList();
			}

			subs.add(entry);
		}

		// Stores the children of the last heading, which no later level-1 label would flush.
		if (subs != null && subs.size() > 0 && headings.size() > 0) {
			subHeadings.put((NamedEntry) headings.get(headings.size() - 1), subs);
		}

		ExpandableListView listView = (ExpandableListView) layout.findViewById(ViewIds.lstToc);
		// Removes the default expand arrow from group rows.
		listView.setGroupIndicator(null);

		adapter = new TocAdapter(getActivity(), headings, subHeadings);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);

		TextView emptyView = (TextView) layout.findViewById(ViewIds.txtEmpty);
		listView.setEmptyView(emptyView);
		ArabicText.fixViewTree(emptyView, "IRANYekanMobileMedium.ttf");

		return layout;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnGroupClickListener#onGroupClick(android.widget.ExpandableListView, android.view.View, int, long)
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		NamedEntry entry = adapter.getGroup(groupPosition);
		// Every group is level 1 by construction, so this only checks for children; returning
		// false lets the list expand or collapse the group, while a childless heading navigates.
		if (entry.level == 1 && adapter.getChildrenCount(groupPosition) > 0) {
			return false;
		}

		Intent intent = new Intent();
		intent.putExtra("pageIndex", entry.page - 1);
		intent.putExtra("headingNumber", entry.headingNumber);
		if (getActivity().getIntent().getBooleanExtra("isDialog", false)) {
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			intent.putExtra("bookType", LocalContentDetailActivity.getReader().getBookType());
			LocalContentDetailActivity.getCurrentProduct().openBookWithIntent(getActivity(), intent);
		}
		return true;
	}

}
