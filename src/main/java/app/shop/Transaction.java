package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the user's credit history; price is positive for a charge and negative for a
 * payment, and date is "yyyy-MM-dd HH:mm:ss".
 */
public class Transaction {
    public String title;
    public String date;
    public String gate;
    public int price;

    /**
     * Missing keys give empty strings and a price of 0.
     */
    public static Transaction fromJson(JSONObject json) throws JSONException {
        Transaction transaction = new Transaction();
        transaction.title = json.optString("title");
        transaction.date = json.optString("date");
        transaction.gate = json.optString("gate");
        // optInt also reads numeric strings such as "1500", and a fractional price is truncated
        // toward zero: -12.7 gives -12.
        transaction.price = json.optInt("price");
        return transaction;
    }
}
