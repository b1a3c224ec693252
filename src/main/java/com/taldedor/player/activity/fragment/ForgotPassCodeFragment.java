package com.taldedor.player.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.HomeActivity;
import com.taldedor.player.activity.ResetForgotPasswordActivity;

import app.util.AdIdProvider;
import app.util.ArabicText;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.UserService;

/**
 * A {@link Fragment} which shows after a password recovery request and user can do one of:
 * - send an sms containing the reset password code
 * - continue reset password process by using reset password code which is fetched from server
 * - skip reset password process for now and repeat the process later
 */
public class ForgotPassCodeFragment extends Fragment implements View.OnClickListener {
    /**
     * Default fragment view
     */
    private View view;
    /**
     * Activity which holds this fragment
     */
    private Activity activity;
    /**
     * UI text views
     */
    private TextView messageText, remainingText, alertText, resetCodeText;
    /**
     * UI buttons
     */
    private Button smsButton, skipButton;
    /**
     * Reset pass code fetched from server which will be sent via sms too (optional)
     */
    public static String resetCode;
    /**
     * Indicates whether the sim card is available or not
     */

    private boolean simIsSupported = true;
    /**
     * Indicates that the app has sms permission or not
     */
    private boolean smsPermission = false;
    /**
     * Indicated whether the reset code is validated by server
     */
    private boolean resetCodeValidated = false;
    /**
     * Indicates that polling process for reset code is expired
     */
    private boolean resetCodeExpired = false;
    /**
     * Indicates the count of SMS polling
     */
    private static int triesCount;
    /**
     * Receiver for the sent SMS result, registered while the fragment is resumed
     */
    private BroadcastReceiver resultReceiver;
    /**
     * Background thread which posts reset code checks, stopped when the fragment is destroyed
     */
    private Thread polling;

