/*
 * Cancel button of the store-login dialog: closes the dialog and ends the payment activity with a
 * canceled result, so the caller sees no purchase.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.view.View;

import app.dialog.MessageDialog;

class CancelClickListener implements android.view.View.OnClickListener
{

    CancelClickListener(InventoryQueryListener inventorylistener, MessageDialog messagedialog)
    {
        listener = inventorylistener;
        messageDialog = messagedialog;
    }

    @Override
    public final void onClick(View view)
    {
        messageDialog.dismiss();
        // The result is set before finish so that the caller receives it.
        listener.activity.setResult(Activity.RESULT_CANCELED);
        listener.activity.finish();
    }

    final InventoryQueryListener listener;
    final MessageDialog messageDialog;
}
