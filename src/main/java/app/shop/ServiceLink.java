/*
 * Builds a service link from JSON. The id, name, url and icon keys are all required. The payment
 * method is supplied by the caller rather than read from the JSON.
 */
package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLink {
    public int id;
    public PaymentMethod paymentMethod;
    public String name;
    public String url;
    public String icon;

    public static ServiceLink fromJson(JSONObject json, PaymentMethod paymentMethod) throws JSONException {
        ServiceLink serviceLink = new ServiceLink();
        serviceLink.id = json.getInt("id");
        serviceLink.paymentMethod = paymentMethod;
        serviceLink.name = json.getString("name");
        serviceLink.url = json.getString("url");
        serviceLink.icon = json.getString("icon");
        return serviceLink;
    }
}
