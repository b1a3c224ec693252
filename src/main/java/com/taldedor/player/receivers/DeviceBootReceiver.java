package com.taldedor.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A reboot drops the alarms, so the boot broadcast sets them again: the 12-hourly what's-new check,
 * which also sets the alarm for the next due notice.
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WhatsNewsReceiver.scheduleDailyCheck();
    }
}
