/*
 * Parses a payment method from JSON and maps its numeric interaction_levels value to an enum
 * constant through fromCode. Only success_url is optional and defaults to an empty string.
 */
package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod {
    public int id;
    public String name;
    public String successUrl = "";
    public InteractionLevel interactionLevel;

    public static PaymentMethod fromJson(JSONObject json) throws JSONException {
        PaymentMethod paymentMethod = new PaymentMethod();
        paymentMethod.id = json.getInt("id");
        paymentMethod.name = json.getString("name");
        if (json.has("success_url"))
            paymentMethod.successUrl = json.getString("success_url");
        // An unknown code throws IllegalArgumentException here, which is not a JSONException, so
        // callers catching only JSONException will not catch it.
        paymentMethod.interactionLevel = InteractionLevel.fromCode(json.getInt("interaction_levels"));
        return paymentMethod;
    }


    public enum InteractionLevel {
        FARAKETAB_PAYMENT(0),
        NORMAL(3),
        PAYMENT_GATEWAY(4),
        HSDP(2),
        USSD(1),
        CEFEBAZAAR_PAYMENT(5);

        private int code;

        InteractionLevel(int code) {
            this.code = code;
        }

        /**
         * Does a linear search over all constants. Each of the codes 0 to 5 belongs to exactly one
         * constant, and any other code throws instead of returning null.
         */
        public static InteractionLevel fromCode(int code) {
            for (InteractionLevel _type : InteractionLevel.values()) {
                if(_type.code == code) {
                    return _type;
                }
            }
            throw new IllegalArgumentException(String.format(
                    "no type corresponding to '%s' was found", code));
        }
    }
}
