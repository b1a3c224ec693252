/*
 * Receives the result of the billing inventory query and picks the next payment step. On success
 * it either reports an owned charge item to the server or starts a new purchase for the current
 * sku. On failure it offers a store-login dialog whose two button listeners reach the activity
 * through this object's package-visible field.
 */
package com.taldedor.player.activity;

import android.app.ProgressDialog;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.dialog.MessageDialog;
import app.res.StringResourceIds;
import app.util.UserSession;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener
{
    InventoryQueryListener(PaymentGatewayActivity activity, ProgressDialog progressDialog)
    {
        this.activity = activity;
        dialog = progressDialog;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult iabresult, Inventory inventory)
    {
        dialog.dismiss();
        if(iabresult.isSuccess())
        {
            // An unconsumed earlier purchase of the same sku is still in the inventory, so it is
            // reported and consumed instead of being bought again.
            if(inventory.hasPurchase(PaymentGatewayActivity.sku))
            {
                Purchase purchase = inventory.getPurchase(PaymentGatewayActivity.sku);
                activity.reportPurchase(purchase);
                PlayerApp.showLongToast(StringResourceIds.payment_err_used_credit);
                return;
            }
            // The user id is passed as the flow's extra data string, and the result comes back
            // through onActivityResult with the purchase request code.
            activity.billingHelper.launchPurchaseFlow(activity, PaymentGatewayActivity.sku, PaymentGatewayActivity.CAFE_BAZAAR_PURCHASE_REQUEST_CODE, activity.purchaseFinishedListener, UserSession.getUserId());
            return;
        }
        String s = StringUtils.formatResourcePairs(StringResourceIds.profile_msg_market_login, "");
        MessageDialog messagedialog = new MessageDialog(activity, activity.getString(StringResourceIds.profile_lbl_login_titlle), s);
        messagedialog.addButton(-1, StringResourceIds.profile_lbl_login, new LoginClickListener(this, messagedialog));
        messagedialog.addButton(-2, StringResourceIds.public_lbl_cancel, new CancelClickListener(this, messagedialog));
        messagedialog.show();
    }

    private final ProgressDialog dialog;
    final PaymentGatewayActivity activity;
}
