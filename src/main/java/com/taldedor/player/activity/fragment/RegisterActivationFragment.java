/*
 * onCreateView binds the views and fills them from the arguments. A click on the SMS button
 * records the code in the static smsCode, hands the code off and disables the button. Polling runs
 * on a main-looper Handler: one Runnable sends the login check, and each answer either finishes
 * the host, reposts that Runnable, or stops and re-enables the button. The host activity is held
 * from onAttach to onDetach, and answers that arrive after detaching return early.
 */
package com.taldedor.player.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldedor.player.PlayerApp;

import app.api.ApiCallback;
import app.api.UserService;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} shown when the server wants the user to prove the mobile number by sending
 * an SMS: it shows the server message and the code from {@code data}, sends the code to the SMS
 * panel (or opens the messaging app with it, request 123, after which the host calls
 * {@link #startActivationPolling(String)}), and then polls the login state every 5 seconds until
 * the server has received the code and answers with a ticket.
 * Arguments: {@code msg} (HTML), {@code data} (JSON with {@code code}), {@code user} (the user name
 * to check) and {@code btn_skip_title} (shows a skip button that closes the screen).
 */
public class RegisterActivationFragment extends Fragment implements View.OnClickListener {
    /**
     * The code last handed to the SMS panel; the host reads it when the messaging app returns.
     */
    public static String smsCode;
    /**
     * The inflated layout, kept for bindViews.
     */
    private View view;
    private Activity activity;
    private TextView messageText, codeText, remainingText;
    private Button smsButton, skipButton;
    private String user;
    /**
     * Bound to the main looper, so the delayed checks and their answers can touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks can cancel a pending check; each run builds a fresh
     * callback for the same user.
     */
    private final Runnable activationCheck = new Runnable() {
        @Override
        public void run() {
            UserService.checkLogin(activity, user, createCheckCallback());
        }
    };

    private void bindViews() {
        messageText = (TextView) view.findViewById(ViewIds.txtMessage);
        codeText = (TextView) view.findViewById(ViewIds.txtMobileActivationCode);
        remainingText = (TextView) view.findViewById(ViewIds.txtRemaining);
        smsButton = (Button) view.findViewById(ViewIds.btnSmsSend);
        skipButton = (Button) view.findViewById(ViewIds.btnSkip);
        smsButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    /**
     * Runs after bindViews, since it fills the views that bindViews finds.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        // Without arguments the views keep their layout defaults and user stays null.
        if (args == null)
            return;
        String msg = args.getString("msg");
        // A missing message shows empty text.
        messageText.setText(Html.fromHtml(msg == null ? "" : msg));
        user = args.getString("user");
        // Without a skip title the user leaves this screen with Back only.
        String skipTitle = args.getString("btn_skip_title");
        if (skipTitle != null && !skipTitle.equals(""))
            skipButton.setText(skipTitle);
        else
            skipButton.setVisibility(View.GONE);
        // A missing data string becomes an empty JSON text, which fails to parse, and so does data
        // without a code. Either way the error is logged and the code view keeps its layout text.
        try {
            String data = args.getString("data");
            JSONObject info = new JSONObject(data == null ? "" : data);
            codeText.setText(info.getString("code"));
        } catch (JSONException e) {
            PlayerApp.logInfo("REGISTER_ACTIVATION_FRAGMENT", e.getMessage());
        }
    }

    /**
     * A ticket in the answer means the code has reached the server: the login is saved and the
     * screen closes with RESULT_OK. While the server still waits, the next check is posted in 5
     * seconds; an expired or unknown request stops polling and lets the user send again.
     */
    private ApiCallback createCheckCallback() {
        // A new callback is built for each check. It reads activity at call time, so a detached
        // fragment drops the answer.
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (activity == null)
                    return;
                try {
                    // The data field holds JSON as a string, so it is parsed a second time.
                    JSONObject data = new JSONObject(response.getString("data"));
                    if (data.has("ticket")) {
                        // user_id and ticket are required, while the avatar URL may be missing.
                        UserSession.saveLogin(data.getString("user_id"), user, data.getString("ticket"),
                                data.optString("avatar_url"));
                        PlayerApp.showShortToast(response.getString("msg"));
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else if (data.getBoolean("waiting")) {
                        // The remaining time is shown as the server sent it, between the two
                        // resource labels.
                        remainingText.setText(getString(StringResourceIds.profile_lbl_remaining_time) +
                                ": " + data.getString("remaining") + " " + getString(StringResourceIds.public_lbl_second));
                        // Only a waiting answer posts the next check, so any other answer or an
                        // error ends polling.
                        handler.postDelayed(activationCheck, 5 * 1000);
                    } else {
                        // Neither a ticket nor waiting means the server never got the code, so the
                        // button is enabled for a new try.
                        PlayerApp.showConfirmDialog(activity, 0, "",
                                getString(StringResourceIds.profile_msg_mobile_activation_code_not_received_on_server));
                        smsButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // An answer without data, without the ticket fields or without the waiting
                    // flag lands here and also ends polling.
                    PlayerApp.logInfo("REGISTER_ACTIVATION_FRAGMENT", e.getMessage());
                    smsButton.setEnabled(true);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (activity == null)
                    return;
                // A failed request ends polling too; the user can send the code again.
                PlayerApp.showShortToast(error);
                smsButton.setEnabled(true);
            }
        };
    }

    /**
     * Starts checking the login state of the user. The server ties the code it handed out to the
     * user name, so the check sends the user name only.
     */
    public void startActivationPolling(String code) {
        // Dropping a pending check first keeps a second call from running two loops at once.
        handler.removeCallbacks(activationCheck);
        // The first check goes out at once, not after the 5-second delay.
        handler.post(activationCheck);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the callbacks and the button handlers; onDetach clears it.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            activity.finish();
        } else if (v == smsButton) {
            // Stored before sending, so the host can read the code when the messaging app returns.
            smsCode = codeText.getText().toString();
            String panelNumber = getString(StringResourceIds.public_url_sms_panel_number);
            if (activity.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                // With the SEND_SMS permission the code is sent directly, in Latin digits, and
                // polling starts at once.
                SmsManager.getDefault().sendTextMessage(panelNumber, null, ArabicText.toLatinDigits(smsCode), null, null);
                startActivationPolling(smsCode);
            } else {
                // The host's onActivityResult starts polling when the messaging app returns.
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Without the permission, an sms: link to the panel opens the messaging app with
                // the code filled in.
                i.setData(Uri.parse("sms:" + panelNumber));
                i.putExtra("sms_body", ArabicText.toLatinDigits(smsCode));
                // Started from the host activity, so the host's onActivityResult gets request 123,
                // not this fragment.
                activity.startActivityForResult(i, 123);
            }
            // Enabled again when polling stops without a login.
            smsButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is built and nothing is
        // bound.
        if (container == null) {
            return null;
        }
        view = inflater.inflate(LayoutIds.frg_register_activation, container, false);
        bindViews();
        loadArguments();
        ArabicText.fixView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Polling belongs to the shown screen; a check already sent finds activity null once
        // the fragment is detached.
        handler.removeCallbacks(activationCheck);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // From here on, any late answer returns early.
        activity = null;
        super.onDetach();
    }
}
