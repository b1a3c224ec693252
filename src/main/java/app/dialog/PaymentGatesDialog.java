/*
 * Lets the user choose how to pay an invoice, optionally applying stored credit first. Showing the
 * dialog runs onCreate, which calls loadCredit. Whatever the outcome, loadCredit continues into
 * loadGates. loadGates either finishes at once (no methods, or one gate and no credit) or calls
 * updateCreditView, which calls populateGates to draw one radio row per gate. After that, the
 * credit checkbox, the credit row and the OK button drive populateGates and startPayment.
 * startPayment hands the result to the PaymentResultListener and dismisses. The credit amount, the
 * gate list and the radio list are filled by these steps in this order.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.PaymentGatewayActivity;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.api.ApiCallback;
import app.api.UserService;
import app.model.parse.UserParser;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.shop.CreditInfo;
import app.shop.PaymentMethod;
import app.util.ArabicText;
import app.util.Startable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentResultListener;

/**
 * Shows payment gates dialog to select where to pay
 * <p>This class requests payment gates from server and then allows user to
 * select one of them. it also let user use its credit for payment.</p>
 *
 */
public class PaymentGatesDialog extends BaseDialog
        implements View.OnClickListener {
    /**
     * Splits a gate name of the form "Name (note)" into the text before the first '(' and the text
     * up to the last ')'; for "A (b) (c)" group 1 is "A " and group 2 is "b) (c".
     */
    Pattern gateNamePattern = Pattern.compile("([^\\(]*)\\((.*)\\)");
    Activity activity;

    /**
     * One RadioButton per row drawn by populateGates, in the same order as gates, so an index into
     * this list selects the gate at the same index; it is emptied whenever the rows are rebuilt.
     */
    ArrayList radioButtons = new ArrayList();
    /**
     * Payment methods shown as rows, in server order, excluding the FARAKETAB_PAYMENT method,
     * which is kept in farakettabGate instead.
     */
    ArrayList gates = new ArrayList();
    private final PaymentResultListener listener;
    private long invoiceId;
    private TextView titleView;
    private ColorButtonLayout cancelButton;
    private ColorButtonLayout okButton;
    private LinearLayout gatesLayout;
    private CheckBox creditCheck;
    private TextView creditMessage;
    /**
     * Stays 0 when no credit entry matches or the credit request fails; loadGates and
     * updateCreditView treat 0 as no credit to offer.
     */
    private double credit = 0;
    private double price;
    private View creditLayout;
    /**
     * Null unless the gate list contained a FARAKETAB_PAYMENT method; if several do, the last one
     * is kept. Used only when checked credit covers the whole price.
     */
    private PaymentMethod farakettabGate;

    public PaymentGatesDialog(Activity activity, double price, long invoiceId, PaymentResultListener listener) {
        super(activity, StyleRes.dialog);
        this.activity = activity;
        this.listener = listener;
        this.price = price;
        this.invoiceId = invoiceId;
    }

    /**
     * Amount left to pay through a gate: with price 100 and credit 30 this is 70 when the credit
     * box is checked and 100 otherwise; credit 150 against price 100 gives -50.
     */
    private double getPayablePrice() {
        return price - (creditCheck.isChecked() ? credit : 0);
    }

    /**
     * Builds a fresh progress hook for each request: start disables OK and shows the animated
     * loading image, stop hides the image. Only a successful response in loadGates enables OK
     * again.
     */
    private Startable createProgressListener() {
        return new Startable() {
            ImageView loadingView;

            @Override
            public void start() {
                okButton.setEnabled(false);
                // The loading image's background must be an AnimationDrawable for the cast below
                // to succeed.
                loadingView = (ImageView) findViewById(ViewIds.imgPageLoading);
                loadingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadingView.getBackground()).start();
            }

            @Override
            public void stop() {
                loadingView.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Reads the user's credit and then always continues to loadGates, whether the request
     * succeeds, fails, or returns unparsable JSON, so gates are offered even when credit cannot be
     * read.
     */
    private void loadCredit() {
        UserService.getUserCredit(createProgressListener(),
                new ApiCallback() {

                    @Override
                    public void onSuccess(JSONObject o) {
                        try {
                            // A response without a credit array leaves credit at 0.
                            if (o.getJSONObject("data").has("credit")) {
                                JSONArray credits = o.getJSONObject("data").getJSONArray("credit");
                                AppPreferences preferences = AppPreferences.getInstance();
                                for (int i = 0; i < credits.length(); i++) {
                                    CreditInfo creditInfo = CreditInfo.parse(credits.getJSONObject(i));
                                    // Takes the first entry whose getUserId equals the stored
                                    // getCurrencyId and ignores the rest.
                                    if (creditInfo.getUserId() == preferences.getCurrencyId()) {
                                        credit = creditInfo.getFinalCredit();
                                        break;
                                    }
                                }
                            }
                            loadGates();
                        } catch (JSONException e) {
                            PlayerApp.logError("PAYMENT_GATES_DIALOG", e.getMessage(), e.fillInStackTrace());
                            loadGates();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        loadGates();
                    }

                });

    }

    /**
     * Attached only after updateCreditView has set the initial checked state, so that reset does
     * not trigger an extra rebuild; every later toggle redraws the message and rows.
     */
    private void onCreditToggled(CompoundButton buttonView, boolean isChecked) {
        populateGates();
    }

    /**
     * Fetches the payment methods for invoiceId and decides what to show. The data field arrives
     * as a JSON string and is parsed again as an array.
     */
    private void loadGates() {
        UserService.getGateUrl(createProgressListener(),
                invoiceId,
                new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            String responsePayload = json.getString("data");
                            List<PaymentMethod> methods = UserParser.parseUserEntries(new JSONArray(responsePayload));
                            // Cleared first so the list holds only this response's methods.
                            gates.clear();
                            for (int i = 0; i < methods.size(); i++) {
                                if (methods.get(i).interactionLevel == PaymentMethod.InteractionLevel.FARAKETAB_PAYMENT)
                                    farakettabGate = methods.get(i);
                                else
                                    gates.add(methods.get(i));
                            }
                            // No methods at all: tell the user and close. Exactly one ordinary
                            // gate and no credit: skip the choice and pay through that gate
                            // directly. Otherwise show the credit option and the rows.
                            if (methods.size() == 0) {
                                PlayerApp.showShortToast(activity.getString(StringResourceIds.payment_lbl_payment_gateway_not_found));
                                dismiss();
                            } else if (gates.size() == 1 && credit == 0) {
                                startPayment((PaymentMethod) gates.get(0));
                            } else
                                updateCreditView();
                        } catch (JSONException e) {
                            PlayerApp.logError("PAYMENT_GATES_DIALOG", e.getMessage(), e.fillInStackTrace());
                        }
                        // Also runs after a JSON error, undoing the disable done by the progress
                        // hook's start.
                        okButton.setEnabled(true);
                    }

                    // The server message is shown both as the dialog title and as a toast, and the
                    // dialog stays open.
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        titleView.setText(errorMessage);
                        PlayerApp.showShortToast(errorMessage);
                    }

                }
        );

    }

    /**
     * Converts the chosen method into a result for the listener, then closes the dialog.
     */
    private void startPayment(PaymentMethod paymentMethod) {

        Intent i = null;
        // NORMAL and HSDP have no break, so after building the charge intent they fall into the
        // CEFEBAZAAR_PAYMENT case's break and get the extras below; CEFEBAZAAR_PAYMENT leaves the
        // intent null, which selects PaymentGatewayActivity.
        switch (paymentMethod.interactionLevel) {
            case NORMAL:
            case HSDP: {
                i = UserService.buildChargeIntent(paymentMethod.id, getPayablePrice(), invoiceId);
            }
            case CEFEBAZAAR_PAYMENT: {
                break;
            }
            // Passes the method object itself to the listener instead of an intent; no extras are
            // added.
            case FARAKETAB_PAYMENT: {
                listener.onPaymentResult(paymentMethod);
                dismiss();
                return;
            }
            // Any other interaction level closes the dialog without calling the listener.
            default:
                dismiss();
                return;
        }
        if (i == null)
            i = new Intent(activity, PaymentGatewayActivity.class);
        // Added to either intent, replacing any same-named extras from buildChargeIntent; price is
        // the payable amount after any checked credit.
        i.putExtra("invoiceId", invoiceId);
        i.putExtra("price", getPayablePrice());
        i.putExtra("gateId", paymentMethod.id);
        listener.onPaymentResult(i);
        dismiss();
    }

    /**
     * Resets the credit controls and shows them only for non-zero credit, starting checked. The
     * listener is removed before setChecked so these programmatic changes do not call
     * onCreditToggled, and it is reattached only once the box holds its initial state.
     * populateGates runs once at the end either way.
     */
    private void updateCreditView() {
        creditLayout.setVisibility(View.GONE);
        creditCheck.setOnCheckedChangeListener(null);
        creditCheck.setChecked(false);
        if (credit != 0) {
            creditCheck.setChecked(true);
            creditCheck.setOnCheckedChangeListener(PaymentGatesDialog.this::onCreditToggled);
            creditLayout.setVisibility(View.VISIBLE);
            // Negative credit still shows the row, but disabled, so tapping it does not toggle the
            // box.
            creditLayout.setEnabled(credit > 0);
            creditLayout.setOnClickListener(this);
        }
        populateGates();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton)
            dismiss();
        else if (v == okButton) {
            // Finds the first checked radio; if none is checked, the index ends equal to the list
            // size.
            int selectedGate = 0;
            for (; selectedGate < radioButtons.size(); selectedGate++)
                if (((RadioButton) radioButtons.get(selectedGate)).isChecked())
                    break;
            // Checked credit that covers the full price, with a FARAKETAB gate present, pays
            // through that gate regardless of the radios; populateGates drew no rows in this
            // state.
            if (creditCheck.isChecked() && credit >= price && farakettabGate != null) {
                startPayment(farakettabGate);
                return;
            }
            // Relies on radioButtons and gates sharing order. When credit covers the price but no
            // FARAKETAB gate exists, there are no rows, so this shows the select-gateway toast.
            if (selectedGate < radioButtons.size())
                startPayment((PaymentMethod) gates.get(selectedGate));
            else
                PlayerApp.showShortToast(activity.getString(StringResourceIds.payment_lbl_select_payment_gateway));
        } else if (v == creditLayout) {
            // Changing the box fires onCreditToggled, which redraws the message and rows.
            creditCheck.setChecked(!creditCheck.isChecked());
        } else if (v.getId() == ViewIds.lytGate) {
            for (RadioButton radioButton : (ArrayList<RadioButton>) radioButtons)
                radioButton.setChecked(false);
            ((RadioButton) v.findViewById(ViewIds.rbtGate)).setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dlg_payment_gates);
        setCancelable(true);
        titleView = (TextView) findViewById(ViewIds.txtTitle);
        cancelButton = (ColorButtonLayout) findViewById(ViewIds.btnCancel);
        okButton = (ColorButtonLayout) findViewById(ViewIds.btnOk);
        gatesLayout = (LinearLayout) findViewById(ViewIds.lytPaymentGates);
        creditCheck = (CheckBox) findViewById(ViewIds.chkCredit);
        creditLayout = findViewById(ViewIds.lytCredit);
        creditMessage = (TextView) findViewById(ViewIds.txtCreditMessage);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Starts the credit-then-gates chain; it must follow the view lookups because the
        // callbacks and progress hook use those views.
        loadCredit();
    }

    /**
     * Rebuilds the credit message and the gate rows from the current checkbox state, credit and
     * gates.
     */
    void populateGates() {
        if (creditCheck.isChecked()) {
            String msg = StringUtils.formatResource(StringResourceIds.payment_msg_current_credit_message, ArabicText.formatPrice(credit, true));
            // With credit 30 and price 100 the message adds that 70 remains to pay.
            if (credit < price) {
                msg += " " + StringUtils.formatResource(StringResourceIds.payment_msg_low_credit_message, ArabicText.formatPrice(price - credit, true));
            }
            creditMessage.setText(msg);
            creditMessage.setVisibility(View.VISIBLE);
        } else
            creditMessage.setVisibility(View.GONE);
        gatesLayout.removeAllViewsInLayout();
        radioButtons.clear();
        // Credit covering the price leaves no rows, which onClick treats as paying with the
        // FARAKETAB gate.
        if (creditCheck.isChecked() && credit >= price)
            return;
        for (Object object : gates) {
            PaymentMethod paymentMethod = (PaymentMethod) object;
            View gateView = getLayoutInflater().inflate(LayoutIds.row_payment_gate, null);
            RadioButton radioButton = gateView.findViewById(ViewIds.rbtGate);
            TextView gateName = gateView.findViewById(ViewIds.txtGate);
            TextView gateMessage = gateView.findViewById(ViewIds.txtGateMessage);
            // Uses find rather than matches, so only a parenthesised part has to exist; a name
            // without one is shown whole, with the note hidden.
            Matcher m = gateNamePattern.matcher(paymentMethod.name);
            if (m.find()) {
                gateName.setText(m.group(1));
                gateMessage.setText(m.group(2));
                gateMessage.setVisibility(View.VISIBLE);
            } else {
                gateName.setText(paymentMethod.name);
                gateMessage.setVisibility(View.GONE);
            }
            // The first row added starts checked, giving OK a default gate.
            if (gatesLayout.getChildCount() == 0)
                radioButton.setChecked(true);
            gateView.setOnClickListener(this);
            radioButtons.add(radioButton);
            gatesLayout.addView(gateView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        ArabicText.fixHostActivity(this);
    }

}
