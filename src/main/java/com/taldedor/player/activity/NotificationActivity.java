/*
 * Shows the notification screen. Each creation cancels the new-messages system notification. On a
 * fresh start it puts a list fragment in the container and, when the launching intent carries an
 * "open_notification" id, stacks a content fragment for that id on top. Both fragments go on the
 * back stack, so back pops the content fragment first. Once one entry or fewer remains, back
 * closes the activity; if the intent marked the launch as coming from a notification, it first
 * starts the parent activity with the top cleared.
 */
package com.taldedor.player.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.notify.NotificationId;

import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.taldedor.player.activity.fragment.NotificationContentFragment;
import com.taldedor.player.activity.fragment.NotificationListFragment;

public class NotificationActivity extends AvaaActivity {

    /**
     * Set from the "isFromNotification" extra at the end of onCreate and false when that extra is
     * absent. onBackPressed uses it to decide whether to reopen the parent before finishing.
     */
    Boolean fromNotification = false;

    @Override
    public void onBackPressed() {
        // The list fragment is itself a back stack entry, so a count of 1 means only the list is
        // showing. Popping it would leave an empty container, so the activity closes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            if (fromNotification) {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    // CLEAR_TOP brings an instance of the parent already in the task forward and
                    // closes the activities above it.
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                }
                finish();
            } else
                finish();
        } else
            getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.act_notifications);

        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNM.cancel(NotificationId.NEW_MESSAGES.getId());

        FragmentManager fmanager = getSupportFragmentManager();
        Fragment fragment = new NotificationListFragment();
        FragmentTransaction ftransaction = fmanager.beginTransaction();

        // Only on a fresh start, because after recreation the fragment manager restores fragments
        // and back stack itself. Adding again would stack a second list.
        if (savedInstanceState == null) {
            // Add the notification list to the fragment container.
            ftransaction.add(ViewIds.lytFragmentContainer, fragment);

            // Add this transaction to the back stack, so the user can navigate
            // back.
            ftransaction.addToBackStack(null);

            // Commit the transaction.
            ftransaction.commit();
        }

        Intent i = getIntent();
        // Example: open_notification=7 gives two back stack entries, the list and then content for
        // id 7, so one back press returns to the list.
        if (savedInstanceState == null && i != null && i.hasExtra("open_notification")) {
            int notificationId = i.getIntExtra("open_notification", 0);

            fragment = new NotificationContentFragment();
            Bundle args = new Bundle();
            args.putInt("notification_id", notificationId);
            fragment.setArguments(args);

            ftransaction = fmanager.beginTransaction();
            // Enter, exit, pop-enter and pop-exit in that order, so the second pair plays when
            // this entry is popped.
            ftransaction.setCustomAnimations(AnimationIds.slide_in_left,
                    AnimationIds.slide_out_right, AnimationIds.slide_in_right, AnimationIds.slide_out_left);

            // Replace whatever may be in the fragment_container view.
            ftransaction.replace(ViewIds.lytFragmentContainer, fragment);

            // Add this transaction to the back stack, so the user can navigate
            // back.
            ftransaction.addToBackStack(null);

            // Commit the transaction.
            ftransaction.commit();
        }
        // Read on every creation, recreation included, so the flag follows the current intent.
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);
    }
}
