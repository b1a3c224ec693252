/*
 * Collects the user's mobile number, asks UserService.requestLoginCode for a code on channel 1,
 * and on success starts the SMS Retriever and replaces itself with LoginCodeFragment. The server
 * message, the number, an optional code length and sendByMobile=true are handed over in the
 * arguments. The terms text comes from an HTML string resource whose links are rewired to open
 * TermsDialog, and a separate link switches to LoginFormFragmentEmail. Intent extras "submitText"
 * and "description" override the entry label and show a description line.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

import app.api.ApiCallback;
import app.api.UserService;
import app.dialog.TermsDialog;
import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFormFragment extends Fragment implements ApiCallback, android.view.View.OnClickListener {
	private ColorButtonLayout submitButton;
	private TextView clickLabel;
	private RelativeLayout mainLayout;
	private View rootView;
	private EditText emailEdit;

	private String mobileNumber;
	private TextView termsView, loginByEmailView;
	private Activity activity;
	SpannableStringBuilder termsText;
	Task smsTask;

	public LoginFormFragment() {
	}

	/**
	 * Runs from onViewCreated, after initViews has bound termsView. The spans are collected first
	 * and then replaced one by one.
	 */
	private void setupTerms() {
		Spanned termsSpanned = Html.fromHtml(getActivity().getString(StringResourceIds.term_and_condition), null,
				null);
		termsText = new SpannableStringBuilder(termsSpanned);
		URLSpan[] urls = termsText.getSpans(0, termsSpanned.length(), URLSpan.class);

		for (URLSpan span : urls) {
			replaceUrlSpan(termsText, span);
		}
		termsView.setText(termsText);
	}

	private void initViews() {
		View sendUsernameSection = rootView.findViewById(ViewIds.lytSendUsername);
		TextView mobileLabel = (TextView) rootView.findViewById(ViewIds.txtMobileLabel);
		TextView descriptionText = (TextView) rootView.findViewById(ViewIds.txtDescription);
		TextView enterText = (TextView) rootView.findViewById(ViewIds.txtEnter);
		emailEdit = (EditText) rootView.findViewById(ViewIds.edtEmail);
		submitButton = (ColorButtonLayout) rootView.findViewById(ViewIds.btnSubmit);
		loginByEmailView = (TextView) rootView.findViewById(ViewIds.btnLoginByEmail);
		clickLabel = (TextView) rootView.findViewById(ViewIds.txtClickLbl);
		mainLayout = (RelativeLayout) rootView.findViewById(ViewIds.mainLayout);
		termsView = (TextView) rootView.findViewById(ViewIds.txt_term_of_service);
		// LinkMovementMethod is what lets taps reach the ClickableSpans set in replaceUrlSpan.
		termsView.setMovementMethod(LinkMovementMethod.getInstance());
		submitButton.setOnClickListener(this);
		// Swaps in the email form without animations and keeps this form on the back stack.
		loginByEmailView.setOnClickListener(v -> getActivity().getSupportFragmentManager().beginTransaction()
				.replace(ViewIds.lytContainer, new LoginFormFragmentEmail()).addToBackStack(null).commit());

		Intent i = getActivity().getIntent();
		if (i.hasExtra("submitText"))
			enterText.setText(i.getStringExtra("submitText"));
		if (i.hasExtra("description")) {
			descriptionText.setText(i.getStringExtra("description"));
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setSelected(true);
		}

		emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					submitButton.performClick();
					return true;
				}
				return false;
			}
		});

		ArabicText.fixViewTree(sendUsernameSection, "IRANYekanMobileMedium.ttf");
		ArabicText.fixViewTree(mobileLabel, "IRANYekanMobileMedium.ttf");
		ArabicText.fixViewTree(mobileLabel, "IRANYekanMobileMedium.ttf");
	}

	private void onEmailFocusChanged(View v, boolean hasFocus) {
		if (hasFocus && this.getActivity() != null) {
			((LoginActivity) this.getActivity()).postScrollToTop();
		}
	}

	private void submitMobile() {
		// Get and check mobile number
		mobileNumber = emailEdit.getText().toString();
		// An empty number shows the required-field dialog; a number rejected by
		// StringUtils.isNotNull shows the invalid-field message with the typed value and field
		// name filled in.
		if (mobileNumber.equals("")) {
			PlayerApp.showConfirmDialog(activity, 0, "", getString(StringResourceIds.profile_err_mobile_is_required));
		} else if (!mobileNumber.equals("") && !StringUtils.isNotNull(mobileNumber)) {
			String mobile = getString(StringResourceIds.public_err_field_invalid);
			mobile = StringUtils.formatNamedArrays(mobile, new String[] { "value", "field" },
					new String[] { mobileNumber, getString(StringResourceIds.profile_lbl_mobile) });
			PlayerApp.showConfirmDialog(activity, 0, "", mobile);
		}
		else {
			ApiCallback cb = this;
			UserService.requestLoginCode(activity, mobileNumber, 1, cb);
		}

		// Runs on every path, including validation failures, so the keyboard never covers the
		// dialogs.
		PlayerApp.hideKeyboard(activity);
		ArabicText.fixViewTree(clickLabel, "IRANYekanMobileMedium.ttf");
	}

	private void startSmsRetriever2() {
		// The Play services SMS Retriever delivers a matching incoming SMS to the app by
		// broadcast. The returned Task is kept, but no listener is attached here.
		smsTask = SmsRetriever.getClient(getContext()).startSmsRetriever();
	}

	@Override
	public void onError(int errorCode, String message) {
		PlayerApp.showShortToast(message);
	}

	@Override
	public void onSuccess(JSONObject object) {
		try {
			// If "data" is missing, getJSONObject throws, so neither the retriever nor navigation
			// starts and the error is only logged.
			JSONObject dataJSONObject = object.getJSONObject("data");
			startSmsRetriever2();
			LoginCodeFragment loginCodeFragment;
			loginCodeFragment = new LoginCodeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("msg", object.getString("msg"));
			bundle.putString("mobile_number", mobileNumber);
			// When the server omits code_length, LoginCodeFragment falls back to its default of 4.
			if (dataJSONObject.has("code_length")) {
				bundle.putInt("codeLength", dataJSONObject.getInt("code_length"));
			}
			bundle.putBoolean("sendByMobile", true);
			loginCodeFragment.setArguments(bundle);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			// Enter, exit, pop-enter and pop-exit animations, so going back slides the other way.
			transaction.setCustomAnimations(AnimationIds.slide_in_left, AnimationIds.slide_out_right, AnimationIds.slide_in_right,
					AnimationIds.slide_out_left);
			transaction.replace(ViewIds.lytContainer, loginCodeFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		} catch (JSONException e) {
			PlayerApp.logError("LOGIN_FORM_FRAGMENT", e.getMessage(), e.fillInStackTrace());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton)
			submitMobile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null)
			return null;

		this.rootView = inflater.inflate(LayoutIds.frg_login_form, container, false);
		initViews();
		emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            LoginFormFragment.this.onEmailFocusChanged(v, hasFocus);
        });
		ArabicText.fixView(rootView);
		ArabicText.fixViewTree(clickLabel, "IRANYekanMobileMedium.ttf");
		return this.rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setupTerms();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * The new span reuses the old span's range and flags, so only the click behaviour changes.
	 * Removing the URLSpan stops the default link handling.
	 */
	protected void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			public void onClick(View view) {
				// The link's URL names the terms type to show
				String type = span.getURL();
				// The link URL must equal a TermsDialog.TermsType constant name; otherwise
				// Enum.valueOf throws IllegalArgumentException.
				new TermsDialog(activity, TermsDialog.TermsType.valueOf(type)).show();
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}
}
