package com.taldedor.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import sms.SmsListener;

/**
 * Receives the SMS Retriever broadcast that LoginFormFragment starts waiting for, and hands the
 * message text to the listener the code screen has set. With no listener set the message is
 * dropped.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set by LoginCodeFragment while it is attached, and cleared when it is detached.
     */
    public static SmsListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver is ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
            return;
        Bundle extras = intent.getExtras();
        // A result that arrives while no code screen has set a listener is lost; nothing stores it
        // for later.
        if (extras == null || listener == null)
            return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null)
            return;
        // On success the extra holds the whole SMS text; any other status reaches the listener as
        // the status code's name.
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS)
            listener.onSmsReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        else
            // TIMEOUT: no matching SMS came within the retriever's five minutes.
            listener.onSmsFailed(CommonStatusCodes.getStatusCodeString(status.getStatusCode()));
    }
}
