/*
 * Shows the shop's subject categories as a collapsible tree and opens a product list when a leaf
 * is tapped. Loading starts from onCreateView, pull-to-refresh or the retry button through
 * loadData. When no shop id is saved, loadData first fetches and stores the shop and currency
 * settings, then calls fetchSubjects, which adds "all" entries and hands the result to showTree.
 * loadData starts a request only while the shared ready flag is true, and each response callback
 * sets it back. A badge listener, registered in onAttach and removed in onDetach, keeps the basket
 * count label current.
 */
package com.taldedor.player.activity.fragment;

import events.DataListener;
import events.BadgeManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.widget.ColorButtonLayout;
import com.taldedor.player.widget.SubjectViewHolder;
import com.taldedor.player.widget.TreeView;
import com.taldedor.player.widget.TreeViewManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.util.Startable;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.UserSession;
import app.util.ArabicText;

import app.api.ApiCallback;
import app.api.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleRes;

import org.json.JSONException;
import org.json.JSONObject;

import app.shop.Category;

import app.model.parse.ShopParser;

public class SubjectsFragment extends Fragment {

	private View rootView;
	private NestedScrollView subjectContainer;
	private LinearLayout emptyLayout;
	private LinearLayout connectionLayout;
	private ColorButtonLayout refreshButton;
	private TextView emptyText;
	private TreeViewManager treeView;
	private SmartRefreshLayout refreshLayout;
	private ImageView loadingImage;
	private String query = "";

	/**
	 * Cleared when loadData starts a request and set again in each response callback, so loadData
	 * calls made before that do nothing.
	 */
	private boolean ready = true;
	/**
	 * Top-level Category objects from the last successful fetch, with "all" entries already
	 * inserted; showTree builds the tree from this list.
	 */
	private ArrayList subjects;
	private TextView basketCountView;

	/**
	 * Kept in a field so the same reference registered in onAttach can be removed in onDetach.
	 */
	private DataListener basketListener = this::onBasketEvent;

	/**
	 * Values that are not a Category are ignored. Tapping a branch collapses its expanded
	 * siblings, and tapping a leaf, including an "all" entry, opens that category's list.
	 */
	private void onNodeClick(TreeView node, Object value) {
		if (!(value instanceof Category)) return;
		if (!node.isLeaf()) {
			collapseOthers(node);
		} else
			openShopList((Category) value);
	}

	/**
	 * Handles event 1 from BadgeManager by refreshing the label and returns true to report it
	 * handled; other events return false.
	 */
	private boolean onBasketEvent(int event, Object data) {
		if (event == 1) {
			updateBasketCount();
			return true;
		}
		return false;
	}

	private void onRetryClick(View v) {
		loadData();
	}

	public static Fragment newInstance() {
		return new SubjectsFragment();
	}

	/**
	 * Returns early before onCreateView has bound the label, which is the case when onAttach calls
	 * this. The label starts hidden and is shown only for a logged-in user with a count above
	 * zero; a null count asks UserSession to schedule a refresh and leaves the label hidden.
	 */
	private void updateBasketCount() {
		if (basketCountView == null)
			return;

		basketCountView.setVisibility(View.GONE);
		if (UserSession.isLoggedOut())
			return;

		if (UserSession.getBadgeCount() == null) {
			UserSession.scheduleRefresh();
		} else if (UserSession.getBadgeCount() > 0) {
			basketCountView.setVisibility(View.VISIBLE);
			basketCountView.setText(String.valueOf(UserSession.getBadgeCount()));
			ArabicText.fixView(basketCountView);
		}
	}

	/**
	 * An "all" entry's name equals the public_lbl_all string, so its parentName becomes the title;
	 * e.g. the "all" entry under "Math" opens a list titled "Math" with Math's id.
	 */
	private void openShopList(Category category) {
		final Intent intent = new Intent(getContext(), ShopListActivity.class);
		intent.putExtra("subject_index", category.id);
		intent.putExtra("content_list_title", getString(StringResourceIds.public_lbl_all).equals(category.name) ? category.parentName : category.name);
		startActivity(intent);
	}

