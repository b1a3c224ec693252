/*
 * Dialog that shows the terms, privacy policy or attribution text in a WebView. onCreate inflates
 * the layout and localizes the close button. It then asks UserService for the document that
 * matches the TermsType, passing a Startable that shows and hides a loading animation. The reply's
 * html_content is loaded into the WebView.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;

import app.api.ApiCallback;
import app.api.UserService;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.Startable;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsDialog extends BaseDialog {
    /**
     * Static, so it keeps the last fetched document across all dialog instances and types; a reply
     * lacking html_content logs the error and displays whatever was stored before.
     */
    private static String cachedHtml = "";
    private TermsType type;
    private WebView webView;
    public enum TermsType {
        conditions,
        privacy,
        attribution
    }

    public TermsDialog(Context context, TermsType type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.dlg_terms_condition);

        setCancelable(true);

        webView = findViewById(ViewIds.wbvTermsAndConditions);
        var closeButton = findViewById(ViewIds.btnClose);

        // Apply the app's locale before reading string resources.
        AvaaActivity.applyLocale(this.getContext());
        Button closeBtn = (Button) closeButton;
        closeBtn.setText(getContext().getResources().getString(StringResourceIds.public_lbl_close));

        // One callback serves all three document types.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorString) {
                PlayerApp.showShortToast(errorString);
            }

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    cachedHtml = data.getString("html_content");
                } catch (JSONException e) {
                    PlayerApp.logError("TERMS_CONDITION_DIALOG", e.getMessage(), e.fillInStackTrace());
                }

                // The assets folder is the base URL, so relative links in the HTML resolve against
                // bundled files.
                webView.loadDataWithBaseURL("file:///android_asset/", cachedHtml, "text/html", "UTF-8", "");
            }
        };

        // One request per creation; a type matching none of the three loads nothing.
        if (type == TermsType.conditions) {
            UserService.getTerms(createLoadingIndicator(), callback);
        } else if (type == TermsType.privacy) {
            UserService.getPrivacyPolicy(createLoadingIndicator(), callback);
        } else if (type == TermsType.attribution) {
            UserService.getAttributionAgreement(createLoadingIndicator(), callback);
        }

        // Method reference that makes the close button dismiss the dialog.
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private Startable createLoadingIndicator() {
        return new Startable() {
            // Looked up when the Startable is created, which happens after setContentView in
            // onCreate.
            ImageView loadingImage = findViewById(ViewIds.imgLoading);

            @Override
            public void start() {
                // start casts the image drawable to AnimationDrawable before running it; stop only
                // hides the view.
                loadingImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadingImage.getDrawable()).start();
            }

            @Override
            public void stop() {
                loadingImage.setVisibility(View.GONE);
            }
        };
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
