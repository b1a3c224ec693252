/*
 * Broadcast receiver that looks up a string extra on each intent it is handed.
 */
package com.taldedor.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentPushReceiver extends BroadcastReceiver {
    /**
     * Android creates manifest-declared receivers through a public no-argument constructor.
     */
    public SilentPushReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getStringExtra(".extra.payload");
    }
}