	// Building Tree
	private void buildTree(TreeView parent, ArrayList categories) {
		// Recursively mirrors the Category hierarchy into TreeView nodes depth first, keeping list
		// order, so each "all" entry at index 0 becomes its branch's first child.
		for (Object obj : categories) {
			final Category subject = (Category) obj;
			final TreeView childTree = new TreeView(subject);
			if (subject.children != null && subject.children.size() > 0)
				buildTree(childTree, subject.children);
			parent.addChild(childTree);
		}
	}

	/**
	 * Offline, this shows the connection panel and returns without touching ready. Online, it
	 * hides both panels and, if ready is true, fetches the viewer first when the saved shop id is
	 * empty, otherwise goes straight to the subjects.
	 */
	private void loadData() {
		if (!NetworkUtils.isNetworkConnected()) {
			connectionLayout.setVisibility(View.VISIBLE);
			return;
		}
		connectionLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);

		if (ready) {
			ready = false;
			// An empty shop id means none is stored yet; the viewer response supplies it along
			// with the currency name, id and rounding digits.
			if (AppPreferences.getInstance().getShopId().equals("")) {
				ApiRequests.fetchViewer(createProgressCallback(), new ApiCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						ready = true;
						try {
							final JSONObject shopObj = response.getJSONObject("data").getJSONObject("shop");
							final AppPreferences prefs=AppPreferences.getInstance();
							prefs.setShopId(shopObj.getString("id"));
							final JSONObject currencyObj = shopObj.getJSONObject("currency");
							prefs.setCurrency(currencyObj.getString("name"));
							prefs.setCurrencyId(currencyObj.getInt("id"));
							prefs.setCurrencyRoundDigits(currencyObj.getInt("round_digits"));
							// Subjects are requested only after the shop id has been saved; on a
							// JSON error the failure is logged and no subject request is made.
							fetchSubjects();
						} catch (JSONException e) {
							PlayerApp.logError("", e.getMessage(), e.fillInStackTrace());
						}
					}

					@Override
					public void onError(int code, String message) {
						ready = true;
						PlayerApp.showShortToast(message);
					}
				});
			} else
				fetchSubjects();
		}
	}

	private void fetchSubjects() {
		emptyLayout.setVisibility(View.GONE);
		ApiRequests.fetchShopSubjects(createProgressCallback(), new ApiCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					final JSONObject data = response.getJSONObject("data");
					// Only parents that have children gain an "all" entry at index 0; it reuses
					// its parent's id, so picking it lists that whole subject.
					subjects = ShopParser.parseOffers(data.getJSONArray("subjects"));
					if (subjects != null) {
						// Prepend an "all" entry to every category that has children
						for (Object obj : subjects) {
							final Category item = (Category) obj;
							if (item.children != null && item.children.size() > 0) {
								for (Object subObj : item.children) {
									final Category subCategory = (Category) subObj;
									// Only the direct children of top-level items are checked
									// here, so "all" entries are added on the first two levels of
									// the tree.
									if (subCategory.children != null && subCategory.children.size() > 0) {
										final Category allItem = new Category();
										allItem.id = subCategory.id;
										allItem.name = getString(StringResourceIds.public_lbl_all);
										allItem.parentName = subCategory.name;
										subCategory.children.add(0, allItem);
									}
								}
								// Added after the loop over item.children has finished, because
								// inserting it inside that loop would change the list being
								// iterated.
								final Category allItem = new Category();
								allItem.id = item.id;
								allItem.name = getString(StringResourceIds.public_lbl_all);
								allItem.parentName = item.name;
								item.children.add(0, allItem);
							}
						}
					}
					showTree();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Set back even when parsing failed, so a later refresh can retry.
				ready = true;
			}

			@Override
			public void onError(int code, String message) {
				ready = true;
				PlayerApp.showShortToast(message);
			}
		});
	}

	/**
	 * Each request receives this Startable. start shows the loading image and runs its animation,
	 * which requires the image's background to be an AnimationDrawable; stop only hides the image.
	 * Both do nothing before the view is bound.
	 */
	public Startable createProgressCallback() {
		return new Startable() {
			@Override
			public void start() {
				if (loadingImage != null) {
					loadingImage.setVisibility(View.VISIBLE);
					AnimationDrawable anim = (AnimationDrawable) loadingImage.getBackground();
					anim.start();
				}
			}

			@Override
			public void stop() {
				if (loadingImage != null) {
					loadingImage.setVisibility(View.GONE);
				}
			}
		};
	}

	protected void showTree() {
		if (subjects.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			return;
		}
		emptyLayout.setVisibility(View.GONE);
		// The tree and its manager are rebuilt from subjects on every load rather than updated in
		// place.
		TreeView rootNodes = TreeView.root();
		buildTree(rootNodes, subjects);
		treeView = new TreeViewManager(getContext(), rootNodes);
		treeView.setDefaultViewHolder(SubjectViewHolder.class);
		treeView.setDefaultContainerStyle(StyleRes.TreeNodeStyleCustom);
		treeView.setDefaultNodeClickListener((node, value) -> onNodeClick(node, value));
		final ViewGroup view = treeView.getView();
		// Pads the tree by 60 dp above and 70 dp below; with clip-to-padding off, rows scroll
		// through that padding instead of being cut off at its edge.
		view.setPadding(0, DisplayUtils.dpToPx(60), 0, DisplayUtils.dpToPx(70));
		view.setClipToPadding(false);
		// A scroll view holds a single child, so drop the tree of an earlier load
		subjectContainer.removeAllViews();
		subjectContainer.addView(view);
		connectionLayout.setVisibility(View.GONE);
		// Turns pull-to-refresh back on, since onCreateView disables it when the fragment starts
		// offline.
		if (refreshLayout.getVisibility() != View.VISIBLE) {
			refreshLayout.setVisibility(View.VISIBLE);
		}
		refreshLayout.setEnableRefresh(true);
	}

	/**
	 * Requires node to have a parent, which holds for every node that buildTree adds under the
	 * root. Only expanded siblings are collapsed; the tapped node itself is not changed here.
	 */
	public void collapseOthers(TreeView node) {
		final List childrenList = node.getParent().getChildren();
		for (int i = 0; i < childrenList.size(); i++) {
			final TreeView childNode = (TreeView) childrenList.get(i);
			if (childNode != node && childNode.isExpanded())
				treeView.collapseNode(childNode);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The view does not exist yet at this point, so the updateBasketCount call returns at
		// once; onCreateView repeats it once the label is bound.
		BadgeManager.getInstance().addListener(1, basketListener);
		updateBasketCount();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.frg_subjects, container, false);
		subjectContainer = rootView.findViewById(ViewIds.subjectContainer);
		emptyText = rootView.findViewById(ViewIds.txtEmpty);
		emptyLayout = rootView.findViewById(ViewIds.lytEmpty);
		connectionLayout = rootView.findViewById(ViewIds.lytConnection);
		refreshButton = rootView.findViewById(ViewIds.btnRefresh);
		basketCountView = rootView.findViewById(ViewIds.basketItemsCountTextView);

		emptyText.setVisibility(View.GONE);
		refreshLayout = rootView.findViewById(ViewIds.swipe_refresh_layout);
		// finishRefresh closes the pull indicator after 800 ms, whether or not the request has
		// finished.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadData();
				SubjectsFragment.this.refreshLayout.finishRefresh(800);
			}
		});
		refreshButton.setOnClickListener(this::onRetryClick);
		loadingImage = rootView.findViewById(ViewIds.imgPageLoading);
		loadingImage.setVisibility(View.GONE);

		// When the fragment starts offline, the tree area is hidden and pull-to-refresh disabled
		// until showTree succeeds, so only the retry button can start a load.
		if (!NetworkUtils.isNetworkConnected()) {
			connectionLayout.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			refreshLayout.setEnableRefresh(false);
		} else {
			connectionLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			loadData();
		}

		emptyText.setText(this.getContext().getResources().getString(StringResourceIds.public_msg_list_empty));

		updateBasketCount();

		ArabicText.fixView(rootView);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Matches the registration in onAttach, so the listener is not kept after the fragment
		// detaches.
		BadgeManager.getInstance().removeListener(1, basketListener);
	}
}
