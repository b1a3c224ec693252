/*
 * Base for screens that sit inside a side drawer menu and keep the drawer's avatar, credit text
 * and logout button in step with the user session. setContentView inflates the drawer layout,
 * places the subclass layout in its main container, puts the menu on the right or left according
 * to the right-to-left preference, and records the menu view that every open and close call uses.
 * onCreate subscribes one listener to EventBus2 for events 0 to 3, and onDestroy removes it; the
 * handler sends each event to the avatar, credit or login-state refresh. The menu key, the back
 * key, back presses and clicks close or open the drawer before any other handling. drawerLayout
 * stays null until setContentView runs, and the key, back and click handlers check for that.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.api.ApiCallback;
import app.api.UserService;
import events.DataListener;
import events.EventBus2;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.CreditInfo;
import app.util.ArabicText;
import app.util.UserSession;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.ui.AvatarTransform;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DrawerActivity extends AvaaActivity {

    /**
     * Stored in a field so that subscribe and unsubscribe receive the same object.
     */
    DataListener eventListener = this::handleEvent;
    private DrawerLayout drawerLayout;
    private View drawerMenu;

    /*
    Handle events occurred on other parts of app.
    */
    private boolean handleEvent(int event, Object data) {
        // Event 2 refreshes the avatar and event 3 the credit. Events 0 and 1 run
        // updateLoginState, which also refreshes both of those. Every event is reported as
        // handled.
        if (event == 2) {
            updateAvatar();
        }
        if (event == 3) {
            updateCredit();
        } else if (event == 0 || event == 1) {
            updateLoginState();
        }
        return true;
    }

    /*
    Update credit info.
     */
    private void updateCredit() {
        View userCreditContainer = findViewById(ViewIds.lytCredit);
        TextView userCredit = (TextView) findViewById(ViewIds.txtUserCredit);
        // Layouts without the credit views skip the credit update entirely.
        if (userCreditContainer == null || userCredit == null) {
            return;
        }

        if (UserSession.isLoggedOut()) {
            userCreditContainer.setVisibility(View.GONE);
        } else {
            // The callback reads the "credit" array under "data" and skips entries whose final
            // credit is 0. An entry with user id 0 is shown as final credit divided by 10 with the
            // currency label, so 25000 is passed as 2500.0. Other entries use their own title, and
            // entries are joined by newlines. If every entry is zero, zero-price text is shown. If
            // there is no "credit" key, the container's visibility is left as it was.
            ApiCallback creditCallback = new ApiCallback() {
                @Override
                public void onError(int statusCode, String errorMessage) {
                    PlayerApp.logInfo("AVA_ACTIVITY", errorMessage);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        if (data.has("credit")) {
                            userCreditContainer.setVisibility(View.VISIBLE);
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < data.getJSONArray("credit").length(); i++) {
                                CreditInfo cr = CreditInfo.parse(data.getJSONArray("credit").getJSONObject(i));
                                if (cr.getFinalCredit() == 0) {
                                    continue;
                                }
                                if (sb.length() > 0) {
                                    sb.append("\n");
                                }
                                if (cr.getUserId() == 0) {
                                    sb.append(ArabicText.formatGroupedNumber(cr.getFinalCredit() / 10.0,
                                            getString(StringResourceIds.payment_lbl_currency)));
                                } else {
                                    sb.append(ArabicText.formatGroupedNumber(cr.getFinalCredit(), cr.getTitle()));
                                }
                            }
                            if (sb.length() == 0) {
                                userCredit.setText(ArabicText.getZeroPrice());
                            } else {
                                userCredit.setText(sb.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            UserService.getUserCredit(null, creditCallback);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed and the back press is consumed. Otherwise any progress dialog
        // is dismissed before the default back handling.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(drawerMenu)) {
                drawerLayout.closeDrawer(drawerMenu);
            } else {
                PlayerApp.dismissProgressDialog(this);
                super.onBackPressed();
            }
        } else {
            PlayerApp.dismissProgressDialog(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (drawerLayout != null) {
            // The menu button opens a closed drawer. Any click on a view whose id is found inside
            // the drawer closes an open drawer. The avatar and basket actions below still run, and
            // the base class handles the click last.
            if (view.getId() == ViewIds.btnMenu && !drawerLayout.isDrawerOpen(drawerMenu)) {
                drawerLayout.openDrawer(drawerMenu);
            } else if (drawerLayout.isDrawerOpen(drawerMenu) && drawerLayout.findViewById(view.getId()) != null) {
                drawerLayout.closeDrawer(drawerMenu);
            }
        }

        if (view.getId() == ViewIds.imgAvatar) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (view.getId() == ViewIds.btnBasket) {
            Intent intent;
            // Logged-out users are sent to the login screen, with description and button texts,
            // instead of to the basket.
            if (UserSession.isLoggedOut()) {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("description", getString(StringResourceIds.player_msg_login_description));
                intent.putExtra("submitText", getString(StringResourceIds.player_lbl_login_button));
            } else {
                intent = new Intent(this, BasketActivity.class);
            }
            startActivity(intent);
        }
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.getInstance().subscribe(eventListener,
                0,
                1,
                2,
                3);
    }

    @Override
    protected void onDestroy() {
        EventBus2.getInstance().unsubscribe(eventListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer and is consumed. The back key is consumed only when it
        // closes an open drawer. Everything else goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(drawerMenu)) {
                    drawerLayout.closeDrawer(drawerMenu);
                } else {
                    drawerLayout.openDrawer(drawerMenu);
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerMenu)) {
                drawerLayout.closeDrawer(drawerMenu);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Does not call super, so the default restoring of view state from the bundle does not run for
     * these screens.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutId) {
        // Inflated with no parent because it becomes the whole content view. If inflation returns
        // null, nothing is set as content.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(LayoutIds.act_home_menu, null);
        if (drawerLayout == null) {
            return;
        }
        // Only the locked value is passed here; setDrawerLockMode turns it into mode 1 (locked
        // closed) or mode 0 (unlocked).
        setDrawerLockMode(true);
        FrameLayout mContentContainer = (FrameLayout) drawerLayout.findViewById(ViewIds.lytMainContainer);
        // Assigns drawerMenu as a side effect; isDrawerOpen, openDrawer and closeDrawer all rely
        // on it.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) (drawerMenu = drawerLayout.findViewById(ViewIds.lytMenu)).getLayoutParams();
        int drawerGravity = AppPreferences.getInstance().isRightToLeft() ? Gravity.RIGHT : Gravity.LEFT;
        params.gravity = drawerGravity;
        // Attaches the subclass layout inside the drawer's main container rather than replacing
        // the drawer.
        getLayoutInflater().inflate(layoutId, mContentContainer, true);
        super.setContentView(drawerLayout);
    }

    /**
     * Update layout status according to user's login state.
     */
    public void updateLoginState() {
        View btnLogout = findViewById(ViewIds.btnLogout);
        if (btnLogout != null) {
            // The logout button shows only while a user is logged in.
            btnLogout.setVisibility(UserSession.isLoggedOut() ? View.GONE : View.VISIBLE);
        }
        updateAvatar();
        updateCredit();
    }

    public void setDrawerLockMode(boolean locked) {
        drawerLayout.setDrawerLockMode(locked ? 1 : 0, AppPreferences.getInstance().isRightToLeft() ? Gravity.LEFT : Gravity.RIGHT);
    }

    /*
    Update avatar image.
     */
    public void updateAvatar() {
        final ImageView avatar = (ImageView) findViewById(ViewIds.imgAvatar);

        if (avatar != null) {
            // The same vector placeholder is shown when logged out, while the image loads, and
            // when loading fails.
            final VectorDrawableCompat placeHolderImage = VectorDrawableCompat.create(getResources(), DrawableIds.ic_avatar_unknown, getTheme());

            if (UserSession.isLoggedOut()) {
                avatar.setImageDrawable(placeHolderImage);
            } else {
                // The request uses the application context, so it is not tied to this activity's
                // lifecycle.
                BitmapRequestBuilder<String, Bitmap> requestBuilder =
                        Glide.with(PlayerApp.getAppContext())
                                .load(UserSession.getLogoLink())
                                .asBitmap()
                                .placeholder(placeHolderImage)
                                .error(placeHolderImage)
                                .transform(new AvatarTransform(this));
                // The avatar update date serves as the cache signature, so a changed date makes
                // Glide fetch the image again instead of reusing the cached bitmap. No signature
                // is set when the date is null or empty.
                if (UserSession.getAvatarUpdateDate() != null && !UserSession.getAvatarUpdateDate().isEmpty()) {
                    requestBuilder.signature(new StringSignature(UserSession.getAvatarUpdateDate()));
                }
                requestBuilder.into(avatar);

            }
        }
    }
}
