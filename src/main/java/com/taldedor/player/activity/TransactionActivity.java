/*
 * Shows the user's transaction history from UserService and the sum of all transaction prices.
 * onCreate binds the views, and every onPostResume reloads the history. The Startable from
 * createLoadingCallback shows the loading animation and hides the list while the request runs. On
 * success the response's "data" array is parsed into transactions, then showTransactions sets the
 * adapter and total. On error a toast is shown and the empty label made visible.
 */
package com.taldedor.player.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.UserService;
import app.model.parse.UserParser;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.Transaction;
import app.util.ArabicText;
import app.util.NetworkUtils;
import app.util.Startable;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import adapter.TransactionAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends AvaaActivity {
    /**
     * Null until the first successful load, and showTransactions and computeTotal need it set.
     */
    private ArrayList transactions;
    private ListView listView;
    private TextView txtTotal;
    private ImageView imgLoading;
    private TextView txtEmpty;

    private void showTransactions() {
        this.listView.setAdapter(new TransactionAdapter(this, this.transactions));
        // The named placeholder "price" is filled with the double sum, so prices 1000 and 2500
        // display as "3500.0".
        this.txtTotal.setText(StringUtils.formatNamed(getString(StringResourceIds.profile_lbl_transaction_credit_remained), new String[]{"price", String.valueOf(computeTotal())}));
        ArabicText.fixViewTree(this.txtTotal, "IRANSansMobile.ttf");
    }

    /**
     * Adds every element's price, casting each to Transaction. An empty list gives 0.0.
     */
    private double computeTotal() {
        double d = 0.0d;
        Iterator it = this.transactions.iterator();
        while (it.hasNext()) {
            d += ((Transaction) it.next()).price;
        }
        return d;
    }

    private void initViews() {
        this.listView = (ListView) findViewById(ViewIds.lstTransaction);
        this.txtTotal = (TextView) findViewById(ViewIds.txtTotal);
        TextView txtActionBar = (TextView) findViewById(ViewIds.txtActionBar);
        this.txtEmpty = (TextView) findViewById(ViewIds.txtEmpty);
        this.imgLoading = (ImageView) findViewById(ViewIds.imgLoading);
        this.listView.setCacheColorHint(0);
        // The list itself shows txtEmpty whenever its adapter has no rows.
        this.listView.setEmptyView(this.txtEmpty);
        ArabicText.fixActivityWithFont(this, "IRANYekanMobileMedium.ttf");
    }

    private void loadTransactions() {
        UserService.getUserTransactions(createLoadingCallback(), new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // The connection error appears only when offline. The toast and empty label appear
                // for every error.
                if (!NetworkUtils.isNetworkConnected()) {
                    TransactionActivity.this.showConnectionError();
                }
                PlayerApp.showShortToast(errorMessage);
                TransactionActivity.this.txtEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // "data" holds the array as a JSON string, so it is read as a string and
                    // parsed a second time.
                    TransactionActivity.this.transactions = UserParser.parseUserHistory(new JSONArray(response.getString("data")));
                    TransactionActivity.this.showTransactions();
                } catch (JSONException e) {
                    // A parse failure is only logged, so the previous list and total stay on
                    // screen.
                    PlayerApp.logError("TRANSACTION_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_user_transaction);
        initViews();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, so returning to this screen refetches the history.
        loadTransactions();
    }

    public Startable createLoadingCallback() {
        return new Startable() {
            @Override
            public void start() {
                TransactionActivity.this.imgLoading.setVisibility(View.VISIBLE);
                // Hiding both the empty label and the list leaves only the animation visible. The
                // cast needs the image's drawable to be an AnimationDrawable.
                TransactionActivity.this.txtEmpty.setVisibility(View.GONE);
                TransactionActivity.this.listView.setVisibility(View.GONE);
                ((AnimationDrawable) TransactionActivity.this.imgLoading.getDrawable()).start();
            }

            @Override
            public void stop() {
                // Only the list is shown again here; txtEmpty returns through the list's empty
                // view or through onError.
                TransactionActivity.this.imgLoading.setVisibility(View.GONE);
                TransactionActivity.this.listView.setVisibility(View.VISIBLE);
            }
        };
    }
}
