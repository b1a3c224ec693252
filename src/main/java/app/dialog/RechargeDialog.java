/*
 * Lets the user pick a charge amount and a payment gate, and then a bank if the gate needs one,
 * and hands the result to a PaymentResultListener. onCreate fills the price spinner and calls
 * loadGates. A single gate is selected automatically; several are shown as radios. On confirm, the
 * checked radio's tag fills the gate or bank selection. The gate's interaction level then decides
 * whether an intent goes straight to the listener, or loadBanks replaces the gate radios with bank
 * radios in the same group. Once a bank is chosen, startCharge runs and createPaymentCallback
 * forwards the server response.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.PaymentGatewayActivity;
import com.taldedor.player.widget.ColorButtonLayout;

import app.api.ApiCallback;
import app.api.UserService;
import app.model.parse.UserParser;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.shop.PaymentMethod;
import app.shop.ServiceLink;
import app.util.ArabicText;
import app.util.Startable;
import payment.PaymentResultListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeDialog extends BaseDialog implements View.OnClickListener {

    private final PaymentResultListener listener;

    /**
     * chargeLabels and chargeValues are parallel arrays indexed by spinner position, so they must
     * keep the same length and order.
     */
    private int[] chargeLabels = {StringResourceIds.shop_lbl_charge_1k, StringResourceIds.shop_lbl_charge_2k, StringResourceIds.shop_lbl_charge_5k, StringResourceIds.shop_lbl_charge_10k};
    private double[] chargeValues = {50000.00, 100000.00, 200000.00, 500000.00};

    private ColorButtonLayout cancelButton;
    /**
     * Each selection is set either automatically, when the server returns exactly one entry, or
     * from the checked radio on confirm.
     */
    protected PaymentMethod selectedGate = null;
    protected ServiceLink selectedBank = null;
    private TextView titleView;
    private ColorButtonLayout addChargeButton;
    private RadioGroup gatesGroup;
    private Spinner priceSpinner;

    public RechargeDialog(Activity hostActivity, PaymentResultListener listener) {
        super(hostActivity, StyleRes.dialog);
        this.listener = listener;
    }

    /**
     * On success, a response containing html_content first gets the method's successUrl under
     * "success_url". Either way the response goes to the listener and the dialog closes. On error
     * a toast is shown and the dialog closes.
     */
    private ApiCallback createPaymentCallback(final PaymentMethod method) {
        return new ApiCallback() {

            @Override
            public void onError(int errorId, String errorMessage) {
                PlayerApp.showShortToast(errorMessage);
                dismiss();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.has("html_content")) {
                        response.put("success_url", method.successUrl);
                        listener.onPaymentResult(response);
                    } else {
                        listener.onPaymentResult(response);
                    }

                } catch (JSONException ex) {
                    PlayerApp.logError("RECHARGE_DIALOG", ex.getMessage(), ex.fillInStackTrace());
                }

                dismiss();

            }
        };

    }

    /**
     * Each request gets its own Startable. The add button is disabled while loading, and stop
     * relies on start having found the loading view.
     */
    private Startable createLoadingCallback() {
        return new Startable() {
            ImageView loadingView;

            @Override
            public void start() {
                addChargeButton.setEnabled(false);
                loadingView = ((ImageView) findViewById(ViewIds.imgLoading));
                loadingView.setVisibility(View.VISIBLE);

                ((AnimationDrawable) loadingView.getDrawable()).start();
            }

            @Override
            public void stop() {
                addChargeButton.setEnabled(true);
                loadingView.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Fetches banks for a gate and shows the server message in the title. With zero banks it
     * toasts and closes, with one it selects it automatically, and with more it lists them as
     * radios. On error the radio group is emptied.
     */
    private void loadBanks(final PaymentMethod method) {
        app.api.UserService.initializeGate(createLoadingCallback(), method.id, new ApiCallback() {

            @Override
            public void onError(int errorId, String errorMessage) {
                titleView.setText(errorMessage);
                PlayerApp.showShortToast(errorMessage);
                gatesGroup.removeAllViewsInLayout();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    titleView.setText(response.getString("msg"));

                    String data = response.getString("data");

                    ArrayList<ServiceLink> banks = UserParser.parseUsersInContext(new JSONArray(data), method);

                    if (banks.size() < 1) {
                        PlayerApp.showLongToast(getContext().getString(StringResourceIds.payment_lbl_payment_gateway_bank_not_found));
                        dismiss();
                    } else if (banks.size() == 1)
                        selectedBank = banks.get(0);
                    else
                        showBanks(banks);

                } catch (JSONException ex) {
                    PlayerApp.logError("RECHARGE_DIALOG", ex.getMessage(), ex.fillInStackTrace());
                }

            }
        });
    }

    /**
     * Fetches payment gates. With zero it toasts and closes, with one it selects it directly
     * without showing radios, and with more it shows them as choices.
     */
    private void loadGates() {

        app.api.UserService.getGate(createLoadingCallback(), new ApiCallback() {

            @Override
            public void onError(int errorId, String errorMessage) {
                titleView.setText(errorMessage);
                PlayerApp.showShortToast(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {

                    String data = response.getString("data");

                    ArrayList<PaymentMethod> gates = UserParser.parseUserEntries(new JSONArray(data));

                    if (gates.size() < 1) {
                        PlayerApp.showLongToast(getContext().getString(StringResourceIds.payment_lbl_payment_gateway_not_found));
                        dismiss();
                    } else if (gates.size() == 1)
                        selectedGate = gates.get(0);
                    else
                        showGates(gates);

                } catch (JSONException ex) {
                    PlayerApp.logError("RECHARGE_DIALOG", ex.getMessage(), ex.fillInStackTrace());
                }

            }
        });
    }

    private void showBanks(ArrayList<ServiceLink> entries) {

        // Removes the gate radios, so the checked radio on the next confirm carries a ServiceLink
        // tag.
        gatesGroup.removeAllViewsInLayout();

        for (ServiceLink b : entries) {
            RadioButton bankRadio = new RadioButton(getContext());

            bankRadio.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            // Hides the standard button and draws the system radio drawable on the right side
            // instead.
            bankRadio.setButtonDrawable(android.R.color.transparent);
            bankRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.btn_radio, 0);
            bankRadio.setText(b.name);
            // onClick reads the tag back and uses its type to tell a bank from a gate.
            bankRadio.setTag(b);
            bankRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            bankRadio.setTextColor(getContext().getResources().getColor(ColorIds.NightDark));
            bankRadio.setGravity(Gravity.CENTER_VERTICAL);
            gatesGroup.addView(bankRadio);
        }
        ArabicText.fixHostActivity(this);
    }

    private void showGates(ArrayList<PaymentMethod> entries) {

        for (PaymentMethod p : entries) {
            RadioButton gateRadio = new RadioButton(getContext());

            gateRadio.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            gateRadio.setButtonDrawable(android.R.color.transparent);
            gateRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.btn_radio, 0);
            gateRadio.setText(p.name);
            gateRadio.setTag(p);
            gateRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            gateRadio.setTextColor(getContext().getResources().getColor(ColorIds.NightDark));
            gateRadio.setGravity(Gravity.CENTER_VERTICAL);
            gatesGroup.addView(gateRadio);

            // The first gate added is checked, so confirm works without a tap.
            if (gatesGroup.getChildCount() == 1) {
                gateRadio.setChecked(true);
            }
        }
        ArabicText.fixHostActivity(this);
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton)
            dismiss();
        else if (view == addChargeButton) {

            // The radio group is read only while one of the two selections is still missing. The
            // tag's type decides which field it fills.
            if (selectedGate == null || selectedBank == null) {

                View selectedRadio = findViewById(gatesGroup.getCheckedRadioButtonId());

                if (selectedRadio != null && selectedRadio.getTag() != null)
                    if (selectedRadio.getTag() instanceof PaymentMethod)
                        selectedGate = (PaymentMethod) selectedRadio.getTag();
                    else if (selectedRadio.getTag() instanceof ServiceLink)
                        selectedBank = (ServiceLink) selectedRadio.getTag();
            }

            // The spinner position indexes chargeValues; the default position 2 gives 200000.00.
            double price = chargeValues[priceSpinner.getSelectedItemPosition()];

            if (selectedGate == null && selectedBank == null) {
                PlayerApp.showLongToast(getContext().getString(StringResourceIds.payment_lbl_select_payment_gateway));
            } else if (selectedBank == null) {
                switch (selectedGate.interactionLevel) {
                    case NORMAL:
                    case HSDP: {
                        Intent data = UserService.buildChargeIntent(selectedGate.id, price, -1L);
                        listener.onPaymentResult(data);
                        dismiss();
                        break;
                    }
                    case CEFEBAZAAR_PAYMENT: {
                        Intent intent = new Intent(getContext(), PaymentGatewayActivity.class);
                        intent.putExtra("price", price);
                        intent.putExtra("gateId", selectedGate.id);
                        listener.onPaymentResult(intent);
                        dismiss();
                        break;
                    }
                    // The dialog stays open and switches to a bank choice; the next confirm then
                    // takes the bank branch below.
                    case PAYMENT_GATEWAY: {
                        loadBanks(selectedGate);
                        break;
                    }
                }

            } else {
                // The bank's own paymentMethod supplies the gate id, so only the bank is needed
                // here.
                ServiceLink serviceLink = selectedBank;

                PaymentMethod method = serviceLink.paymentMethod;

                UserService.startCharge(createLoadingCallback(), method.id, serviceLink.id, price, 0L, createPaymentCallback(method));

                dismiss();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dlg_profile_recharging);
        setCancelable(true);

        titleView = ((TextView) findViewById(ViewIds.txtTitle));
        cancelButton = ((ColorButtonLayout) findViewById(ViewIds.btnCancel));
        addChargeButton = ((ColorButtonLayout) findViewById(ViewIds.btnAddCharge));
        gatesGroup = ((RadioGroup) findViewById(ViewIds.rgpPaymentGates));
        priceSpinner = ((Spinner) findViewById(ViewIds.spPrices));
        cancelButton.setOnClickListener(this);
        addChargeButton.setOnClickListener(this);

        ArrayList<String> prices = new ArrayList<>();
        for (int label : chargeLabels) {
            prices.add(PlayerApp.getAppContext().getString(label));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), LayoutIds.row_spiner_item, prices);
        adapter.setDropDownViewResource(LayoutIds.spiner_drop_down);

        priceSpinner.setAdapter(adapter);
        // 4 labels / 2 = position 2, the third entry.
        priceSpinner.setSelection(chargeLabels.length / 2);

        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reapplies text fixing to the spinner each time the selection changes.
                ArabicText.fixView(priceSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadGates();
    }

}
