/*
 * Contact form that loads the subject list, fills the spinner with subject names, and on submit
 * validates the form, maps the chosen name back to its id and sends the message with this activity
 * as the callback. The name, email and mobile fields are revealed only to logged-out users, who
 * must give an email or a mobile. One loading indicator hides the submit button during both
 * requests. A refresh button retries the subject load once the network is back.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.UserService;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.NetworkUtils;
import app.util.Startable;
import app.util.UserSession;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AvaaActivity implements ApiCallback
{
	private Spinner subjectSpinner;
	private EditText nameField;
	private EditText emailField;
	private EditText mobileField;
	private EditText contentField;
	private ColorButtonLayout submitButton;
	private ImageView loadingImage;
	/**
	 * Subjects as returned by the server, each with a name and an id. It stays null until the
	 * first load succeeds, which the submit and refresh handlers check.
	 */
	private JSONArray subjects;
	private LinearLayout connectionLayout;
	private ColorButtonLayout refreshButton;

	private void bindViews()
	{
		TextView title = findViewById(ViewIds.txtTitle);
		TextView txtAppdetails = findViewById(ViewIds.txtAppdetails);
		subjectSpinner = findViewById(ViewIds.spSubject);
		nameField = findViewById(ViewIds.edtName);
		emailField = findViewById(ViewIds.edtEmail);
		connectionLayout = findViewById(ViewIds.lytConnection);
		refreshButton = findViewById(ViewIds.btnRefresh);
		mobileField = findViewById(ViewIds.edtMobile);
		contentField = findViewById(ViewIds.edtContent);
		submitButton = findViewById(ViewIds.btnSubmit);
		loadingImage = findViewById(ViewIds.imgLoading);

		submitButton.setOnClickListener(this);

		// Logged-out users must identify themselves, so the contact fields are revealed only for
		// them.
		if(UserSession.isLoggedOut())
		{
			nameField.setVisibility(View.VISIBLE);
			emailField.setVisibility(View.VISIBLE);
			mobileField.setVisibility(View.VISIBLE);
		}

		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String appDetails = "";
			// Shows the app name, the version label and the installed versionName.
			appDetails = (getString(StringResourceIds.public_app_name) + " " + getString(StringResourceIds.version) + " " + pInfo.versionName);
			if(!StringUtils.isEmpty(""))
				appDetails = appDetails + "\n" + StringUtils.formatResourcePairs(StringResourceIds.market_referer_label, "");
			txtAppdetails.setText(appDetails);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		ArabicText.fixViewTree(title, "IRANYekanMobileMedium.ttf");
		ArabicText.fixViewTree(subjectSpinner, "IRANYekanMobileMedium.ttf");
	}

	private void populateSubjects()
	{
		List<String> spinnerList = new ArrayList<>();
		try
		{
			// Entries follow the array order. A JSONException on any entry leaves the spinner
			// without an adapter.
			for(int i = 0; i < subjects.length(); i++)
			{
				spinnerList.add(subjects.getJSONObject(i).getString("name"));
			}

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerList);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			subjectSpinner.setAdapter(spinnerAdapter);

			ArabicText.getRtlString(android.R.layout.simple_spinner_item);
			ArabicText.getRtlString(android.R.layout.simple_spinner_dropdown_item);
		}
		catch(JSONException e)
		{
			PlayerApp.logError("CONTACT_US_ACTIVITY", e.getMessage(), e.fillInStackTrace());
		}
	}

	private Startable createLoadingCallback()
	{
		// Used for both the subject load and the send. Hiding the submit button while a request
		// runs keeps it from being pressed again.
		return new Startable()
		{
			@Override
			public void start()
			{
				loadingImage.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.GONE);
				((AnimationDrawable) loadingImage.getBackground()).start();
			}
			@Override
			public void stop()
			{
				loadingImage.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
			}
		};
	}

	@Override
	public void onError(int statusCode, String responseText)
	{
		// Error from the send: the connection panel appears only when the device is offline, and
		// status 401 opens the login screen after the toast.
		if(!NetworkUtils.isNetworkConnected())
			connectionLayout.setVisibility(View.VISIBLE);
		PlayerApp.showShortToast(responseText);
		if(statusCode == 401)
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onSuccess(JSONObject response)
	{
		try {
			// Shows the server's msg text, and the activity finishes once the dialog is dismissed.
			// If msg is missing, the error is only logged and the form stays open.
			PlayerApp.showConfirmDialog(
					this,
					android.R.drawable.ic_dialog_alert,
					getString(StringResourceIds.public_lbl_contact_us),
					response.getString("msg")
			).setOnDismissListener(
					new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialogInterface)
						{
							finish();
						}
					}
			);
		} catch(JSONException e) {
			PlayerApp.logError("CONTACT_US_ACTIVITY", e.getMessage(), e.fillInStackTrace());
		}
	}

	@Override
	public void onClick(View view)
	{
		// The base class handles back and home first; only the submit button is handled here.
		super.onClick(view);
		if (view == submitButton) {
			// Subjects that are not loaded yet count as a missing subject.
			if (subjects == null || subjectSpinner == null) {
				PlayerApp.showConfirmDialog(this, android.R.drawable.ic_dialog_alert, "", StringUtils.formatNamed(getString(StringResourceIds.public_err_field_required), "field", getString(StringResourceIds.public_lbl_subject)));
				return;
			}

			try
			{
				String subject = "";
				String description = contentField.getText().toString();
				String name = nameField.getText().toString();
				String email = emailField.getText().toString();
				String mobile = mobileField.getText().toString();
				// Validation runs in order. For logged-out users it needs an email or a mobile,
				// then a valid email if one was typed, then the mobile check. For everyone the
				// description must not be empty. The first rule that fails shows its dialog and
				// stops the send.
				if(UserSession.isLoggedOut() && (email.equals("") && mobile.equals("")))
				{
					PlayerApp.showConfirmDialog(this, 0, "", getString(StringResourceIds.profile_err_email_or_mobile_is_required));
					return;
				}
				else if (UserSession.isLoggedOut() && !email.equals("") && !StringUtils.isValidEmail(email)) {
					PlayerApp.showConfirmDialog(this, 0, "", StringUtils.formatNamedArrays(getString(StringResourceIds.public_err_field_invalid), new String[] {"value", "field"}, new String[] {email, getString(StringResourceIds.profile_lbl_email)}));
					return;
				}
				else if (UserSession.isLoggedOut() && !mobile.equals("") && !StringUtils.isNotNull(mobile)) {
					PlayerApp.showConfirmDialog(this, 0, "", StringUtils.formatNamed(getString(StringResourceIds.public_err_field_invalid), "value", mobile, "field", getString(StringResourceIds.profile_lbl_mobile)));
					return;
				}
				if(description.equals(""))
				{
					PlayerApp.showConfirmDialog(this, android.R.drawable.ic_dialog_alert, "", StringUtils.formatNamed(getString(StringResourceIds.public_err_field_required), "field", getString(StringResourceIds.product_lbl_review_content)));
					return;
				}

				// The spinner shows only names, so the id is found by comparing names. The first
				// match wins, and with no match subject stays empty.
				String comboText = (String) subjectSpinner.getSelectedItem();
				// look up the id of the selected subject by its name
				for(int i = 0; i < subjects.length(); i++)
				{
					if (comboText.equals(subjects.getJSONObject(i).getString("name")))
					{
						subject = subjects.getJSONObject(i).getString("id");
						break;
					}
				}
				// The result reaches this activity's onSuccess and onError.
				UserService.sendContactMessage(createLoadingCallback(), subject, name, email, mobile, description, this);
			}
			catch(JSONException e)
			{
				PlayerApp.logError("CONTACT_US_ACTIVITY", e.getMessage(), e.fillInStackTrace());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.act_contact_us);
		ArabicText.fixActivity(this);

		if (AppPreferences.getInstance().isRightToLeft()) {
			View btnBack = findViewById(ViewIds.btnBack);
			btnBack.setRotation(180);
		}

		bindViews();

		refreshButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Retries the subject load only when online and no subjects have loaded yet;
					// offline, it keeps the connection panel shown.
					if (!NetworkUtils.isNetworkConnected()) {
						connectionLayout.setVisibility(View.VISIBLE);
					} else {
						connectionLayout.setVisibility(View.GONE);
						if (subjects == null)
							loadSubjects();
					}
				}
		});

		loadSubjects();
		PlayerApp.hideKeyboard(this);
	}

	private void loadSubjects()
	{
		UserService.getContactSubjects(
			createLoadingCallback(),
			new ApiCallback() {
				@Override
				public void onError(int statusCode, String responseText) {
					// The connection panel appears only when offline; other errors just show a
					// toast.
					if (!NetworkUtils.isNetworkConnected()) {
						connectionLayout.setVisibility(View.VISIBLE);
					}
					PlayerApp.showLongToast(responseText);
				}

				@Override
				public void onSuccess(JSONObject response) {
					try
					{
						// The subjects arrive under data, and its text is parsed into a JSONArray
						// before the spinner is filled.
						subjects = new JSONArray(response.getString("data"));
						populateSubjects();
					}
					catch(JSONException e)
					{
						PlayerApp.logError("CONTACT_US_ACTIVITY", e.getMessage(), e.fillInStackTrace());
					}
				}
			}
		);
	}
}