    /**
     * Handles the send result from the SMS_SENT broadcast. Any result code not listed is ignored.
     */
    private BroadcastReceiver createResultReceiver(){
        return new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        PlayerApp.showConfirmDialog(activity, android.R.drawable.ic_dialog_alert, "",
                                getString(StringResourceIds.player_msg_sms_retrieving_pass_waiting) + " " +
                                        getString(StringResourceIds.profile_msg_wait_until_mobile_activation_process_get_completed));
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.profile_err_sms_fail));
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.profile_err_sms_unavailable));
                        break;
                    default:
                }
            }
        };
    }
    /**
     * This method reads arguments passed to this fragment and holds the reset code if it's exist
     */
    private void loadArguments() {
        Bundle args = this.getArguments();
        if (args != null) {
            String msg = args.getString("msg");
            // A missing "msg" shows as empty text.
            this.messageText.setText(msg == null ? "" : args.getString("msg"));
            try {
                String data = args.getString("data");
                // A missing "data" becomes "", which fails to parse as JSON. The error is logged,
                // and the code text and SMS button then keep their layout defaults.
                JSONObject info = new JSONObject(data == null ? "" : data);
                if (info.has("reset_code")) {
                    this.resetCodeText.setText(info.getString("reset_code"));
                } else {
                    // Without a reset code there is nothing to send, so the SMS button is removed.
                    this.resetCodeText.setVisibility(View.INVISIBLE);
                    smsButton.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                PlayerApp.logInfo("FORGOT_PASS_CODE_FRAGMENT", e.getMessage());
            }
        }
        checkSimSupport();
    }

    private void checkSimSupport() {
        AdIdProvider simFragment = AdIdProvider.forActivity(activity);
        smsPermission = simFragment.isSmsPermitted();
        simIsSupported = simFragment.isSimSupported(this.activity);
        // The SIM warning shows only while the SMS button is still visible.
        if (!simIsSupported && smsButton.getVisibility() != View.GONE) {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(StringResourceIds.player_err_device_not_support_simcard_for_activation);
        }
    }

    /**
     * This method finds reference to views, prepares click listeners and fixes fonts
     */
    private void bindViews() {
        this.messageText = (TextView) this.view.findViewById(ViewIds.txtMessage);
        this.remainingText = (TextView) this.view.findViewById(ViewIds.txtRemaining);
        this.alertText = (TextView) this.view.findViewById(ViewIds.txtAlert);
        this.resetCodeText = (TextView) this.view.findViewById(ViewIds.txtResetCode);
        this.skipButton = (Button) this.view.findViewById(ViewIds.btnSkip);
        this.smsButton = (Button) this.view.findViewById(ViewIds.btnSmsSend);
        this.skipButton.setOnClickListener(this);
        this.smsButton.setOnClickListener(this);
        ArabicText.fixViewTree(this.view.findViewById(ViewIds.mainLayout), "IRANYekanMobileMedium.ttf");
    }

    /**
     * Checks for reset code validation process response from server
     */
    private ApiCallback createResetCallback() {
        return new ApiCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // "data" is itself a JSON string inside the response.
                    JSONObject data = new JSONObject(response.getString("data"));
                    if (data.getBoolean("validated")) {
                        /**
                         * Reset password code is validated in server
                         */
                        resetCodeValidated = true;
                        smsButton.setEnabled(true);
                        Intent resetPassIntent = new Intent(activity, ResetForgotPasswordActivity.class);
                        resetPassIntent.putExtra("reset_pass_code", resetCodeText.getText().toString());
                        resetPassIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(resetPassIntent);
                    } else {
                        // This stops polling when the code is expired or is no longer awaited by
                        // the server.
                        if (data.getBoolean("expired") || !data.getBoolean("waiting")) {
                            /**
                             * Password reset step is either not initiated by user or it's expired
                             */
                            resetCodeExpired = true;
                            smsButton.setEnabled(true);
                        }
                    }
                    if (data.getBoolean("waiting")) {
                        /**
                         * Password reset request is pending in server until SMS is received
                         */
                        remainingText.setText(getString(StringResourceIds.profile_lbl_remaining_time) +
                                ": " + data.getString("remaining") + " " + getString(StringResourceIds.public_lbl_second));
                    }
                } catch (JSONException e) {
                    PlayerApp.logInfo("FORGOT_PASS_CODE_FRAGMENT", e.getMessage());
                }
            }

            @Override
            public void onError(int code, String error) {
                // An API error ends polling by setting the validated flag, then sends the user
                // home.
                resetCodeValidated = true;
                smsButton.setEnabled(true);
                PlayerApp.showShortToast(error);
                Intent i = new Intent(activity, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
        };
    }

    /**
     * This method starts from where reset pass code is fetched and used to retrieve mobile number via sending an sms.
     * Then in a background thread polling for reset code validation is started and as soon as it's validated by server,
     * normal login flow is continued and user can choose a new password.
     */
    public void startPolling(final String resetCode) {
        // The Handler is bound to the calling thread, which is the UI thread when this comes from
        // onClick. Checks and notices therefore run there.
        final Handler h = new Handler();
        final Runnable codeValidation = new Runnable() {
            @Override
            public void run() {
                UserService.checkResetCode(resetCode, createResetCallback());
            }
        };
        final Runnable expiredNotice = new Runnable() {
            @Override
            public void run() {
                PlayerApp.showConfirmDialog(activity,
                        0, "", getString(StringResourceIds.profile_msg_password_reset_code_not_received_on_server));
                smsButton.setEnabled(true);
            }
        };
        polling = new Thread(new Runnable() {
            public void run() {
                try {
                    resetCodeExpired = false;
                    // triesCount is reset here but never incremented, so polling stops only when
                    // the code expires or is validated.
                    triesCount = 0;
                    while (!resetCodeExpired && !resetCodeValidated) {
                        // A check is posted every 5 seconds. Responses arrive asynchronously, so a
                        // few more checks can be posted after the answer that stops the loop.
                        h.post(codeValidation);
                        Thread.sleep(5 * 1000);
                    }
                    if (resetCodeExpired) {
                        h.post(expiredNotice);
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        polling.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == this.skipButton) {
            /**
             * close activity
             */
            activity.finish();
        } else if (view == this.smsButton) {
            resetCode = this.resetCodeText.getText().toString();
            if (!simIsSupported) {
                PlayerApp.showConfirmDialog(this.activity, android.R.drawable.ic_dialog_alert, "",
                        getString(StringResourceIds.player_hlp_send_sms_with_device_support_simcard_for_activation));
                startPolling(resetCode);
            } else {
                // The message is sent directly only when SEND_SMS is granted. Otherwise the
                // messaging app is opened with the code as the body.
                if (smsPermission && this.getActivity().checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    SmsManager sm = SmsManager.getDefault();
                    // FLAG_IMMUTABLE is required on newer Android versions and does not exist
                    // before M.
                    final PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
                    sm.sendTextMessage(getString(StringResourceIds.public_url_sms_panel_number), null, ArabicText.toLatinDigits(resetCode), sentPI, null);
                    startPolling(resetCode);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("sms:" + getString(StringResourceIds.public_url_sms_panel_number)));
                    i.putExtra("sms_body", ArabicText.toLatinDigits(resetCode));
                    // Polling does not start on this path.
                    activity.startActivityForResult(i, 123);
                }
            }
            // The button stays disabled until a callback or the expiry notice enables it again.
            this.smsButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no view, so the arguments are not loaded.
        if (container == null) {
            return null;
        }
        this.view = inflater.inflate(LayoutIds.frg_forgot_pass_code, container, false);
        this.bindViews();
        this.loadArguments();
        ArabicText.fixView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (polling != null) {
            polling.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The receiver may not be registered. The exception raised in that case is logged and
        // otherwise ignored.
        try {
            activity.unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            PlayerApp.logInfo("FORGOT_PASS_CODE_FRAGMENT", e.getMessage());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on every resume, so it matches the one onPause unregisters.
        resultReceiver = createResultReceiver();
        activity.registerReceiver(resultReceiver, new IntentFilter("SMS_SENT"));
    }
}
