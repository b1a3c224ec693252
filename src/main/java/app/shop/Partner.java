/*
 * Reads a partner's id, role and name from JSON, all three required. Description and logo link are
 * optional and fall back to fixed built-in values when their keys are missing.
 */
package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class Partner {
    public int id;
    public int role;
    public String name;
    public String description;
    public String logoLink;

    public static Partner fromJson(JSONObject json) throws JSONException {
        Partner partner = new Partner();
        partner.id = json.getInt("id");
        partner.role = json.getInt("role");
        partner.name = json.getString("name");
        // The fallbacks mean description and logoLink are never null after fromJson, unless the
        // JSON holds those keys with non-string values.
        if (json.has("description"))
            partner.description = json.getString("description");
        else
            partner.description = "اصلیت او آذری و متولد تهران است.[۴][۵][۶][۷] او در تیم استان تهران، باشگاه پارس خودرو، شیشه و گاز، باشگاه پاس و باشگاه دیهیم بازیکن والیبال بوده‌است. تا آخر دبیرستان فعالیت هنری نداشت. پدرش با گیتار زدن مخالف بود، تنها گاهی با ارگ کار می‌کرد.";
        if (json.has("logo_link"))
            partner.logoLink = json.getString("logo_link");
        else
            partner.logoLink = "http://www.irankhabar.ir/images/docs/000043/n00043645-t.jpg";
        return partner;
    }
}
