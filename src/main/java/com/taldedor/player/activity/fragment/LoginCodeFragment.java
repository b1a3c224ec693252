/*
 * Drives the screen where the user types the login code that was sent by SMS or email, submits it
 * with UserService.activateLogin and completes the login. onCreateView inflates the layout, binds
 * views and starts a static 90-second ProgressTimer in initViews, then readArguments fills in the
 * server message, mobile number, delivery channel and code length passed by the previous screen.
 * Each timer tick updates the resend label, and completion re-enables resend; a successful resend
 * restarts the timer. A code can also arrive through SMSBroadcastReceiver's static listener,
 * registered in onAttach and cleared in onDetach, and reaching the expected length submits
 * automatically. A successful activation saves the session, may show a gift or greeting dialog,
 * and then onLoginFinished opens any pending product and finishes the activity with RESULT_OK.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.ShopContentListTagActivity;
import com.taldedor.player.receivers.SMSBroadcastReceiver;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.api.ApiCallback;
import app.api.UserService;
import app.dao.ProductRepository;
import app.dialog.MessageDialog;
import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.util.ArabicText;
import app.util.ProgressTimer;
import app.util.UserSession;

import sms.SmsListener;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeFragment extends Fragment implements View.OnClickListener, ApiCallback, ProgressTimer.ProgressListener {
	/**
	 * With find(), the greedy ".*" backtracks to the last '#' that is followed by digits, so "a
	 * #12 b #345" yields "345".
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile(".*#(\\d+)");
	private TextView txtBtnReCode, txtProblemForCode, txtClickLabel;
	private String mobileNumber;
	private EditText edtCode;
	private ColorButtonLayout btnSubmit, btnReCode;
	private LinearLayout btnProblemIn;
	private TextView txtServerMsg, txtBtn;
	private long dur;
	private String sReCode;
	/**
	 * Static, so it is shared across instances; each initViews replaces it with a new 90-second
	 * timer, and onDetach and successful navigation reset it.
	 */
	private static ProgressTimer countdownTimer;
	private View rootView;
	private Activity activity;
	private boolean sendByMobile, sendByEmail;
	private int codeLength;
	/**
	 * Writing the extracted code into edtCode fires the TextWatcher, which can auto-submit once
	 * the text reaches codeLength.
	 */
	private SmsListener smsListener = new SmsListener() {
		@Override
		public void onSmsReceived(String message) {
			if (edtCode != null) {
				String code = extractCodeFromText(message);
				edtCode.setText(code);
			}
		}

		@Override
		public void onSmsFailed(String message) {
		}
	};
	/**
	 * Decremented before the check in onError: the first failure (2 to 1) offers a new code on the
	 * same channel, and the second and later failures (0 or below) add the repeat-failure text and
	 * offer problem help instead.
	 */
	private int retriesLeft = 2;
	/**
	 * Once set, onProgress skips its early return and keeps the problem text visible on every
	 * later tick.
	 */
	private boolean problemShown = false;

	public LoginCodeFragment() {
	}

	private void initViews() {
		txtServerMsg = (TextView) rootView.findViewById(ViewIds.txtServerMsg);
		edtCode = (EditText) rootView.findViewById(ViewIds.edtCode);
		btnSubmit = (ColorButtonLayout) rootView.findViewById(ViewIds.btnSubmit);
		btnReCode = (ColorButtonLayout) rootView.findViewById(ViewIds.btnRequestNewCode);
		txtProblemForCode = (TextView) rootView.findViewById(ViewIds.btnProblemIn);
		txtClickLabel = (TextView) rootView.findViewById(ViewIds.txtClickLbl);
		txtBtn = (TextView) rootView.findViewById(ViewIds.txtBtnSubmit);
		txtBtnReCode = (TextView) rootView.findViewById(ViewIds.txtBtnErorCode);
		btnProblemIn = (LinearLayout) rootView.findViewById(ViewIds.lytProblemIn);
		btnProblemIn.setOnClickListener(this);
		btnReCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		edtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					btnSubmit.performClick();
					return true;
				}
				return false;
			}
		});
		edtCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Because && binds tighter than ||, this reads as (length == codeLength and not
				// starting with '#') or length == codeLength + 1. With codeLength 4, "5821"
				// submits, "#582" does not, and "#5821" submits. If codeLength is 0, which happens
				// when there were no arguments, auto-submit is off.
				if (codeLength > 0 && (s.length() == codeLength && '#' != s.charAt(0)|| s.length() == codeLength + 1)) {
					btnSubmit.performClick();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ArabicText.fixViewTree(rootView.findViewById(ViewIds.mainLayout), "IRANYekanMobileMedium.ttf");
		// Ticks once per second into onProgress and calls onComplete after 90 seconds.
		countdownTimer = new ProgressTimer(90*1000, 1000);
		countdownTimer.start();
		countdownTimer.setListener(this);
	}

	/**
	 * The non-prefix branch keeps every digit in the text, so "Code 58-21 sent" gives "5821".
	 * Digits from anywhere in the message are joined together.
	 */
	private String extractCode(String text, boolean withPrefix) {
		if(withPrefix) {
			Matcher m = CODE_PATTERN.matcher(text);
			if(m.find()) {
				return m.group(1);
			} else {
				return "";
			}
		} else {
			return text.replaceAll("[^0-9]", "");
		}
	}

	private String extractCodeFromText(String text) {
		// Expects a space after the first ':' and then exactly codeLength characters. For "Code:
		// 5821 ..." with codeLength 4, this returns "5821". With no ':', indexOf is -1, so the
		// slice starts at index 1. A message shorter than that gives "".
		int start = text.indexOf(":") + 2;
		if (start + codeLength > text.length())
			return "";
		return text.substring(start, start + codeLength);
	}


	/**
	 * Uses channel value 2 with the verify callback, so the server reply decides between opening
	 * RegisterActivationFragment and showing a message.
	 */
	private void requestProblemHelp() {
		UserService.requestLoginCode(activity, mobileNumber, 2, createVerifyCallback());
	}

	/**
	 * On success the resend button is disabled and the shared timer restarts; onComplete enables
	 * the button again when the countdown ends.
	 */
	private ApiCallback createResendCallback() {
		return new ApiCallback() {

			public void onError(int errorCode, String message) {
				PlayerApp.showShortToast(message);
			}

			public void onSuccess(JSONObject response) {
				btnReCode.setEnabled(false);
				countdownTimer.start();
			}
		};
	}

	private void requestCodeByEmail() {
		UserService.requestLoginCode(activity, mobileNumber, 4,  createResendCallback());
	}

	private void requestCodeByMobile() {
		UserService.requestLoginCode(activity, mobileNumber, 1,  createResendCallback());
	}


	/**
	 * When the reply's data object has "code", this fragment is replaced by
	 * RegisterActivationFragment on the back stack, and it receives the message, the raw data
	 * string and the mobile number. Otherwise the message is shown in an alert dialog. A missing
	 * "data" or "msg" throws JSONException, which is only printed.
	 */
	private ApiCallback createVerifyCallback() {
		return new ApiCallback() {

			@Override
			public void onError(int errorCode, String message) {
				PlayerApp.showShortToast(message);
			}

			@Override
			public void onSuccess(JSONObject object) {
				String code = "";
				try {
					JSONObject dataJSON = object.getJSONObject("data");
					String msg = object.getString("msg");
					// For "Your code is 5821" the digits 5821 are wrapped in bold and underline
					// tags before the text is passed on as HTML.
					code = extractCode(msg, false);
					msg = msg.replace(code, "<b><u>" + code + "</u></b>");


					if (dataJSON.has("code")) {
						Fragment registerActivation;
						registerActivation = new RegisterActivationFragment();
						Bundle bundle = new Bundle();
						bundle.putString("msg", msg);
						bundle.putString("data", object.getString("data"));
						bundle.putString("user", mobileNumber);
						registerActivation.setArguments(bundle);
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						transaction.setCustomAnimations(AnimationIds.slide_in_right, AnimationIds.slide_out_left);
						transaction.replace(ViewIds.lytContainer, registerActivation, "register_activation_fragment");
						transaction.addToBackStack(null);
						transaction.commit();
						countdownTimer.reset();
					} else {
						PlayerApp.showConfirmDialog(activity, android.R.drawable.ic_dialog_alert, "", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}


	/**
	 * Must run after initViews because it writes to txtServerMsg. A missing "msg" becomes "".
	 * codeLength defaults to 4 only when a bundle exists; with no bundle it stays 0 and
	 * sendByMobile and sendByEmail stay false.
	 */
	private void readArguments() {
		Bundle b = getArguments();
		if (b != null) {
			String msg = b.getString("msg") == null ? "" : b.getString("msg");
			String code = extractCode(msg, false);
			msg = msg.replace(code, "<b><u>" + code + "</u></b>");
			txtServerMsg.setText(Html.fromHtml(msg));
			mobileNumber = b.getString("mobile_number");
			sendByMobile = b.getBoolean("sendByMobile", false);
			sendByEmail = b.getBoolean("sendByEmail", false);
			codeLength = b.getInt("codeLength", 4);
		}

		// For the email channel the problem-help entry is hidden.
		if(sendByEmail) {
			btnProblemIn.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets result
	 */
	private void onLoginFinished() {
		// If the launching intent carries a productId, its online copy is deleted from the
		// repository and the stored copy is opened. When that copy has a full version and the full
		// record loads, the stored copy is evicted and the full record is opened instead.
		// getLongExtra falls back to 0 if the extra is not a long.
		if (this.getActivity() != null && getActivity().getIntent().hasExtra("productId")) {
			long productId = getActivity().getIntent().getLongExtra("productId", 0);
			ProductRepository productRepository = new ProductRepository();
			BookProduct product = productRepository.getOnlineProductById(productId);
			if (product != null)
				productRepository.deleteProduct(product);
			product = productRepository.getProductById(productId);
			if (product != null) {
				if (product.hasFullVersion()) {
					BookProduct realProduct = productRepository.getProductById(productId, true);
					if (realProduct != null) {
						productRepository.evictProduct(product);
						product = realProduct;
					}
				}
				product.checkStorageAndOpen(getActivity(), PlayerApp.createStartable(getActivity()), null);
			}
		}
		// Stops the shared countdown before the activity finishes so its ticks no longer update
		// this screen.
		countdownTimer.reset();
		// Set result
		Activity current = this.getActivity();
		if (current != null) {
			current.setResult(Activity.RESULT_OK);
			current.finish();
		}

	}

	private void onCodeFocusChanged(View v, boolean hasFocus) {
		// The cast requires the host to be a LoginActivity.
		if (hasFocus && this.getActivity() != null) {
			((LoginActivity) this.getActivity()).postScrollToTop();
		}
	}

	private void onDialogDismiss(MessageDialog dialog, View view) {
		dialog.dismiss();
		this.onLoginFinished();
	}

	/**
	 * Opens the shop list with the fixed id "33" and the dialog's button text as its title, then
	 * completes the login exactly as the close button does.
	 */
	private void onBestSellersClick(MessageDialog d, String title, View v) {
		d.dismiss();
		Intent intent = new Intent(getActivity(), ShopContentListTagActivity.class);
		intent.putExtra("content_list_title", title);
		intent.putExtra("id", "33");
		startActivity(intent);

		// Set result
		this.onLoginFinished();
	}


	private void submitCode(String code) {
		// Strips '#', so "#5821" becomes "5821". An empty result shows the blank-code dialog
		// without any network call. Otherwise the result comes back to this fragment's onSuccess
		// or onError.
		code = code.replace("#", "");
		if (code.equals(""))
			PlayerApp.showConfirmDialog(activity, android.R.drawable.ic_dialog_alert, "", getString(StringResourceIds.profile_err_activation_code_can_not_be_blank));
		else {
			ApiCallback cb = this;
			UserService.activateLogin(activity, code, mobileNumber, UserSession.getFirebaseToken(),
					PlayerApp.getDeviceCode(),
					cb);
		}
	}

	/**
	 * Used when there is no gift or greeting dialog, so login finishes without waiting for user
	 * input.
	 */
	Runnable afterSubmitAction = new Runnable() {
		@Override
		public void run() {
			onLoginFinished();
		}
	};

	@Override
	public void onProgress(long millisRemaining) {
		// Example: 65000 ms gives dur 65 and "01:05", which is then converted for display and
		// appended to the resend label.
		dur = millisRemaining / 1000;
		String dur2 = String.format(Locale.US, "%02d:%02d", (dur % 3600) / 60, (dur % 60));
		dur2 = ArabicText.toDisplayText(dur2);
		txtBtnReCode.setText(sReCode + " (" + dur2 + ")");
		// Returns early while fewer than 20 seconds have passed (dur above 70) or the text is
		// already visible. After that the flag is set, and the problem text is shown only for the
		// mobile channel.
		if (!problemShown && ((90 - dur) < 20 || txtProblemForCode.getVisibility() == View.VISIBLE))
			return;
		problemShown = true;
		if (sendByMobile) {
			txtProblemForCode.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		MessageDialog m;
		// The pre-decrement means the first branch runs only on the very first failure.
		if (--retriesLeft > 0) {
				m = new MessageDialog(activity, ArabicText.getRtlString(StringResourceIds.public_lbl_notice),
							ArabicText.toDisplayText(message));
			final MessageDialog dialog = m;
			m.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_new_activation_code,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (sendByMobile) {
								requestCodeByMobile();
							} else {
								requestCodeByEmail();
							}
						}
					});
			m.show();
		} else {
				m = new MessageDialog(activity, ArabicText.getRtlString(StringResourceIds.public_lbl_notice),
						ArabicText.toDisplayText(message + "\n" + getString(StringResourceIds.public_lbl_repeat_fail_activation)));
			m.show();
			final MessageDialog dialog = m;
			// -1 is DialogInterface.BUTTON_POSITIVE; here it triggers the problem-help request
			// rather than a plain resend.
			m.setButton(-1, ArabicText.getRtlString(StringResourceIds.public_lbl_new_activation_code), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						requestProblemHelp();
					}
				});
		}
		final MessageDialog dialog = m;
		// -2 is DialogInterface.BUTTON_NEGATIVE. This cancel button is added in both branches and
		// also resets the shared timer.
		m.setButton(-2, ArabicText.getRtlString(StringResourceIds.public_lbl_cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					countdownTimer.reset();
				}
			});
		// Selects the rejected code so the next typed or pasted code replaces it.
		edtCode.selectAll();

		PlayerApp.showShortToast(message);
	}

	@Override
	public void onComplete() {
		// Drops the countdown suffix and allows another resend.
		txtBtnReCode.setText(sReCode);
		btnReCode.setEnabled(true);
	}

	@Override
	public void onSuccess(JSONObject object) {

		try {
			// Get and check data

			String data = object.getString("data");
			// matches("") is true only for an empty string; in that case nothing happens and the
			// screen stays open.
			if (data.matches("")) return;

			JSONObject dataObject = new JSONObject(data);

			// Get user data
			if (dataObject.has("ticket")) {
				// Save user data
				UserSession.saveLogin(dataObject.getString("user_id"),
						mobileNumber, dataObject.getString("ticket"), dataObject.getString("avatar_url"));

				// Show message
				PlayerApp.showShortToast(object.getString("msg"));

				// Set gift message, if any
				String giftMsg = null;
				if (dataObject.has("gift")) {
					JSONObject giftObject = dataObject.getJSONObject("gift");
					// Builds the first-login text from the gift price and the first 8 characters
					// of the formatted expiry date.
					giftMsg =  StringUtils.formatResourcePairs(StringResourceIds.profile_first_login, new String[] {
							ArabicText.formatNumber(giftObject.getDouble("price")),
							ArabicText.formatParsedDate(giftObject.getString("expire_date")).substring(0, 8) });
				}
				// A "greeting_msg" replaces any gift text built above.
				if(dataObject.has("greeting_msg")) {
					giftMsg = dataObject.getString("greeting_msg");
				}

				if (giftMsg != null) {
					final MessageDialog d = new MessageDialog(this.getActivity(), getString(StringResourceIds.profile_first_login_title), giftMsg);
					d.addButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.public_lbl_close, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginCodeFragment.this.onDialogDismiss(d, v);
						}
					});
					// The best-sellers button appears only when no product is waiting to open,
					// because that path would leave the product unopened.
					if (this.getActivity() == null || !this.getActivity().getIntent().hasExtra("productId")) {
						String bestSellers = getString(StringResourceIds.profile_best_sellers);
						d.setButton(-1, bestSellers, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								LoginCodeFragment.this.onBestSellersClick(d, bestSellers, v);
							}
						});
					}
					d.show();
				} else {
					afterSubmitAction.run();
				}
			}
		} catch (JSONException e) {
			PlayerApp.logError("LOGIN_CODE_FRAGMENT", e.getMessage(), e.fillInStackTrace());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// A single static slot, so only the fragment attached most recently receives SMS codes.
		SMSBroadcastReceiver.listener = smsListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit)
			submitCode(edtCode.getText().toString().trim());
		else if (v == btnReCode) {
			if (sendByMobile) {
				requestCodeByMobile();
			} else {
				requestCodeByEmail();
			}
		} else if (v == btnProblemIn) {
			requestProblemHelp();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here, before the views exist, because onProgress and onComplete build the resend
		// label from it.
		sReCode =  getString(StringResourceIds.public_lbl_new_activation_code_request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is built, and initViews and readArguments are skipped.
		if (container == null)
			return null;

		rootView = inflater.inflate(LayoutIds.frg_login_code, container, false);
		initViews();
		edtCode.setOnFocusChangeListener((v, hasFocus) -> {
            LoginCodeFragment.this.onCodeFocusChanged(v, hasFocus);
        });
		readArguments();
		ArabicText.fixView(rootView);
		ArabicText.fixViewTree(txtClickLabel, "IRANYekanMobileMedium.ttf");
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		countdownTimer.reset();
		// Clearing the slot stops later SMS messages from writing into a detached fragment's
		// views.
		SMSBroadcastReceiver.listener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
