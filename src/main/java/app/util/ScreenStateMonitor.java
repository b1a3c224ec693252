/*
 * Tracks whether the screen is on and when it last turned on and off, in static state updated by a
 * broadcast receiver for screen on/off intents. register seeds that state from PowerManager and
 * installs the receiver. Each broadcast updates the flag and timestamp and runs the matching
 * optional listener.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.taldedor.player.PlayerApp;

public abstract class ScreenStateMonitor
{
    public static Runnable onScreenOnListener;
    private static BroadcastReceiver screenReceiver;
    public static Runnable onScreenOffListener;

    public static long lastScreenOnTime;
    public static long lastScreenOffTime;
    public static boolean screenOn;

    public static void register()
    {
        PowerManager powerManager = (PowerManager) PlayerApp.getAppContext().getSystemService(Context.POWER_SERVICE);
        // The assignment inside the condition seeds screenOn. The other timestamp is set 5000 ms
        // earlier so the current state always has the later time, e.g. screen on at T gives on=T
        // and off=T-5000.
        if (screenOn = powerManager.isScreenOn())
        {
            lastScreenOnTime = System.currentTimeMillis();
            lastScreenOffTime = lastScreenOnTime - 5000;
        }
        else
        {
            // Screen off: both times start at now, then the on time is moved back 5000 ms.
            lastScreenOffTime = lastScreenOnTime = System.currentTimeMillis();
            lastScreenOnTime -= 5000;
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        screenReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                // Only the two filtered actions change state. A receiver registered without a
                // handler runs on the main thread, so the listeners do too.
                if (action.equals(Intent.ACTION_SCREEN_ON))
                {
                    screenOn = true;
                    lastScreenOnTime = System.currentTimeMillis();
                    if (onScreenOnListener != null)
                    {
                        onScreenOnListener.run();
                    }
                }
                else if (action.equals(Intent.ACTION_SCREEN_OFF))
                {
                    screenOn = false;
                    lastScreenOffTime = System.currentTimeMillis();
                    if (onScreenOffListener != null)
                    {
                        onScreenOffListener.run();
                    }
                }
            }
        };

        PlayerApp.getAppContext().registerReceiver(screenReceiver, filter);
    }

    public static void unregister()
    {
        try
        {
            PlayerApp.getAppContext().unregisterReceiver(screenReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // Occurs when receiver is not registered, which can be ignored, anyway
            screenReceiver = null;
        }
    }

}
