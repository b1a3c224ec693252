/*
 * Shows reviews of the current product in a paged list, fetching pages from ContentApi.getReviews
 * as the user scrolls to the bottom. loadComments drives each request: the page counter and the
 * endReached and canLoadMore flags decide whether another request may start. The success callback
 * appends parsed reviews to the shared comments list, and updateAdapter then creates or refreshes
 * the adapter. The loading image is shown and hidden through a Startable handed to the API call.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.utils.ui.NestedListView;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.model.parse.JsonParser;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.Startable;
import adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * نمایش نظرات محصول
 */
public class LocalContentCommentFragment extends Fragment {

	private List comments = new ArrayList();
	private NestedListView commentList;
	CommentAdapter adapter;
	private ImageView loadingImage;
	private Activity activity;
	protected boolean endReached = false;
	/**
	 * False while a request is in flight, so repeated scroll events don't start duplicate
	 * requests; set back to true on success or error.
	 */
	protected boolean canLoadMore = true;
	protected int page;
	private TextView emptyView;

	/**
	 * The cast requires the loading image's background to be an AnimationDrawable; stop only hides
	 * the view.
	 */
	private Startable createLoadingCallback() {
		return new Startable() {

			@Override
			public void start() {
				loadingImage.setVisibility(View.VISIBLE);
				final AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage
						.getBackground();
				frameAnimation.start();
			}

			@Override
			public void stop() {
				loadingImage.setVisibility(View.GONE);
			}

		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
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

		final View layout = inflater.inflate(LayoutIds.frg_local_content_comment, container, false);

		emptyView = (TextView) layout.findViewById(ViewIds.txtEmpty);
		commentList = (NestedListView) layout.findViewById(ViewIds.lstComments);
		commentList.setEmptyView(emptyView);
		adapter = null;

		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads more only when the last row is visible and the total count is a multiple
				// of 5: with 20 rows, first visible 15 and 5 visible, 15 + 5 >= 20 and 20 % 5 ==
				// 0, so a request starts; with 23 rows it does not.
				boolean loadMore = visibleItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount
						&& totalItemCount % 5 == 0;
				if (loadMore && !endReached && canLoadMore) {
					loadComments(false);
				}
			}
		});

		loadingImage = (ImageView) layout.findViewById(ViewIds.imgPageLoading);

		ArabicText.fixViewTree(emptyView, "IRANYekanMobileMedium.ttf");
		loadComments(true);
		return layout;
	}

	public void clearComments() {
		comments.clear();
	}

	/**
	 * The adapter is built once, on the first non-empty batch, and wraps the comments list itself,
	 * so later batches only need notifyDataSetChanged; an empty list shows the empty view instead.
	 */
	protected void updateAdapter() {
		if (comments != null && comments.size() > 0) {
			if (adapter == null) {
				emptyView.setVisibility(View.GONE);
				adapter = new CommentAdapter(activity,
						LayoutIds.row_content_comment, comments,
						"comment",LocalContentDetailActivity.commentSource);

				commentList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	protected void loadComments(boolean init) {
		if (init) {
			// An initial load resets paging to page 0 and empties the list, which also allows
			// loading again after the end was reached.
			endReached = false;
			page = 0;
			clearComments();
		}
		canLoadMore = false;
		ContentApi.getReviews(createLoadingCallback(),
				LocalContentDetailActivity.getCurrentProduct().getContentId(), page, 20, new ApiCallback() {

					@Override
					public void onError(int code, String errorMessage) {
						PlayerApp.showShortToast(errorMessage);
						canLoadMore = true;
					}

					@Override
					public void onSuccess(JSONObject response) {
						// The page advances before parsing, so a JSON error still moves on to the
						// next page.
						page++;
						canLoadMore = true;
						try {
							JSONObject data = response.getJSONObject("data");
							JSONArray items = data.getJSONArray("reviews");
							if (items.length() == 0) {
								// An empty page stops further scroll-driven loads until an initial
								// load resets the flag.
								endReached = true;
							} else {
								List newComments = JsonParser.parseReviews(items);
								comments.addAll(newComments);
								updateAdapter();
							}
						} catch (JSONException e) {
							PlayerApp.logError("CONTENT_COMMENT_FRAGMENT",
									e.getMessage(), e.fillInStackTrace());
						}
					}
				});

	}

}
