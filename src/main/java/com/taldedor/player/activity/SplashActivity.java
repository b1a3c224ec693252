/*
 * Shows a logo screen, prunes the response cache, and after one second replaces itself with
 * HomeActivity. A click removes the pending delayed launch and posts it to run at once. launchHome
 * checks isFinishing, so only the first run that gets past that check starts HomeActivity; any
 * later run finds the activity finishing and does nothing.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.dao.ResponseCache;
import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ArabicText;

public class SplashActivity extends AvaaActivity implements View.OnClickListener {

    Runnable launchHome = new Runnable() {
        @Override
        public void run() {
            // this is the Runnable, so the lock is held on the Runnable object, not on the
            // activity.
            synchronized (this) {
                if (!isFinishing()) {
                    Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(AnimationIds.fade_in, AnimationIds.fade_out);
                    finish();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Removing the pending callback first keeps only one launch queued.
        getWindow().getDecorView().removeCallbacks(launchHome);
        getWindow().getDecorView().post(launchHome);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, since Android only accepts window
        // features before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_splash);
        findViewById(ViewIds.imgLogosplash).setVisibility(View.VISIBLE);
        new ResponseCache().prune();
        getWindow().getDecorView().postDelayed(launchHome, 1000);
        ArabicText.fixActivity(this);
    }

}
