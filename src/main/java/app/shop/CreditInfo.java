/*
 * Builds a currency balance entry from a JSON object. Every key is optional, so an absent key
 * leaves that field at 0 or null.
 */
package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditInfo {
    private double credit;
    private double finalCredit;
    private String gift;
    private int userId;
    private String title;

    /**
     * Reads "credit", "final_credit", "gift", "id" and "title" when present. A key that is present
     * with the wrong type still throws JSONException, for example a non-numeric "credit".
     */
    public static CreditInfo parse(JSONObject jsonObject) throws JSONException {
        CreditInfo result = new CreditInfo();

        if (jsonObject.has("credit")) {
            result.setCredit(jsonObject.getDouble("credit"));
        }

        if (jsonObject.has("final_credit")) {
            result.setFinalCredit(jsonObject.getDouble("final_credit"));
        }

        if (jsonObject.has("gift")) {
            result.setGift(jsonObject.getString("gift"));
        }

        if (jsonObject.has("id")) {
            result.setUserId(jsonObject.getInt("id"));
        }

        if (jsonObject.has("title")) {
            result.setTitle(jsonObject.getString("title"));
        }

        return result;
    }

    public double getFinalCredit() {
        return finalCredit;
    }

    /**
     * Returns final_credit, not credit, so it matches getFinalCredit.
     */
    public double getAmount() {
        return finalCredit;
    }

    /**
     * The "id" of the entry, which is the currency id: 0 is the app's own currency.
     */
    public int getCurrencyType() {
        return userId;
    }

    /**
     * Returns the JSON "title" field, the same value as getTitle.
     */
    public String getCurrencyName() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public void setFinalCredit(double finalCredit) {
        this.finalCredit = finalCredit;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
