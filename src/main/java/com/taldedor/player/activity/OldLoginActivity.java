/*
 * A login screen. It checks that the mobile and password fields are filled, sends them to the
 * password login service and, when the response's "data" holds a "ticket", stores the session and
 * closes. A hint popup is built in onCreate and takes the back press while it is showing. The
 * register and forgot-password buttons start their own activities. Each resume sends a user who is
 * not logged out to the home activity.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.ui.HintPopup;

import app.api.ApiCallback;
import app.api.UserService;
import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.NetworkUtils;
import app.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class OldLoginActivity extends AvaaActivity implements View.OnClickListener {
	private EditText mobileField;
	private EditText passwordField;
	private Button loginButton;
	private Button registerButton;
	private Button forgotPassButton;
	private HintPopup hintHelper;

	private void initViews() {
		mobileField = (EditText) findViewById(ViewIds.edtUsername);
		passwordField = (EditText) findViewById(ViewIds.edtPassword);
		loginButton = (Button) findViewById(ViewIds.btnLogin);
		registerButton = (Button) findViewById(ViewIds.btnRegister);
		forgotPassButton = (Button) findViewById(ViewIds.btnForgotPass);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgotPassButton.setOnClickListener(this);

		ArabicText.fixActivityWithFont(this, "IRANSansMobile.ttf");
	}

	/**
	 * The callback reads the mobile field when the response arrives, not when the request was
	 * sent. Text edited while the request is pending is what gets saved with the session.
	 */
	private ApiCallback createLoginCallback() {
		return new ApiCallback() {
			@Override
			public void onSuccess(JSONObject msg) {
				try {
					String strData = msg.getString("data");
					// matches("") is true only for an empty string, so an empty "data" value is
					// skipped without parsing.
					if (!strData.matches("")) {
						JSONObject data = new JSONObject(strData);
						// A response without a ticket leaves the screen open with no message. A
						// JSON failure does the same and is only logged.
						if (data.has("ticket")) {
							UserSession.saveLogin(data.getString("user_id"),
									mobileField.getText().toString(),
									data.getString("ticket"), "");
							PlayerApp.showShortToast(msg.getString("msg"));
							finish();
						}
					}
				} catch (JSONException e) {
					PlayerApp.logError("LOGIN_ACTIVITY", e.getMessage(),
							e.fillInStackTrace());
				}
			}

			@Override
			public void onError(int code, String msg) {
				// The connection error is shown in addition to the server message toast, not
				// instead of it.
				if (!NetworkUtils.isNetworkConnected())
					showConnectionError();
				PlayerApp.showShortToast(msg);
			}
		};
	}

	@Override
	public void onBackPressed() {
		// hintHelper is created in onCreate, so it is set before any back press can arrive.
		if (hintHelper.isShowing())
			hintHelper.dismiss();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		String strMobile = mobileField.getText().toString();
		String strPassword = passwordField.getText().toString();

		// Without braces, the nested if/else belongs to the login branch. The blank-mobile check
		// comes before the blank-password check, so at most one dialog shows and no request is
		// sent.
		if (view == loginButton)
			if (strMobile.matches("")) {
				PlayerApp.showConfirmDialog(this, android.R.drawable.ic_dialog_alert, "",
						getString(StringResourceIds.profile_err_mobile_can_not_be_blank));
			} else {
				if (strPassword.matches("")) {
					PlayerApp
							.showConfirmDialog(this,
									android.R.drawable.ic_dialog_alert,
									"",
									getString(StringResourceIds.profile_err_password_can_not_be_blank));
				} else {
					UserService.loginWithPassword(this, strMobile, strPassword,
							createLoginCallback());
				}
			}
		else if (view == forgotPassButton)
			startActivity(new Intent(this, ForgotPasswordActivity.class));
		else if (view == registerButton)
			startActivity(new Intent(this, RegisterActivity.class));

		// Runs after any click, once the dialog, request or new activity has been started.
		PlayerApp.hideKeyboard(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.act_login);

		// Sets the entry transition for this screen; onPause sets the mirrored pair for leaving.
		overridePendingTransition(AnimationIds.slide_in_left, AnimationIds.slide_out_right);

		initViews();

		hintHelper = new HintPopup(this);
		hintHelper
				.setHintInfoMessages(getString(StringResourceIds.profile_hlp_login_layout));
		hintHelper.setShowArrow(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(AnimationIds.slide_in_right, AnimationIds.slide_out_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so any return here while a session exists goes to home.
		// CLEAR_TOP closes the activities above an existing home instance.
		if (!UserSession.isLoggedOut()) {
			Intent intent = new Intent(OldLoginActivity.this,
					HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
