/*
 * Login button of the store-login dialog: it closes the dialog and sends the user to the store app
 * to sign in.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.taldedor.player.AppPreferences;

import app.dialog.MessageDialog;

class LoginClickListener implements android.view.View.OnClickListener
{
    public void onClick(View view)
    {
        messageDialog.dismiss();
        // Users whose first referrer is the store get its login deep link. Others get the store's
        // launch intent, started for a result so that returning re-runs the price check and
        // purchase in onActivityResult.
        if("Cafebazaar.ir".equals(AppPreferences.getInstance().getFirstReferrer()))
        {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("bazaar://login"));
            intent.setPackage("com.farsitel.bazaar");
            listener.activity.startActivity(intent);
            return;
        } else
        {
            Intent intent = listener.activity.getPackageManager().getLaunchIntentForPackage("com.farsitel.bazaar");
            listener.activity.startActivityForResult(intent, PaymentGatewayActivity.CAFE_BAZAAR_RESULT);
            return;
        }
    }

    LoginClickListener(InventoryQueryListener inventorylistener, MessageDialog messageDialog1)
    {
        listener = inventorylistener;
        messageDialog = messageDialog1;
    }

    final InventoryQueryListener listener;
    final MessageDialog messageDialog;
}
