/*
 * Lists the notifications stored by NotificationDao and keeps them in step with the server. Each
 * reload loads the due messages and marks the unread ones as read. The popup menu switches between
 * unread and due messages, and the update button fetches messages from the server using the saved
 * last id. A tap opens NotificationContentFragment on the back stack, and a long press offers
 * delete. These paths share the notifications list and the adapter: ListView positions index
 * straight into notifications, and showList sets both from the same list.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.widget.BandPopupMenu;

import adapter.NotificationAdapter;

import events.BadgeManager;

import app.api.ApiCallback;
import app.api.UserService;
import app.dao.NotificationDao;
import app.model.parse.UserParser;
import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.Notice;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.Startable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView emptyView;
    private ListView listView;
    /**
     * Raw list of Notice objects, the same list last passed to the adapter, so ListView positions
     * index into it.
     */
    private ArrayList notifications;
    private NotificationAdapter adapter;
    private ImageView loadingView;
    private ImageView updateButton;
    private ImageView backButton;
    /**
     * Filter state: true while the next toggle switches to unread messages. Only toggleFilter
     * flips it; reloadNotifications shows due messages without changing it.
     */
    private boolean defaultView = true;

    private void showPopupMenu(View view) {
        BandPopupMenu _menu = new BandPopupMenu(view);
        View _menuRoot = _menu.inflateContent(LayoutIds.qa_menu_basket);
        TextView _menuItem = _menuRoot.findViewById(ViewIds.txtEnterCode);
        // The menu item names the view that the next tap switches to.
        if (defaultView) {
            _menuItem.setText(getResources().getString(StringResourceIds.notification_unread));
        } else {
            _menuItem.setText(getString(StringResourceIds.notification_all));
        }
        _menu.setClickableIds(ViewIds.txtEnterCode);
        _menu.setOnItemClickListener((view12) -> onFilterClicked(view12));
        _menu.showAsDropDown(DisplayUtils.dpToPx(-13), 0);
    }

    private void onListShown() {

    }

    private void syncWithServer() {
        // The Startable shows the loading animation while the request runs, and the saved last id
        // is sent with the request.
        UserService.getNotifications(createStartable(),
                AppPreferences.getInstance().getNotificationLastId(), new ApiCallback() {
                    @Override
                    public void onError(final int errorCode, final String message) {
                        PlayerApp.showShortToast(message);
                        // On failure the local list is still reloaded, so stored messages stay
                        // visible.
                        reloadNotifications();
                    }

                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        try {
                            ArrayList<Notice> _messages = UserParser.parseUserListJson(jsonObject.getString("data"));
                            NotificationDao _dao = new NotificationDao();
                            // Store the received messages and remember the highest id
                            int _lastId = Integer.MIN_VALUE;
                            for (Notice notice : _messages) {
                                if (_lastId < notice.getMessageId()) {
                                    _lastId = notice.getMessageId();
                                }
                                _dao.saveMessage(notice);
                            }
                            if (_lastId > Integer.MIN_VALUE) {
                                AppPreferences.getInstance().setNotificationLastId(_lastId);
                                BadgeManager.getInstance().refresh(0);
                            }
                            reloadNotifications();
                        } catch (JSONException e) {
                            // A parse failure is only logged: nothing is saved and the list is not
                            // reloaded.
                            PlayerApp.logInfo("NOTIFICATION_LIST_FRAGMENT", e.getMessage());
                        }
                    }
                });

    }

    private void showList(ArrayList notifications_) {
        // A new adapter is built on each call, so the adapter and the notifications field always
        // point at the same list.
        adapter = new NotificationAdapter(activity, notifications_);
        listView.setAdapter(adapter);
        listView.invalidateViews();
        onListShown();
    }

    private void initViews() {
        listView = rootView.findViewById(ViewIds.lstNotification);
        emptyView = rootView.findViewById(ViewIds.txtEmpty);
        loadingView = rootView.findViewById(ViewIds.imgLoading);
        updateButton = rootView.findViewById(ViewIds.btnUpdate);
        backButton = rootView.findViewById(ViewIds.btnBack);
        ImageView popupBtn = rootView.findViewById(ViewIds.btnPopup);
        TextView titleView = rootView.findViewById(ViewIds.txtActionBar);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setCacheColorHint(0);
        // ListView shows emptyView itself whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        updateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        if (AppPreferences.getInstance().isRightToLeft()) {
            backButton.setRotation(180);
        }

        popupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showPopupMenu(view);
            }
        });

        ArabicText.fixView(rootView);
    }

    private void toggleFilter() {
        NotificationDao _dao = new NotificationDao();
        // Example: starting with defaultView true, the first toggle shows unread messages and sets
        // it to false; the next toggle shows due messages and sets it back to true.
        if (defaultView) {
            notifications = _dao.getUnreadMessages();
            if (notifications.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            showList(notifications);
            defaultView = false;
        } else {
            notifications = _dao.getDueMessages();
            if (notifications.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            showList(notifications);
            defaultView = true;
        }
    }

    private void reloadNotifications() {
        NotificationDao _dao = new NotificationDao();

        // Always loads due messages, whatever filter is currently selected.
        notifications = _dao.getDueMessages();
        if (notifications.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Every unread message shown is marked read and saved, so opening or refreshing the
            // list clears their unread state.
            for (Notice notice : (ArrayList<Notice>) notifications) {
                if (notice.getReadFlag() == 0) {
                    notice.markRead();
                    _dao.updateMessage(notice);
                }
            }
        }
        showList(notifications);
    }

    private void onFilterClicked(View view) {
        toggleFilter();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (view == updateButton) {
            syncWithServer();
        } else if (view == backButton) {
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        if (viewGroup == null) {
            return null;
        }

        rootView = layoutInflater.inflate(LayoutIds.frg_notification_list, viewGroup, false);

        initViews();
        reloadNotifications();
        return rootView;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // position indexes notifications, which is valid because showList gave the adapter this
        // same list.
        Notice _notice = (Notice) notifications.get(position);
        Fragment _fragment = new NotificationContentFragment();
        Bundle _args = new Bundle();
        _args.putInt("notification_id", _notice.getMessageId());
        _fragment.setArguments(_args);
        FragmentTransaction _fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        _fragmentTransaction.setCustomAnimations(AnimationIds.slide_in_left, AnimationIds.slide_out_right, AnimationIds.slide_in_right,
                AnimationIds.slide_out_left);
        _fragmentTransaction.replace(ViewIds.lytFragmentContainer, _fragment);
        // On back, this fragment's view is created again, and onCreateView reloads the list.
        _fragmentTransaction.addToBackStack(null);
        _fragmentTransaction.commit();
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id) {

        BandPopupMenu popupMenu = new BandPopupMenu(view);
        popupMenu.inflateContent(LayoutIds.qa_download_mgr);
        popupMenu.setClickableIds(ViewIds.btnDelete, ViewIds.txtDelete);
        popupMenu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view.getId() == ViewIds.btnDelete || view.getId() == ViewIds.txtDelete) {
                    // position was captured at the long press, and the item is taken out of the
                    // list before the database delete.
                    Notice _selectedNotification = (Notice) notifications.get(position);
                    notifications.remove(_selectedNotification);
                    NotificationDao _dao = new NotificationDao();
                    // Only a successful delete refreshes; reloadNotifications then replaces the
                    // list and the adapter from the database.
                    if (_dao.deleteMessage(_selectedNotification)) {
                        adapter.notifyDataSetChanged();
                        reloadNotifications();
                    }
                }
            }
        });

        popupMenu.showAsDropDown(5, -5);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Wraps a request in a loading state. start hides the list and the empty text and runs the
     * loading animation, and stop hides the loading view and shows the list again. loadingView's
     * background must be an AnimationDrawable, or start throws ClassCastException.
     */
    public Startable createStartable() {
        return new Startable() {
            @Override
            public void start() {
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                ((AnimationDrawable) loadingView.getBackground()).start();
            }

            @Override
            public void stop() {
                // The empty text is not restored here; the ListView shows it again when the
                // adapter is empty.
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        };
    }
}
