/*
 * Runs one payment in one of two ways: it shows bank-portal HTML passed in the intent, or, when
 * none is passed, it charges through the Bazaar in-app billing helper. The billing path goes price
 * check, helper setup, inventory query, purchase flow, server report and consume, and most
 * failures finish the activity with a canceled result. The static sku and the billingHelper field
 * are shared with the inventory and dialog listener classes. billingHelper is null before setup,
 * after a failed setup and after onDestroy, and several steps test for that. A finished web
 * payment or a successful consume posts 3 on the event bus and then finishes with RESULT_OK.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import events.EventBus2;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.api.ApiCallback;
import app.api.UserService;
import app.dialog.MessageDialog;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;

import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Purchase;

public class PaymentGatewayActivity extends AvaaActivity
{
    @Override
    protected void onActivityResult(final int i, final int i2, final Intent intent)
    {
        super.onActivityResult(i, i2, intent);
        if(i == CAFE_BAZAAR_PURCHASE_REQUEST_CODE)
        {
            // If the helper is null when the purchase result arrives, a new one is set up and the
            // same result is replayed through this method once setup finishes.
            if(billingHelper == null)
            {
                ensureSetup(new Runnable()
                {
                    public void run()
                    {
                        onActivityResult(i, i2, intent);
                    }
                });
                return;
            }
            billingHelper.handleActivityResult(i, i2, intent);
            return;
        }
        // Return from the store app launched for login; checking the price again restarts the
        // purchase.
        if(i == CAFE_BAZAAR_RESULT)
        {
            checkPriceThenPurchase();
            return;
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutIds.act_profile_banks_portal);
        BackButton = (ImageView)findViewById(ViewIds.btnBack);
        if(AppPreferences.getInstance().isRightToLeft())
            BackButton.setRotation(180f);
        // Bazaar charge items are offered in steps of 2500
        priceSteps = new int[2000];
        // The steps run from 2500 up to 2000 × 2500 = 5,000,000, the largest price the billing
        // path can cover.
        for(int i = 0; i < 2000; i ++)
            priceSteps[i] = 2500 * (i + 1);

        prefs = AppPreferences.getInstance();
        urlTextView = ((TextView)findViewById(ViewIds.urlTextView));
        webView = ((WebView)findViewById(ViewIds.wvBanksPortal));
        loadingView = ((ImageView)findViewById(ViewIds.imgLoading));
        String html;
        String success_url;
        String fail_url;
        // HTML in the intent selects the bank-portal path. Without it, a local page is shown while
        // the billing purchase starts at once.
        if(getIntent().hasExtra("html_text"))
        {
            html = getIntent().getStringExtra("html_text");
            success_url = getIntent().getStringExtra("success_url");
            fail_url = getIntent().getStringExtra("failed_url");
        } else
        {
            html = "<html><HEAD><style type='text/css'>@font-face {font-family: myFont; src: url('adobe.ttf')}</style></HEAD><body style='direction: rtl; font-family: myFont; font-size: 14pt; padding: 0 0 20px 0; text-align: center;'><div style='width:270px;height:70px;position:absolute;left:50%;top:50%;margin:-35px 0 0 -135px;'><p>" + (StringUtils.isEmpty("") ? "" : StringUtils.formatResourcePairs(StringResourceIds.payment_msg_pay_by_market, "")) + "</p></div></body></html>";
            checkPriceThenPurchase();
            success_url = null;
            fail_url = null;
        }
        setupWebView(html, success_url, fail_url);
        // Opening the icon database lets the WebView deliver page favicons to onReceivedIcon.
        WebIconDatabase.getInstance().open(getDir("icons", 0).getPath());
        ArabicText.fixActivityWithFont(this, "IRANSansMobile.ttf");
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Disposing and nulling the helper makes later async steps such as consumePurchase end
        // with a canceled result instead of using it.
        if(billingHelper != null)
            billingHelper.dispose();
        billingHelper = null;
    }

    public void purchase(View view)
    {
        // The spinner cannot be cancelled. It is dismissed by onSetupDone on failure or by the
        // inventory listener. The view parameter is not read, so callers pass null.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(StringResourceIds.public_msg_wait));
        dialog.setCancelable(false);
        dialog.show();
        ensureSetup(new Runnable()
        {
            public final void run()
            {
                onSetupDone(dialog);
            }
        });
    }

    // Picks the smallest Bazaar charge item that covers the requested price
    private void checkPriceThenPurchase()
    {
        // Missing extras default to zero. A price of 0 stops at index 0, so the 2500 item is
        // offered.
        invoiceId = getIntent().getLongExtra("invoiceId", 0L);
        gateId = getIntent().getIntExtra("gateId", 0);
        price = getIntent().getDoubleExtra("price", 0.0d);
        int suitable_bazaar_item_index = 0;
        // Stops at the first step that is not below the price: for 6000 it passes 2500 and 5000
        // and stops at index 2, which is 7500.
        for(; suitable_bazaar_item_index < priceSteps.length && price > (double)priceSteps[suitable_bazaar_item_index]; suitable_bazaar_item_index ++);
        // Running past the end means the price exceeds 5,000,000. The last item is offered
        // instead, and the user confirms or cancels.
        if(suitable_bazaar_item_index == priceSteps.length)
        {
            chargeAmount = priceSteps[-1 + suitable_bazaar_item_index];
            sku = (new StringBuilder("Charge")).append(priceSteps[-1 + suitable_bazaar_item_index]).toString();
            String str = StringUtils.formatResource(StringResourceIds.payment_msg_bazaar_out_of_price, ArabicText.formatPrice(chargeAmount, true));
            MessageDialog messageDialog = new MessageDialog(this, "", str);
            messageDialog.addButton(-1, StringResourceIds.public_lbl_confirm, new android.view.View.OnClickListener()
            {
                public final void onClick(View view)
                {
                    onPriceConfirm(messageDialog, view);
                }
            });
            messageDialog.addButton(-2, StringResourceIds.public_lbl_cancel, new android.view.View.OnClickListener()
            {
                public final void onClick(View view)
                {
                    onPriceCancel(messageDialog, view);
                }
            });
            messageDialog.show();
        } else
        if(price != (double)priceSteps[suitable_bazaar_item_index])
        {
            chargeAmount = priceSteps[suitable_bazaar_item_index];
            sku = (new StringBuilder("Charge")).append(priceSteps[suitable_bazaar_item_index]).toString();
            String str = StringUtils.formatResource(StringResourceIds.payment_msg_bazaar_nearest_price, ArabicText.formatPrice(chargeAmount, true), ArabicText.formatPrice(chargeAmount - price, true));
            MessageDialog messageDialog = new MessageDialog(this, "", str);
            messageDialog.addButton(-1, StringResourceIds.public_lbl_confirm, new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchase(null);
                    messageDialog.dismiss();
                }
            });
            messageDialog.addButton(-2, StringResourceIds.public_lbl_cancel, new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } else
        {
            // An exact match such as 5000 buys Charge5000 with no dialog. The int cast loses
            // nothing because the price equals an int step.
            chargeAmount = price;
            sku = (new StringBuilder("Charge")).append((int)price).toString();
            purchase(null);
        }
    }

    /**
     * An existing helper is reused and the callback runs at once. Otherwise setup runs
     * asynchronously, and a failed setup nulls the helper before the callback, so callbacks test
     * billingHelper for null to detect failure.
     */
    private void ensureSetup(final Runnable callback)
    {
        if(billingHelper != null)
        {
            if(callback != null)
                callback.run();
            return;
        } else
        {
            billingHelper = new IabHelper(base64EncodedPublicKey, this);
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public final void onIabSetupFinished(IabResult result)
                {
                    if(!result.isSuccess())
                        billingHelper = null;
                    if(callback != null)
                        callback.run();
                }
            }, app.res.TwoConstant.two);
            return;
        }
    }

    private void onConsumeFinished(Purchase purchase, IabResult iabresult)
    {
        // On success, the original JSON and signature of the consumed purchase go back to the
        // caller with RESULT_OK.
        if(iabresult.isSuccess())
        {
            EventBus2.getInstance().post(3);
            Intent intent = new Intent();
            intent.putExtra("original_json", purchase.getOriginalJson());
            intent.putExtra("signature", purchase.getSignature());
            setResult(Activity.RESULT_OK, intent);
        } else
        {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Confirm button of the out-of-price dialog; it buys the capped item.
     */
    private void onPriceConfirm(MessageDialog messageDialog, View view)
    {
        purchase(null);
        messageDialog.dismiss();
    }

    /**
     * Cancel button of the out-of-price dialog. The result is set before finish so the caller
     * receives it.
     */
    private void onPriceCancel(MessageDialog messageDialog, View view)
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
        messageDialog.dismiss();
    }

    private void onSetupDone(ProgressDialog dialog)
    {
        // A null helper here means setup failed. Either way the activity ends canceled: a dialog
        // appears if the store is installed but the pay permission is not granted, or a toast and
        // the store website if the store is missing.
        if(billingHelper == null)
        {
            dialog.dismiss();
            if(isPackageInstalled(PACKAGE_NAME))
            {
                // 0 is PackageManager.PERMISSION_GRANTED, so any other value means the permission
                // is missing.
                if(checkCallingOrSelfPermission("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR") != 0)
                    PlayerApp.showConfirmDialog(this, 0, null, StringUtils.formatResourcePairs(StringResourceIds.payment_err_pay_by_market_denied, ""));
            } else
            {
                PlayerApp.showShortToast(StringUtils.formatResourcePairs(StringResourceIds.player_err_market_not_installed, ""));
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://cafebazaar.ir"));
                // Starting the browser can throw, for example when no app handles the link. The
                // error message is then shown instead of a crash.
                try
                {
                    startActivity(intent);
                }
                catch(Exception exception)
                {
                    PlayerApp.showShortToast((new StringBuilder()).append(getString(StringResourceIds.payment_lbl_error_description)).append(": ").append(exception.getMessage()).toString());
                }
            }
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        } else
        {
            // The inventory listener takes over the spinner and dismisses it when the query
            // finishes.
            billingHelper.queryInventoryAsync(new InventoryQueryListener(this, dialog));
            return;
        }
    }

    private void setupWebView(final String html, final String success_url, final String fail_url)
    {
        // Page icons are shown as a left drawable on the URL text view.
        webView.setWebChromeClient(new WebChromeClient()
        {
            public void onReceivedIcon(WebView webview, Bitmap bitmap)
            {
                super.onReceivedIcon(webview, bitmap);
                if(bitmap != null)
                    PaymentGatewayActivity.this.urlTextView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView webview, String url)
            {
                loadingView.setVisibility(View.GONE);
                // A page URL containing #close is treated as completion, and the activity reports
                // success the same way the consumed-purchase path does.
                if(url.contains("#close"))
                {
                    EventBus2.getInstance().post(3);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            public void onPageStarted(WebView webview, String url, Bitmap bitmap)
            {
                // The address bar appears only for URLs containing shaparak.ir; it is hidden for
                // all others.
                if(url != null && url.contains("shaparak.ir"))
                {
                    urlTextView.setVisibility(View.VISIBLE);
                    urlTextView.setText(url);
                    if(bitmap != null)
                        urlTextView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
                } else
                {
                    urlTextView.setVisibility(View.GONE);
                }
                // The loading image's drawable must be an AnimationDrawable, or this cast fails.
                loadingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable)loadingView.getDrawable()).start();
            }

            public void onReceivedError(WebView webview, int i, String s, String s1)
            {
                PlayerApp.logInfo("PAYMENT_GATEWAY_ACTIVITY", (new StringBuilder("errorCode: ")).append(i).append(" ").append(s).toString());
            }

            public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError ssl_error)
            {
                // Any certificate error cancels the load rather than letting it proceed.
                sslerrorhandler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView webview, String url)
            {
                PlayerApp.logInfo("PAYMENT_GATEWAY_ACTIVITY", "we should Override Url Loading :: Bank Portal");
                // Every link is loaded in this same WebView rather than in an outside browser.
                webview.loadUrl(url);
                return true;
            }

        });
        String display_text = ArabicText.toDisplayText(html);
        WebSettings websetting = webView.getSettings();
        websetting.setDefaultTextEncodingName("utf-8");
        websetting.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        websetting.setJavaScriptEnabled(true);
        websetting.setLoadsImagesAutomatically(true);
        websetting.setSupportZoom(true);
        websetting.setBuiltInZoomControls(false);
        webView.loadDataWithBaseURL(null, display_text, "text/html", "UTF-8", "");
    }

    protected void consumePurchase(Purchase purchase)
    {
        // A null helper, after onDestroy or a failed setup, ends the payment canceled without
        // consuming the purchase.
        if(billingHelper == null)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        } else
        {
            billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
            {
                public final void onConsumeFinished(Purchase purchase, IabResult iabresult)
                {
                    PaymentGatewayActivity.this.onConsumeFinished(purchase, iabresult);
                }
            });
            return;
        }
    }

    private boolean isPackageInstalled(String package_name)
    {
        android.content.pm.PackageManager packagemanager = getPackageManager();
        boolean flag;
        try
        {
            // Flag 1 is PackageManager.GET_ACTIVITIES. Only whether the lookup succeeds matters;
            // NameNotFoundException means the package is not installed.
            packagemanager.getPackageInfo(package_name, 1);
            flag = true;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException e)
        {
            flag = false;
        }
        return flag;
    }

    final void reportPurchase(final Purchase purchase)
    {
        // The server is told about the purchase, with gate, charge amount and invoice, before the
        // purchase is consumed.
        ApiCallback apicallback = new ApiCallback()
        {
            public final void onError(int i, String s)
            {
                PlayerApp.showShortToast(s);
                // Errors below 500 still consume the purchase. Codes of 500 and above leave it
                // unconsumed, so the next inventory query finds it and reports it again.
                if(i < 500)
                    consumePurchase(purchase);
                else
                {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }

            public final void onSuccess(JSONObject jsonobject)
            {
                // A reply without a string msg throws, and the payment ends canceled without
                // consuming.
                try
                {
                    PlayerApp.showShortToast(jsonobject.getString("msg"));
                    consumePurchase(purchase);
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        };
        UserService.startStoreCharge(PlayerApp.createStartable(this), gateId, purchase, chargeAmount, invoiceId, apicallback);
    }
    /**
     * Purchase flow result: failures end canceled. A success for a different sku than the current
     * one is ignored, and the activity stays open.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult iabresult, Purchase purchase)
        {
            if(iabresult.isFailure())
            {
                PlayerApp.showLongToast(StringResourceIds.payment_msg_unsuccessful_buy);
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            if(purchase.getSku().equals(sku))
                reportPurchase(purchase);
        }

    };

    private static final String base64EncodedPublicKey = "BAZAAR_PUBLIC_KEY_PLACEHOLDER";
    private static final String PACKAGE_NAME = "com.farsitel.bazaar";
    /**
     * Request codes that tell the two results apart in onActivityResult: the purchase flow, and
     * the return from the store app.
     */
    static final int CAFE_BAZAAR_PURCHASE_REQUEST_CODE = 1434;
    static final int CAFE_BAZAAR_RESULT = 4798;
    private ImageView loadingView;
    AppPreferences prefs;
    private ImageView BackButton;
    /**
     * Static so the listener classes can read it. It holds Charge followed by the chosen step, and
     * checkPriceThenPurchase sets it just before calling purchase.
     */
    static String sku = "Charge100";
    /**
     * The invoice and gate ids are read from intent extras and sent with the purchase report.
     */
    long invoiceId;
    int gateId;

    /**
     * The requested amount from the intent; it can be below the step actually charged.
     */
    double price;
    TextView urlTextView;
    IabHelper billingHelper;
    private WebView webView;
    // Amount of the Bazaar charge item chosen for this payment.
    private double chargeAmount;
    int[] priceSteps;
}
