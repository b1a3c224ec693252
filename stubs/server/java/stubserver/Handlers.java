// Stand-in for the shop's backend server (see StubServer), used by the tests and the launcher: one
// method per API call the app makes, each computing its answer from the state in Shop. Bank
// gateways and Bazaar never confirm a payment by themselves (only StubServer.markPaymentPaid, a
// test's own call, does), and the licence call 3/activate always refuses.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

class Handlers {
    private final Shop s;

    Handlers(Shop shop) {
        s = shop;
    }

    private static JSONObject obj() {
        return new JSONObject();
    }

    /**
     * Rejects null, empty and all-blank values with a 400 and returns the value trimmed, so
     * callers can use the result without trimming again.
     */
    private static String need(String value, String message) {
        if (value == null || value.trim().isEmpty())
            throw new Fail(400, message);
        return value.trim();
    }

    // Start and home

    /** GET 1/viewer?id=&get_config=1 */
    Res viewerConfig(Req r) throws JSONException {
        JSONObject data = obj().put("viewer", obj().put("id", r.q("id")));
        if (r.has("get_config"))
            data.put("config", s.cat.getJSONObject("config"));
        return Res.ok(data);
    }

    /** GET 3/viewer?id= : the shop this viewer buys from, with its currency. */
    Res viewer(Req r) throws JSONException {
        JSONObject shop = s.cat.getJSONObject("shop");
        return Res.ok(obj().put("viewer", obj().put("id", r.q("id")))
                .put("shop", obj().put("id", shop.getString("id")).put("name", shop.getString("name")).put("currency", shop.getJSONObject("currency"))));
    }

    /** GET 3/shop?id=&top=&layout=1|tab=&filters=1, or ?id=&subjects=json */
    Res shop(Req r) throws JSONException {
        s.checkShop(r.q("id"));
        // The subject tree is answered before the tab is checked, so subjects=json works with any
        // tab parameter.
        if (r.q("subjects").equals("json"))
            return Res.ok(obj().put("subjects", s.subjectTree(1)));
        // The layout flag always means tab 0, and tab=... is then ignored.
        int tab = r.has("layout") ? 0 : (int) r.num("tab", 0);
        if (!s.cat.getJSONObject("layouts").has(String.valueOf(tab)))
            throw new Fail(404, "No such shop tab.");
        JSONObject data = obj();
        if (r.has("top"))
            data.put("layout", layout(tab, (int) r.num("top", 20)));
        if (r.has("filters"))
            data.put("filters", filters(tab));
        if (tab > 0)
            data.put("search_params", "tab=" + tab);
        return Res.ok(data);
    }

    private JSONObject layout(int tab, int top) throws JSONException {
        JSONObject def = s.cat.getJSONObject("layouts").getJSONObject(String.valueOf(tab));
        JSONArray bands = new JSONArray();
        for (JSONObject b : Shop.list(def.getJSONArray("bands"))) {
            String type = b.getString("type");
            JSONObject band = obj().put("type", type).put("title", b.getString("title"));
            if (type.equals("list") || type.equals("group")) {
                // The band's stored params use a raw |, which is escaped to %7C before
                // StubServer.parseQuery reads them. The raw string still goes back as
                // request_params.
                Map<String, List<String>> q = StubServer.parseQuery(b.getString("params").replace("|", "%7C"));
                List<JSONObject> cs = s.select(q);
                List<JSONObject> items = new ArrayList<>();
                if (Shop.first(q, "kind").equals("group"))
                    items = s.groupItems(cs);
                else
                    for (JSONObject c : cs)
                        items.add(s.listItem(c));
                // A list or group band with no matching contents is dropped from the layout
                // instead of being sent empty.
                if (items.isEmpty())
                    continue;
                // Only the first top items are sent, 20 when top has no number.
                band.put("content", new JSONArray(Shop.page(items, 0, top))).put("request_params", b.getString("params"));
            } else if (type.equals("single")) {
                band.put("content", s.contentJson(s.content(b.getInt("content_id")), null));
            } else if (type.equals("person")) {
                JSONArray people = new JSONArray();
                for (int id : Shop.ints(b.getJSONArray("person_ids")))
                    people.put(obj().put("id", id).put("name", s.persons.get(id).getString("name")).put("logo_link", s.link(s.persons.get(id).getString("logo"))));
                // The id list prints as "[4, 7]" and loses its brackets and spaces here, giving
                // person_ids=4,7.
                band.put("content", people).put("request_params", "kind=person&person_ids=" + Shop.ints(b.getJSONArray("person_ids")).toString().replaceAll("[\\[\\] ]", ""));
            } else if (type.equals("banner_list")) {
                JSONArray banners = new JSONArray();
                int i = 0;
                // Banner ids are only positions in the band, counted from 1.
                for (JSONObject ban : Shop.list(b.getJSONArray("banners")))
                    banners.put(obj().put("id", ++i).put("image_url", s.link(ban.getString("image"))).put("link", s.link(ban.getString("link"))));
                band.put("content", banners);
            } else if (type.equals("ads")) {
                JSONObject ban = b.getJSONObject("banner");
                band.put("content", obj().put("id", 1).put("image_url", s.link(ban.getString("image"))).put("link", s.link(ban.getString("link"))));
            }
            bands.put(band);
        }
        return obj().put("title", def.getString("title")).put("bands", bands);
    }

    /** The search filters of a tab: its subjects and formats as they occur in its contents, and a price limit. */
    private JSONArray filters(int tab) throws JSONException {
        // TreeMaps keep the options sorted by id, and a subject or format used by many contents
        // appears once.
        Map<Integer, String> subjects = new TreeMap<>(), formats = new TreeMap<>();
        for (JSONObject c : s.contents.values()) {
            if (tab > 0 && c.getInt("tab") != tab)
                continue;
            for (int id : Shop.ints(c.getJSONArray("subjects")))
                subjects.put(id, s.subjects.get(id).getString("name"));
            for (JSONObject p : Shop.list(c.getJSONArray("products")))
                formats.put(p.getInt("format_id"), s.formats.get(p.getInt("format_id")).getString("name"));
        }
        // For tab 2 every filter carries "tab||eq||2". For the whole shop the scope is empty.
        String scope = tab > 0 ? "tab||eq||" + tab : "";
        return new JSONArray().put(filter("list", 1, "subject", "eq", "Subject", options(subjects), scope))
                .put(filter("radio", 2, "format", "eq", "Format", options(formats), scope))
                .put(filter("text", 3, "price", "lte", "Highest price", null, scope));
    }

    private static JSONObject filter(String type, int id, String name, String op, String title, JSONArray data, String scope) throws JSONException {
        JSONObject f = obj().put("type", type).put("id", id).put("name", name).put("op", op).put("title", title)
                .put("description", "").put("value", "").put("request_params", scope);
        if (data != null)
            f.put("data", data);
        return f;
    }

    private static JSONArray options(Map<Integer, String> map) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, String> e : map.entrySet())
            a.put(obj().put("id", e.getKey()).put("name", e.getValue()));
        return a;
    }

    /** GET 1/format */
    Res formats(Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject f : s.formats.values())
            a.put(obj().put("id", f.getInt("id")).put("name", f.getString("name")));
        return Res.ok(a);
    }

    /** GET 2/whats_new?viewer_id=&viewer_version=&device_code=&android_id=[&push_token=] */
    Res whatsNew(Req r) throws JSONException {
        String device = need(r.q("device_code"), "device_code is missing.");
        // One record per device code; a later call from the same device replaces the earlier one.
        s.viewers.put(device, obj().put("viewer_id", r.q("viewer_id")).put("viewer_version", r.num("viewer_version", 0))
                .put("android_id", r.q("android_id")).put("push_token", r.q("push_token")).put("date", Shop.now()));
        if (r.user != null && r.has("push_token"))
            r.user.pushToken = r.q("push_token");
        int lastId = 0;
        // last_id is the highest visible notice id, or 0 when the viewer sees none.
        for (JSONObject n : s.notices)
            if (s.visible(n, r.user))
                lastId = Math.max(lastId, n.getInt("id"));
        JSONObject data = obj().put("notification", obj().put("last_id", lastId));
        JSONObject app = s.cat.getJSONObject("app");
        // A missing viewer_version counts as 0, so such a viewer is offered the update whenever
        // latest_version is above 0.
        if (app.getLong("latest_version") > r.num("viewer_version", 0))
            data.put("update", obj().put("url", s.link(app.getString("update_url"))).put("required", app.getBoolean("required"))
                    .put("version", app.getLong("latest_version")));
        return Res.ok(data);
    }

    /** GET 3/user?get_credit=1 (credit), GET 3/user (profile) */
    Res user(Req r) throws JSONException {
        Shop.User u = r.login();
        if (!r.has("get_credit"))
            return Res.ok(profile(u));
        long gift = s.giftOf(u);
        // gift goes out as a string and final_credit is the sum, e.g. credit 5000 and gift 2000
        // give 7000.
        JSONObject credit = obj().put("id", s.cat.getJSONObject("shop").getJSONObject("currency").getInt("id")).put("title", s.currency)
                .put("credit", u.credit).put("gift", String.valueOf(gift)).put("final_credit", u.credit + gift);
        return Res.ok(obj().put("credit", new JSONArray().put(credit)));
    }

    private JSONObject profile(Shop.User u) throws JSONException {
        JSONArray fields = new JSONArray();
        for (JSONObject f : Shop.list(s.cat.getJSONArray("profile_fields"))) {
            // Each field is rebuilt from its text, so putting the user's value changes a copy and
            // never the catalogue entry shared by all users.
            fields.put(new JSONObject(f.toString()).put("value", u.attributes.optString(String.valueOf(f.getInt("id")))));
        }
        return obj().put("user_id", u.id).put("username", u.username).put("first_name", u.firstName).put("last_name", u.lastName)
                .put("gender", u.gender).put("email", u.email).put("mobile", u.mobile).put("phone_number", u.mobile)
                .put("avatar_url", u.avatarUrl).put("attributes", fields);
    }

    /** PUT 3/user, multipart: the avatar. The app names the part after the file, so any file part is taken. */
    Res uploadAvatar(Req r) throws JSONException {
        Shop.User u = r.login();
        if (r.files.isEmpty())
            throw new Fail(400, "No picture was sent.");
        Shop.Upload up = r.files.get(0);
        // Up to 5000000 bytes is accepted; an empty part is refused too.
        if (up.bytes.length == 0 || up.bytes.length > 5000000)
            throw new Fail(400, "The picture must be between 1 byte and 5 MB.");
        up.id = s.newId();
        s.uploads.put(up.id, up);
        u.avatarUrl = s.link("/uploads/" + up.id);
        return Res.ok(obj().put("download_link", u.avatarUrl), "Your picture was changed.");
    }

    /** PUT 1/user {data:{first_name, last_name, gender, mobile, iban_number, attributes?}} */
    Res updateProfile(Req r) throws JSONException {
        Shop.User u = r.login();
        JSONObject d = r.body.optJSONObject("data");
        if (d == null)
            throw new Fail(400, "No profile was sent.");
        // A missing gender keeps the current one. Only 0, 1 and 2 pass.
        int gender = d.optInt("gender", u.gender);
        if (gender < 0 || gender > 2)
            throw new Fail(400, "Choose a gender.");
        String mobile = Shop.normalize(d.optString("mobile", u.mobile));
        // An empty mobile is allowed and clears the number.
        if (!mobile.isEmpty() && !Shop.isMobile(mobile))
            throw new Fail(400, "The mobile number is not valid.");
        // The duplicate check looks only at usernames in usersByName, and keeping one's own number
        // never counts as taken.
        if (!mobile.isEmpty() && !mobile.equals(u.mobile) && s.usersByName.containsKey(mobile))
            throw new Fail(400, "Another account uses this mobile number.");
        u.firstName = d.optString("first_name", u.firstName);
        u.lastName = d.optString("last_name", u.lastName);
        u.gender = gender;
        // Any change of number, including clearing it, drops the validation, which only a sign-in
        // code sets again.
        if (!mobile.equals(u.mobile))
            u.mobileValidated = false;
        u.mobile = mobile;
        JSONObject attrs = d.optJSONObject("attributes");
        if (attrs != null)
            for (JSONObject f : Shop.list(s.cat.getJSONArray("profile_fields")))
                if (attrs.has(String.valueOf(f.getInt("id"))))
                    u.attributes.put(String.valueOf(f.getInt("id")), attrs.getString(String.valueOf(f.getInt("id"))));
        return Res.ok(profile(u), "Your profile was saved.");
    }

    /** GET 1/user?transactions=1 : the credit ledger, newest first. */
    Res transactions(Req r) throws JSONException {
        Shop.User u = r.login();
        // Without the transactions flag this is the plain profile call.
        if (!r.has("transactions"))
            return Res.ok(profile(u));
        // The ledger is copied first so that reversing it leaves u.ledger in its own order.
        List<JSONObject> list = new ArrayList<>(u.ledger);
        Collections.reverse(list);
        return Res.ok(new JSONArray(list));
    }

    /** GET 3/basket?shop_id=&count=true (badge), or ?shop_id=[&id=]&transport_methods=1&include_errors=1 */
    Res basket(Req r) throws JSONException {
        Shop.User u = r.login();
        s.checkShop(r.q("shop_id"));
        if (r.q("count").equals("true"))
            return Res.ok(obj().put("id", u.id).put("count", s.count(s.basketOf(u))));
        Shop.Sell sell = s.sellOf(u, r.num("id", 0));
        return Res.ok(s.invoice(sell), sell.state >= Shop.PAID ? "Your order is paid." : "");
    }

    /** GET 3/notification?start_id=&viewer_id= : the notices after start_id, newest first. */
    Res notifications(Req r) throws JSONException {
        long start = r.num("start_id", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : s.notices) {
            // Only notices with an id above start_id count, and inserting each at the front
            // reverses the order of s.notices.
            if (n.getInt("id") <= start || !s.visible(n, r.user))
                continue;
            JSONObject o = obj().put("id", n.getInt("id")).put("is_public", !n.has("user_id")).put("subject", n.getString("subject"))
                    .put("body", n.getString("body")).put("is_online", false).put("is_popup", n.optBoolean("is_popup"))
                    .put("create_date", n.getString("create_date"));
            if (n.has("image"))
                o.put("image_url", s.link(n.getString("image")));
            list.add(0, o);
        }
        return Res.ok(new JSONArray(list));
    }

    /** PUT 2/notification {mark_as_read:1, ids:[...]}: a guest's read marks stay on the device, only counted here. */
    Res markNotificationsRead(Req r) throws JSONException {
        int n = 0;
        for (int id : Shop.ints(r.body.optJSONArray("ids")))
            for (JSONObject notice : s.notices)
                if (notice.getInt("id") == id && s.visible(notice, r.user) && (r.user == null || r.user.readNotices.add(id)))
                    n++;
        return Res.ok(obj().put("count", n));
    }

    // Sign-in

    /** POST 2/login {username, viewer_id, terms_accepted, send_code_via_sms | get_code_to_be_sent_by_user | send_code_via_email} */
    Res requestLoginCode(Req r) throws JSONException {
        String username = Shop.normalize(need(r.body.optString("username"), "Enter your mobile number or e-mail."));
        if (!r.body.optBoolean("terms_accepted"))
            throw new Fail(400, "Please accept the terms of use.");
        // When several flags are set, SMS wins over user-sent and user-sent over e-mail. The
        // numbers 1, 2 and 4 are what the rest of the sign-in compares against.
        int channel = r.body.optBoolean("send_code_via_sms") ? 1 : r.body.optBoolean("get_code_to_be_sent_by_user") ? 2
                : r.body.optBoolean("send_code_via_email") ? 4 : 0;
        if (channel == 0)
            throw new Fail(400, "Choose how to get the code.");
        if (channel == 4 ? !Shop.isEmail(username) : !Shop.isMobile(username))
            throw new Fail(400, channel == 4 ? "The e-mail address is not valid." : "The mobile number is not valid.");
        JSONObject login = s.cat.getJSONObject("login");
        Shop.LoginCode code = new Shop.LoginCode();
        code.username = username;
        code.channel = channel;
        code.code = s.digits(login.getInt("code_length"));
        // code_minutes becomes milliseconds, e.g. 2 minutes give now + 120000.
        code.expires = System.currentTimeMillis() + login.getLong("code_minutes") * 60000;
        // A new request replaces any earlier code for the same username, so only the latest code
        // works.
        s.loginCodes.put(username, code);
        JSONObject data = obj().put("code_length", code.code.length());
        // With channel 2 the user sends the code, so the code and the panel number go back to the
        // app and nothing is sent from here.
        if (channel == 2) {
            data.put("code", code.code).put("sms_number", s.cat.getString("sms_panel_number"));
            return Res.ok(data, "Send this code by SMS from your phone: " + code.code);
        }
        s.sendText(username, "Your Taldedor sign-in code: " + code.code);
        return Res.ok(data, channel == 1 ? "We sent a sign-in code by SMS to " + username + "." : "We sent a sign-in code to " + username + ".");
    }

    /**
     * GET 2/login?username=&activation_code=&viewer_id=&push_token=&device_id=, or without a code (polled while
     * the user sends a channel-2 code by SMS): the login once that SMS has come, else whether it is still awaited.
     */
    Res verifyLogin(Req r) throws JSONException {
        String username = Shop.normalize(need(r.q("username"), "Enter your mobile number or e-mail."));
        boolean polled = !r.has("activation_code");
        Shop.LoginCode code = s.loginCodes.get(username);
        // A poll without a code only reports on a channel-2 code still awaiting its SMS. remaining
        // is in whole seconds and is 0 when no such code exists.
        if (polled && (code == null || code.channel != 2 || !code.confirmed)) {
            long remaining = code == null || code.channel != 2 ? 0 : Math.max(0, (code.expires - System.currentTimeMillis()) / 1000);
            return Res.ok(obj().put("registered", s.usersByName.containsKey(username)).put("waiting", remaining > 0).put("remaining", remaining));
        }
        // An expired code stays stored; only a successful sign-in removes it.
        if (code == null || code.expires < System.currentTimeMillis())
            throw new Fail(400, "The code has expired. Please ask for a new one.");
        // A '#' typed with the code and any surrounding spaces are ignored.
        if (!polled && !code.code.equals(r.q("activation_code").replace("#", "").trim()))
            throw new Fail(400, "The code is not correct.");
        // Even the right code cannot finish a channel-2 sign-in until the user's SMS has been
        // confirmed.
        if (code.channel == 2 && !code.confirmed)
            throw new Fail(400, "We have not received your SMS yet.");
        // The code is used up before the user is looked up or created, so it signs in only once.
        s.loginCodes.remove(username);
        Shop.User u = s.usersByName.get(username);
        JSONObject data = obj();
        if (u == null) {
            u = s.createUser(username);
            // The welcome gift is given only when this sign-in creates the account.
            JSONObject gift = s.cat.getJSONObject("login").optJSONObject("first_login_gift");
            if (gift != null) {
                u.gift = gift.getLong("price");
                // The expiry is counted in Tehran time and formatted with Shop.DATE.
                u.giftExpire = LocalDateTime.now(Shop.TEHRAN).plusDays(gift.getInt("days")).format(Shop.DATE);
                s.ledger(u, "Welcome gift", "", u.gift);
                data.put("gift", obj().put("price", u.gift).put("expire_date", u.giftExpire));
            }
        }
        // An e-mail code proves the e-mail; SMS and user-sent codes prove the mobile.
        if (code.channel == 4)
            u.emailValidated = true;
        else
            u.mobileValidated = true;
        if (r.has("push_token"))
            u.pushToken = r.q("push_token");
        data.put("ticket", s.openSession(u)).put("user_id", String.valueOf(u.id)).put("avatar_url", u.avatarUrl);
        return Res.ok(data, "Welcome" + (u.firstName.isEmpty() ? "" : ", " + u.firstName) + ".");
    }

    /** PUT 2/login {push_token} */
    Res sendPushToken(Req r) throws JSONException {
        Shop.User u = r.login();
        u.pushToken = need(r.body.optString("push_token"), "push_token is missing.");
        return Res.ok(obj());
    }

    /** POST 1/login {viewer_id, username, password} */
    Res passwordLogin(Req r) throws JSONException {
        Shop.User u = s.usersByName.get(Shop.normalize(r.body.optString("username")));
        // An account with an empty password has no password sign-in, even when the request sends
        // an empty password.
        if (u == null || u.password.isEmpty() || !u.password.equals(r.body.optString("password")))
            throw new Fail(400, "The username or password is not correct.");
        return Res.ok(obj().put("ticket", s.openSession(u)).put("user_id", String.valueOf(u.id)), "Welcome.");
    }

    /** POST 1/register {viewer_id, username, email, mobile, password, terms_accepted_version} */
    Res register(Req r) throws JSONException {
        String username = Shop.normalize(need(r.body.optString("username"), "Enter a username."));
        String mobile = Shop.normalize(r.body.optString("mobile")), email = Shop.normalize(r.body.optString("email"));
        if (r.body.optInt("terms_accepted_version") <= 0)
            throw new Fail(400, "Please accept the terms of use.");
        if (!Shop.isMobile(username) && !Shop.isEmail(username))
            throw new Fail(400, "The username must be a mobile number or an e-mail address.");
        // && binds before ||, so this fails when a given mobile is invalid or a given e-mail is
        // invalid. An empty one is not checked.
        if (!mobile.isEmpty() && !Shop.isMobile(mobile) || !email.isEmpty() && !Shop.isEmail(email))
            throw new Fail(400, "The mobile number or e-mail address is not valid.");
        if (r.body.optString("password").length() < 6)
            throw new Fail(400, "The password needs at least 6 characters.");
        if (s.usersByName.containsKey(username))
            throw new Fail(400, "This user is already registered.");
        Shop.User u = s.createUser(username);
        // The mobile and e-mail replace what createUser set only when the request gives them.
        u.mobile = mobile.isEmpty() ? u.mobile : mobile;
        u.email = email.isEmpty() ? u.email : email;
        u.password = r.body.getString("password");
        return Res.ok(obj().put("user_id", String.valueOf(u.id)).put("ticket", s.openSession(u)), "You are registered.");
    }

    /** POST 1/forgot_password {username, mobile, email, viewer_id}: a code the user sends by SMS to the panel. */
    Res requestPasswordReset(Req r) throws JSONException {
        Shop.User u = s.usersByName.get(Shop.normalize(r.body.optString("username")));
        // When the username is unknown, the account is looked up by mobile. If several accounts
        // share it, the last one in s.users wins.
        if (u == null)
            for (Shop.User x : s.users.values())
                if (!x.mobile.isEmpty() && x.mobile.equals(Shop.normalize(r.body.optString("mobile"))))
                    u = x;
        if (u == null || u.mobile.isEmpty())
            throw new Fail(404, "No account has this mobile number.");
        Shop.Reset reset = new Shop.Reset();
        reset.code = s.digits(6);
        reset.user = u;
        // A reset code lives for 10 minutes.
        reset.expires = System.currentTimeMillis() + 10 * 60000;
        s.resets.put(reset.code, reset);
        String panel = s.cat.getString("sms_panel_number");
        return Res.ok(obj().put("reset_code", reset.code).put("sms_number", panel),
                "Send the code " + reset.code + " by SMS from " + u.mobile + " to " + panel + ".");
    }

    /** GET 1/forgot_password?reset_code= (polled) */
    Res checkResetCode(Req r) throws JSONException {
        Shop.Reset reset = s.resets.get(Shop.normalize(r.q("reset_code")));
        if (reset == null)
            throw new Fail(404, "No such reset code.");
        // remaining is in whole seconds.
        long remaining = Math.max(0, (reset.expires - System.currentTimeMillis()) / 1000);
        return Res.ok(obj().put("validated", reset.validated).put("expired", remaining == 0)
                .put("waiting", !reset.validated && remaining > 0).put("remaining", remaining));
    }

    /** PUT 1/forgot_password {reset_code, new_password, viewer_id} */
    Res resetPassword(Req r) throws JSONException {
        Shop.Reset reset = s.resets.get(Shop.normalize(r.body.optString("reset_code")));
        if (reset == null || reset.expires < System.currentTimeMillis())
            throw new Fail(400, "The reset code has expired.");
        if (!reset.validated)
            throw new Fail(400, "We have not received your SMS yet.");
        if (r.body.optString("new_password").length() < 6)
            throw new Fail(400, "The password needs at least 6 characters.");
        reset.user.password = r.body.getString("new_password");
        // The code is removed only after the password is set, so one code changes one password.
        s.resets.remove(reset.code);
        return Res.ok(obj(), "Your password was changed.");
    }

    // Catalogue

    /** GET 1/content?shop_id=&id=&include_related_user=1 (one content), or a listing with skip/top/kind/search/filter */
    Res content(Req r) throws JSONException {
        s.checkShop(r.q("shop_id"));
        if (r.has("id")) {
            JSONObject c = s.content(r.num("id", 0));
            int id = c.getInt("id");
            s.visits.put(id, s.visits.get(id) + 1);
            if (r.user != null) {
                // The cast makes this remove the id as a value, not the element at that index.
                // With addFirst, the id moves to the front without being listed twice.
                r.user.visited.remove((Integer) id);
                r.user.visited.addFirst(id);
            }
            return Res.ok(s.contentJson(c, r.user));
        }
        List<JSONObject> cs = s.select(r.query);
        List<JSONObject> items = new ArrayList<>();
        if (r.q("kind").equals("group")) {
            items = s.groupItems(cs);
        } else {
            for (JSONObject c : cs)
                items.add(s.listItem(c));
        }
        return Res.ok(new JSONArray(Shop.page(items, r.num("skip", 0), r.num("top", 20))));
    }

    /** GET 1/my_content?id=&device_code=&android_id= (the user's side of one content), or a kind=cloud|favorites|last_visited listing */
    Res myContent(Req r) throws JSONException {
        Shop.User u = r.login();
        if (r.has("id")) {
            JSONObject c = s.content(r.num("id", 0));
            JSONArray products = new JSONArray();
            for (JSONObject p : Shop.list(c.getJSONArray("products")))
                products.put(s.activation(p, u));
            // 0 means the user has not rated this content.
            int rate = s.rates.getOrDefault(c.getInt("id"), Collections.emptyMap()).getOrDefault(u.id, 0);
            return Res.ok(obj().put("rate", rate).put("products", products).put("favorite", u.favorites.contains(c.getInt("id")))
                    .put("mobile_validated", u.mobileValidated).put("email_validated", u.emailValidated));
        }
        // With no kind, the user's library is listed.
        String kind = r.q("kind").isEmpty() ? "cloud" : r.q("kind");
        List<Integer> ids = new ArrayList<>();
        if (kind.equals("favorites"))
            ids.addAll(u.favorites);
        else if (kind.equals("last_visited"))
            ids.addAll(u.visited);
        else if (kind.equals("cloud")) {
            // The library lists each content once, in the order its first owned product appears in
            // u.owned.
            for (int p : u.owned)
                if (!ids.contains(s.products.get(p).getInt("content_id")))
                    ids.add(s.products.get(p).getInt("content_id"));
        } else
            throw new Fail(400, "Unknown list " + kind);
        List<JSONObject> wanted = s.select(r.query);
        List<JSONObject> items = new ArrayList<>();
        // The query only filters: items keep the order of ids, i.e. favourites, visits or library
        // order.
        for (int id : ids)
            if (wanted.contains(s.contents.get(id)))
                items.add(s.listItem(s.contents.get(id)));
        return Res.ok(new JSONArray(Shop.page(items, r.num("skip", 0), r.num("top", 20))));
    }

    /** GET 1/product?id=&shop_id= */
    Res product(Req r) throws JSONException {
        s.checkShop(r.q("shop_id"));
        return Res.ok(s.productJson(s.productOf(r.num("id", 0)), r.user));
    }

    /** GET 2/abn_product_id?abn=a,b : which products the book-file ids belong to. */
    Res abnProducts(Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (String abn : r.q("abn").split(","))
            for (JSONObject p : s.products.values())
                if (!abn.trim().isEmpty() && p.optLong("abn", p.getLong("id")) == Shop.parseLong(abn, -1) && !s.shippable(p))
                    a.put(obj().put("content_id", p.getInt("content_id")).put("product_id", p.getInt("id")).put("abn", abn.trim()));
        return Res.ok(a);
    }

    /** POST 2/existing_inform {shop_id, product_id}: tell me when it is back in stock. */
    Res existingInform(Req r) throws JSONException {
        Shop.User u = r.login();
        JSONObject p = s.productOf(r.body.optLong("product_id"));
        // Only an item that cannot be sold now can be subscribed to.
        if (s.salable(p))
            throw new Fail(400, "This item is in stock.");
        s.informs.add(obj().put("user_id", u.id).put("product_id", p.getInt("id")).put("date", Shop.now()));
        return Res.ok(obj(), "We will let you know when it is back in stock.");
    }

    private Res named(java.util.Map<Integer, JSONObject> map, Req r, String what) throws JSONException {
        // A missing id becomes -1, which is answered with a 404.
        JSONObject o = map.get((int) r.num("id", -1));
        if (o == null)
            throw new Fail(404, "No such " + what + ".");
        return Res.ok(obj().put("id", o.getInt("id")).put("name", o.getString("name")));
    }

    /** GET 1/person?id= */
    Res person(Req r) throws JSONException {
        return named(s.persons, r, "person");
    }

    /** GET 3/subject?id= */
    Res subject(Req r) throws JSONException {
        return named(s.subjects, r, "subject");
    }

    /** GET 1/tag?id= */
    Res tag(Req r) throws JSONException {
        return named(s.tags, r, "tag");
    }

    /** GET 2/contentgroup?id= */
    Res contentGroup(Req r) throws JSONException {
        return named(s.groups, r, "group");
    }

    /** GET 3/search?word=&<contents|persons|subjects|tags>=true&skip=&top= */
    Res search(Req r) throws JSONException {
        // The word matches case-insensitively. Locale.ROOT keeps lower-casing the same on every
        // machine locale.
        String word = r.q("word").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> docs = new ArrayList<>();
        if (!word.isEmpty() && r.q("contents").equals("true")) {
            for (JSONObject c : s.contents.values()) {
                if (!s.matchesText(c, word))
                    continue;
                // Discount and stock state come from the content's first product only.
                JSONObject p = Shop.list(c.getJSONArray("products")).get(0);
                docs.add(obj().put("id", String.valueOf(c.getInt("id"))).put("title", c.getString("name")).put("subtitle", c.optString("subtitle"))
                        .put("entity_type", "content").put("avatar_url", s.link("/img/cover/" + c.getInt("id"))).put("price", s.minPrice(c, false))
                        .put("discount_percent", p.optInt("discount_percent")).put("state", s.salable(p) ? 1 : 2).put("content_type_id", c.getInt("type_id")));
            }
        }
        String[][] kinds = {{"persons", "person"}, {"subjects", "subject"}, {"tags", "tag"}};
        for (String[] k : kinds) {
            // An empty word finds nothing in any kind.
            if (word.isEmpty() || !r.q(k[0]).equals("true"))
                continue;
            Map<Integer, JSONObject> map = k[1].equals("person") ? s.persons : k[1].equals("subject") ? s.subjects : s.tags;
            for (JSONObject o : map.values())
                if (o.getString("name").toLowerCase(Locale.ROOT).contains(word) && !(map == s.subjects && o.getInt("parent") == 0))
                    docs.add(obj().put("id", String.valueOf(o.getInt("id"))).put("title", o.getString("name"))
                            .put("subtitle", o.optString("description")).put("entity_type", k[1])
                            .put("avatar_url", o.has("logo") ? s.link(o.getString("logo")) : ""));
        }
        // total_count counts all hits before skip and top cut the page.
        return Res.ok(obj().put("total_count", docs.size()).put("docs", new JSONArray(Shop.page(docs, r.num("skip", 0), r.num("top", 20)))));
    }

    // Reviews, rates, favourites

    private JSONObject reviewJson(Shop.Review v) throws JSONException {
        JSONArray replies = new JSONArray();
        // Replies are nested to any depth; each level scans all reviews again.
        for (Shop.Review x : s.reviews)
            if (x.parentId == v.id)
                replies.put(reviewJson(x));
        return obj().put("id", v.id).put("content_id", v.contentId).put("parent_id", v.parentId).put("comment", v.comment)
                .put("user_id", v.userId).put("user_name", v.userName).put("create_date", v.date).put("replies", replies);
    }

    /** GET 1/review?content_id=&skip= : top-level reviews, newest first, 20 a page (the app counts skip in pages of 20), with their replies. */
    Res reviews(Req r) throws JSONException {
        JSONObject c = s.content(r.num("content_id", 0));
        List<JSONObject> top = new ArrayList<>();
        for (Shop.Review v : s.reviews)
            if (v.contentId == c.getInt("id") && v.parentId == 0)
                top.add(0, reviewJson(v));
        return Res.ok(obj().put("total_count", top.size()).put("reviews", new JSONArray(Shop.page(top, r.num("skip", 0), r.num("top", 20)))));
    }

    /** POST 1/review {content_id, comment, parent_id?, shop_id} */
    Res postReview(Req r) throws JSONException {
        Shop.User u = r.login();
        JSONObject c = s.content(r.body.optLong("content_id"));
        String comment = need(r.body.optString("comment"), "Write your review first.");
        if (comment.length() > 2000)
            throw new Fail(400, "A review can have at most 2000 characters.");
        long parent = r.body.optLong("parent_id", 0);
        // The review answered must belong to the same content.
        if (parent > 0 && s.reviews.stream().noneMatch(v -> v.id == parent && v.contentId == c.optInt("id")))
            throw new Fail(404, "The review you answer is not there any more.");
        Shop.Review v = new Shop.Review();
        v.id = s.newId();
        v.contentId = c.getInt("id");
        // A negative parent_id is stored as 0, i.e. a top-level review.
        v.parentId = Math.max(parent, 0);
        v.userId = u.id;
        // A user with no name shows as "User " and the id.
        v.userName = (u.firstName + " " + u.lastName).trim().isEmpty() ? "User " + u.id : (u.firstName + " " + u.lastName).trim();
        v.comment = comment;
        v.date = Shop.now();
        s.reviews.add(v);
        return Res.ok(obj().put("id", v.id), "Thank you, your review was saved.");
    }

    /** POST 1/rate {content_id, rate} (1 to 5), DELETE 1/rate (takes the user's rate back) */
    Res rate(Req r) throws JSONException {
        Shop.User u = r.login();
        int id = s.content(r.body.optLong("content_id")).getInt("id");
        // The content's rate map is created even when the call only takes a rate back.
        Map<Long, Integer> map = s.rates.computeIfAbsent(id, k -> new java.util.HashMap<>());
        if (r.method.equals("DELETE")) {
            map.remove(u.id);
        } else {
            int rate = r.body.optInt("rate");
            if (rate < 1 || rate > 5)
                throw new Fail(400, "A rate is from 1 to 5.");
            map.put(u.id, rate);
        }
        return Res.ok(s.rate(id));
    }

    /** POST 2/favorite {id} (add), DELETE 2/favorite {id} (remove) */
    Res favorite(Req r) throws JSONException {
        Shop.User u = r.login();
        int id = s.content(r.body.optLong("id")).getInt("id");
        if (r.method.equals("DELETE"))
            u.favorites.remove(id);
        else
            u.favorites.add(id);
        return Res.ok(obj().put("id", id).put("favorite", u.favorites.contains(id)).put("count", u.favorites.size()));
    }

    // Basket, orders, payment

    /** POST 2/basket {id?, shop_id, product_id} + header referrer (add one), or {shop_id, serial} (a book code) */
    Res addToBasket(Req r) throws JSONException {
        Shop.User u = r.login();
        s.checkShop(r.body.optString("shop_id"));
        if (r.body.has("serial")) {
            // Book codes compare in upper case. The "serial:" prefix keeps them apart from
            // "charge:" codes in the shared usedCodes set.
            String serial = r.body.getString("serial").trim().toUpperCase(Locale.ROOT);
            Integer product = s.serials.get(serial);
            if (product == null || s.usedCodes.contains("serial:" + serial))
                throw new Fail(400, "This book code is not valid.");
            s.usedCodes.add("serial:" + serial);
            u.owned.add(product);
            // Redeeming a book code writes a ledger line of 0 credit.
            s.ledger(u, "Book code " + serial, "", 0);
            return Res.ok(obj().put("product_id", product), s.contents.get(s.products.get(product).getInt("content_id")).getString("name") + " is now in your library.");
        }
        JSONObject p = s.productOf(r.body.optLong("product_id"));
        int pid = p.getInt("id");
        Shop.Sell sell = s.sellOf(u, r.body.optLong("id", 0));
        // A paid order is refused before stock or duplicates are looked at.
        if (sell.state >= Shop.PAID)
            throw new Fail(400, "This order is already paid.");
        if (!s.salable(p))
            throw new Fail(400, "This item is out of stock.");
        // A digital item is bought once, so it may not be owned already nor be twice in the
        // basket. Shipped items may repeat, counted by quantity.
        if (!s.shippable(p) && u.owned.contains(pid))
            throw new Fail(400, "This item is already in your library.");
        if (!s.shippable(p) && sell.items.containsKey(pid))
            throw new Fail(400, "This item is already in your basket.");
        // A discount code holds the basket to one seller's items: the app offers to cancel the code and adds again.
        int admin = s.tabAdmin(s.contents.get(p.getInt("content_id")));
        // This only refuses while a discount code is set and some basket item belongs to another
        // tab admin. The app reacts to status 452.
        for (int other : sell.items.keySet())
            if (!sell.discountCode.isEmpty() && s.tabAdmin(s.contents.get(s.products.get(other).getInt("content_id"))) != admin)
                throw new Fail(452, "The discount code " + sell.discountCode + " holds your basket to items of " + s.admins.get(s.tabAdmin(s.contents.get(s.products.get(other).getInt("content_id")))).getString("name")
                        + ". Cancel the code to buy from " + s.admins.get(admin).getString("name") + ".");
        int count = sell.items.getOrDefault(pid, 0) + 1;
        // Only products with a "stock" field are limited; the new quantity must not pass the
        // stock.
        if (p.has("stock") && count > s.stock.get(pid))
            throw new Fail(400, "Only " + s.stock.get(pid) + " left in stock.");
        sell.items.put(pid, count);
        // A missing header becomes the text "null" and fails the digit check. "user-12" gives 12.
        // The last add of a product sets its referrer.
        String referrer = String.valueOf(r.headers.getFirst("referrer")).replace("user-", "");
        if (referrer.matches("\\d+"))
            sell.referrers.put(pid, Long.parseLong(referrer));
        return Res.ok(obj().put("id", sell.id).put("count", s.count(sell)), "Added to your basket.");
    }

    /** DELETE 2/basket?shop_id=[&count=][&product_id=][&id=] : take items out, or empty the basket. */
    Res removeFromBasket(Req r) throws JSONException {
        Shop.User u = r.login();
        s.checkShop(r.q("shop_id"));
        Shop.Sell sell = s.sellOf(u, r.num("id", 0));
        if (sell.state >= Shop.PAID)
            throw new Fail(400, "This order is already paid.");
        if (!r.has("product_id")) {
            sell.items.clear();
            sell.referrers.clear();
            return Res.ok(obj().put("id", sell.id).put("count", 0), "Your basket is empty.");
        }
        int pid = (int) r.num("product_id", 0);
        Integer have = sell.items.get(pid);
        if (have == null)
            throw new Fail(404, "This item is not in your basket.");
        // count is at least 1. Taking as many as are held or more removes the item and its
        // referrer.
        int left = have - (int) Math.max(1, r.num("count", 1));
        if (left > 0) {
            sell.items.put(pid, left);
        } else {
            sell.items.remove(pid);
            sell.referrers.remove(pid);
        }
        return Res.ok(obj().put("id", sell.id).put("count", s.count(sell)));
    }

    /** PUT 2/basket {id?, shop_id, address, description} | {.., discount_code} | {.., transport_method_id} */
    Res updateBasket(Req r) throws JSONException {
        Shop.User u = r.login();
        s.checkShop(r.body.optString("shop_id"));
        Shop.Sell sell = s.sellOf(u, r.body.optLong("id", 0));
        if (sell.state >= Shop.PAID)
            throw new Fail(400, "This order is already paid.");
        String msg = "";
        if (r.body.has("address")) {
            JSONObject a = r.body.getJSONObject("address");
            JSONObject city = s.cities.get(a.optInt("city_id"));
            // The city must exist and lie in the province sent with it.
            if (city == null || city.getInt("province_id") != a.optInt("province_id"))
                throw new Fail(400, "Choose a province and a city.");
            need(a.optString("recipient"), "Enter the recipient's name.");
            need(a.optString("address"), "Enter the address.");
            // A phone passes as a mobile number or as a raw 0 followed by 9 or 10 digits.
            if (!Shop.isMobile(Shop.normalize(a.optString("phone"))) && !a.optString("phone").matches("0\\d{9,10}"))
                throw new Fail(400, "The phone number is not valid.");
            sell.address = obj().put("recipient", a.getString("recipient")).put("phone", a.getString("phone"))
                    .put("province_id", city.getInt("province_id")).put("province_name", s.provinces.get(city.getInt("province_id")).getString("name"))
                    .put("city_id", city.getInt("id")).put("city_name", city.getString("name"))
                    .put("postal_code", a.optString("postal_code")).put("address", a.getString("address"));
            // The description is changed only together with an address.
            sell.description = r.body.optString("description", sell.description);
            msg = "The address was saved.";
        }
        if (r.body.has("discount_code")) {
            String code = r.body.getString("discount_code").trim();
            // An empty code clears the discount without any check.
            String error = code.isEmpty() ? null : s.discountError(sell, code);
            if (error != null)
                throw new Fail(400, error);
            sell.discountCode = code;
            // Only removing a code gives a message. Setting one answers with the invoice alone.
            msg = sell.discountCode.isEmpty() ? "The discount code was removed." : "";
        }
        if (r.body.has("transport_method_id")) {
            int t = r.body.getInt("transport_method_id");
            if (!s.transports.containsKey(t))
                throw new Fail(400, "No such way of sending.");
            sell.transportId = t;
        }
        return Res.ok(s.invoice(sell), msg);
    }

    /** GET 2/province */
    Res provinces(Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : s.provinces.values())
            a.put(obj().put("id", p.getInt("id")).put("name", p.getString("name")));
        return Res.ok(a);
    }

    /** GET 2/city?province_id= */
    Res cities(Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : s.cities.values())
            if (c.getInt("province_id") == r.num("province_id", -1))
                a.put(obj().put("id", c.getInt("id")).put("name", c.getString("name")));
        return Res.ok(a);
    }

    /** POST 1/sell {shop_id, sell_group_id?}: pays the basket from credit (or for nothing when its total is 0). */
    Res sell(Req r) throws JSONException {
        Shop.User u = r.login();
        s.checkShop(r.body.optString("shop_id"));
        Shop.Sell sell = s.sellOf(u, r.body.optLong("sell_group_id", 0));
        // The order is labelled with the name of the first gate in s.gates' order.
        s.pay(sell, s.gates.values().iterator().next().getString("name"));
        return Res.ok(s.invoice(sell), "Your order is paid.");
    }

    /** GET 2/sell_group?skip=&top= : the user's paid orders, newest first. */
    Res sellGroups(Req r) throws JSONException {
        Shop.User u = r.login();
        List<JSONObject> orders = new ArrayList<>();
        // Inserting at the front reverses the order of s.sells, and unpaid baskets are left out.
        for (Shop.Sell sell : s.sells.values())
            if (sell.user == u && sell.state >= Shop.PAID)
                orders.add(0, s.orderJson(sell));
        // Orders come 5 a page by default, not 20.
        return Res.ok(new JSONArray(Shop.page(orders, r.num("skip", 0), r.num("top", 5))));
    }

    /** A basket pays from credit or through the gates its dialog starts; the bank gateway with its banks is for top-up only. */
    private JSONArray gates(boolean forBasket) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject g : s.gates.values()) {
            // Gates with level 4 are left out of the basket list, and gates with level 0 out of
            // the top-up list.
            if (g.getInt("interaction_levels") == (forBasket ? 4 : 0))
                continue;
            JSONObject o = obj().put("id", g.getInt("id")).put("name", g.getString("name")).put("interaction_levels", g.getInt("interaction_levels"));
            if (g.has("success_url"))
                o.put("success_url", s.link(g.getString("success_url")));
            a.put(o);
        }
        return a;
    }

    /** GET 3/gate?viewer_id=&shop_id=[&sellgroup_id=] : ways to pay a basket, the wallet first. */
    Res basketGates(Req r) throws JSONException {
        Shop.User u = r.login();
        if (r.has("sellgroup_id"))
            s.sellOf(u, r.num("sellgroup_id", 0));
        return Res.ok(gates(true));
    }

    /** GET 1/gate : ways to top up the credit. */
    Res chargeGates(Req r) throws JSONException {
        r.login();
        return Res.ok(gates(false));
    }

    /** GET 1/gate_initialize?id= : the banks of a gateway. */
    Res gateInitialize(Req r) throws JSONException {
        r.login();
        JSONObject g = s.gates.get((int) r.num("id", -1));
        if (g == null || !g.has("banks"))
            throw new Fail(404, "This way of paying has no banks.");
        JSONArray a = new JSONArray();
        for (JSONObject b : Shop.list(g.getJSONArray("banks")))
            a.put(obj().put("id", b.getInt("id")).put("name", b.getString("name")).put("icon", s.link(b.getString("icon")))
                    .put("url", s.link("/bank/" + g.getInt("id") + "/" + b.getInt("id"))));
        return Res.ok(a, "Choose your bank.");
    }

    private Shop.Payment openPayment(Shop.User u, int gateId, double price, long sellId, String kind) throws JSONException {
        JSONObject g = s.gates.get(gateId);
        // A level-0 gate can be listed for a basket but never opens a payment here.
        if (g == null || g.getInt("interaction_levels") == 0)
            throw new Fail(400, "No such way of paying.");
        // sellOf is called only to check the order; its result is not kept.
        if (sellId > 0)
            s.sellOf(u, sellId);
        if (price <= 0)
            throw new Fail(400, "Enter an amount to pay.");
        Shop.Payment p = new Shop.Payment();
        p.id = s.newId();
        p.user = u;
        p.gateId = gateId;
        // The amount is rounded to a whole number, e.g. 1500.6 becomes 1501.
        p.amount = Math.round(price);
        p.sellId = sellId;
        p.kind = kind;
        s.payments.put(p.id, p);
        s.lastPaymentId = p.id;
        return p;
    }

    private String bankPage(Shop.Payment p) throws JSONException {
        return "<html><body><h3>" + s.gates.get(p.gateId).getString("name") + (p.bank.isEmpty() ? "" : " - bank " + p.bank) + "</h3>"
                + "<p>Payment " + p.id + ": " + p.amount + " " + s.currency + ".</p><p>" + (p.paid ? "Paid." : "Waiting for the bank to confirm the payment.")
                + "</p><a href=\"#close\">Back to the app</a></body></html>";
    }

    /** POST 1/html/charge {gate_id, price, sell_group_id?, shop_id, data:{bankId} | data:{sku, purchase_token, ...}} */
    Res startCharge(Req r) throws JSONException {
        Shop.User u = r.login();
        JSONObject d = r.body.optJSONObject("data");
        // A Bazaar purchase is known by its purchase_token in data.
        boolean bazaar = d != null && d.has("purchase_token");
        // The payment is opened before the Bazaar refusal, so a refused purchase still leaves an
        // unpaid Payment in s.payments and in lastPaymentId.
        Shop.Payment p = openPayment(u, r.body.optInt("gate_id"), r.body.optDouble("price", 0), r.body.optLong("sell_group_id", 0), bazaar ? "bazaar" : "bank");
        if (bazaar)
            throw new Fail(402, "Cafe Bazaar has not confirmed purchase " + d.optString("purchase_token") + " yet.");
        p.bank = d == null ? "" : d.optString("bankId");
        return Res.html(bankPage(p));
    }

    /** GET 1/html/charge?shop_id=&gate_id=&price=[&sell_group_id=]&_ticket_= (opened in the browser) */
    Res browserCharge(Req r) throws JSONException {
        Shop.User u = r.login();
        return Res.html(bankPage(openPayment(u, (int) r.num("gate_id", 0), Shop.parseLong(r.q("price"), 0), r.num("sell_group_id", 0), "browser")));
    }

    /** POST 1/charge_code {charge_code}: a gift or charge card, once. */
    Res chargeCode(Req r) throws JSONException {
        Shop.User u = r.login();
        // Card codes compare in upper case.
        String code = need(r.body.optString("charge_code"), "Enter the card code.").toUpperCase(Locale.ROOT);
        Long amount = s.chargeCodes.get(code);
        if (amount == null)
            throw new Fail(400, "This card code is not valid.");
        // Set.add gives false for a card already used, so the credit is added at most once per
        // code.
        if (!s.usedCodes.add("charge:" + code))
            throw new Fail(400, "This card has already been used.");
        u.credit += amount;
        s.ledger(u, "Charge card", "", amount);
        return Res.ok(obj().put("credit", u.credit), amount + " " + s.currency + " was added to your credit.");
    }

    // Contact, attribution, licence, cloud

    /** GET 1/contact_subject */
    Res contactSubjects(Req r) throws JSONException {
        return Res.ok(s.cat.getJSONArray("contact_subjects"));
    }

    /** POST 1/contact?viewer_id= {subject_id, name, email, mobile, content} */
    Res contact(Req r) throws JSONException {
        boolean known = false;
        for (JSONObject c : Shop.list(s.cat.getJSONArray("contact_subjects")))
            known |= String.valueOf(c.getInt("id")).equals(r.body.optString("subject_id"));
        if (!known)
            throw new Fail(400, "Choose a subject.");
        need(r.body.optString("content"), "Write your message.");
        String email = r.body.optString("email").trim();
        if (!email.isEmpty() && !Shop.isEmail(email))
            throw new Fail(400, "The e-mail address is not valid.");
        // The body is copied, so the stored contact does not share the request's object.
        s.contacts.add(new JSONObject(r.body.toString()).put("user_id", r.user == null ? 0 : r.user.id).put("date", Shop.now()));
        return Res.ok(obj(), "Thank you. We will answer soon.");
    }

    /** PUT 2/attribution/campaign {content_id} (a visit through a shared link), POST (a share, JSON or multipart) */
    Res attribution(Req r) throws JSONException {
        String referrer = String.valueOf(r.headers.getFirst("referrer")).replace("user-", "");
        // A JSON body wins; otherwise the multipart form field is read, and a missing one parses
        // with the default 0.
        long contentId = r.body.has("content_id") ? r.body.optLong("content_id") : Shop.parseLong(String.valueOf(r.form.get("content_id")), 0);
        // Called only so that an unknown content fails before anything is stored.
        s.content(contentId);
        JSONObject a = obj().put("content_id", contentId).put("referrer", referrer).put("date", Shop.now())
                .put("kind", r.method.equals("PUT") ? "visit" : "share").put("user_id", r.user == null ? 0 : r.user.id);
        if (r.method.equals("POST")) {
            a.put("text", r.body.has("text") ? r.body.optString("text") : r.form.getOrDefault("text", ""))
                    .put("social_media", r.body.has("social_media") ? r.body.optString("social_media") : r.form.getOrDefault("social_media", ""))
                    .put("mimetype", r.body.has("mimetype") ? r.body.optString("mimetype") : r.form.getOrDefault("mimetype", ""));
            for (Shop.Upload up : r.files) {
                up.id = s.newId();
                s.uploads.put(up.id, up);
                // With several files, all are stored but only the last link stays on the record.
                a.put("file", s.link("/uploads/" + up.id));
            }
        }
        s.attributions.add(a);
        return Res.ok(obj().put("count", s.attributions.size()));
    }

    /** GET 2/attribution/report?... : the user's visits and revenue from shared links, as chart series {x, y}. */
    Res attributionReport(Req r) throws JSONException {
        Shop.User u = r.login();
        // TreeMaps sort the keys, so days run from oldest to newest and contents by name.
        TreeMap<String, Long> visits = new TreeMap<>(), daily = new TreeMap<>(), byContent = new TreeMap<>();
        long unpaid = 0, total = 0;
        for (JSONObject a : s.attributions)
            if (a.getString("kind").equals("visit") && a.getString("referrer").equals(String.valueOf(u.id)))
                visits.merge(a.getString("date").substring(0, 10), 1L, Long::sum);
        for (JSONObject v : s.revenues) {
            if (v.getLong("user_id") != u.id)
                continue;
            daily.merge(v.getString("date").substring(0, 10), v.getLong("amount"), Long::sum);
            byContent.merge(s.contents.get(v.getInt("content_id")).getString("name"), v.getLong("amount"), Long::sum);
            total += v.getLong("amount");
            unpaid += v.getBoolean("paid") ? 0 : v.getLong("amount");
        }
        long installs = 0;
        for (long n : visits.values())
            installs += n;
        return Res.ok(obj().put("daily_install", series(visits)).put("install", installs).put("daily_revenue", series(daily))
                .put("revenue", series(byContent)).put("total_revenue", total).put("unpaid_revenue", unpaid));
    }

    private static JSONObject series(Map<String, Long> map) throws JSONException {
        // keySet and values of one map iterate in the same order, so x[i] and y[i] belong
        // together.
        return obj().put("x", new JSONArray(map.keySet())).put("y", new JSONArray(map.values()));
    }

    /** POST 3/activate : always refused; this server holds no book keys and issues no licence. */
    Res activate(Req r) {
        r.login();
        throw new Fail(403, "Licences cannot be issued by this server.");
    }

    /** POST 1/cloud {data:[{product_id, md5, type, action, content}...]} : answers one {md5} per item, in order. */
    Res postCloud(Req r) throws JSONException {
        Shop.User u = r.login();
        JSONArray out = new JSONArray();
        for (JSONObject item : Shop.list(r.body.optJSONArray("data"))) {
            long product = item.optLong("product_id");
            String md5 = item.optString("md5", item.optString("hash_code"));
            // With no md5 or hash_code, the item's text hash in hex serves as its key.
            if (md5.isEmpty())
                md5 = Integer.toHexString(item.toString().hashCode());
            Map<String, JSONObject> items = u.cloud.computeIfAbsent(product, k -> new java.util.LinkedHashMap<>());
            if (item.optString("type").equals("LAST_READ_PAGE"))
                items.values().removeIf(x -> x.optString("type").equals("LAST_READ_PAGE"));
            // An item sent again with the same md5 replaces the old one but keeps its place in the
            // LinkedHashMap.
            items.put(md5, new JSONObject(item.toString()).put("md5", md5).put("date", Shop.now()));
            out.put(obj().put("md5", md5));
        }
        return Res.ok(out);
    }

    /** GET 1/cloud?product_id= : what the user's devices saved for this product. */
    Res getCloud(Req r) throws JSONException {
        Shop.User u = r.login();
        JSONArray out = new JSONArray();
        for (JSONObject item : u.cloud.getOrDefault(r.num("product_id", 0), Collections.emptyMap()).values())
            out.put(obj().put("type", item.optString("type")).put("action", item.optString("action", "ADD")).put("md5", item.getString("md5"))
                    .put("hash", item.getString("md5")).put("data", String.valueOf(item.opt("content"))));
        return Res.ok(out);
    }

    // Links outside the API: pictures, files, uploads, bank pages and the shop's web pages

    Res resource(Req r, String path) throws Exception {
        // Leading slashes are dropped, so p[0] is the first segment, e.g. "img" in /img/cover/5.
        String[] p = path.replaceAll("^/+", "").split("/");
        switch (p[0]) {
            case "img":
                if (p.length < 3)
                    break;
                String size = r.q("size");
                int scale = size.equals("xlarge") ? 4 : size.equals("large") ? 2 : 1;
                boolean wide = p[1].equals("banner");
                boolean square = !wide && !p[1].equals("cover") && !p[1].equals("back") && !p[1].equals("group");
                // Banners are always 640x240 because the scale applies only to the other branch.
                // Covers, backs and groups are 120x180 and the rest 96x96, times the scale, e.g. a
                // large cover is 240x360.
                return Res.bytes(picture(path, wide ? 640 : (square ? 96 : 120) * scale, wide ? 240 : (square ? 96 : 180) * scale), "image/png");
            case "uploads":
                Shop.Upload up = s.uploads.get(Shop.parseLong(p.length > 1 ? p[1] : "", -1));
                if (up != null)
                    return Res.bytes(up.bytes, up.type);
                break;
            case "files":
                return file(p);
            case "download":
                JSONObject app = s.cat.getJSONObject("app");
                // Only the exact update_url path serves the update file.
                if (path.equals(app.getString("update_url")))
                    return Res.bytes(apk(app.getLong("latest_version")), "application/vnd.android.package-archive");
                break;
            case "bank":
                // A /bank/<number> whose number is a payment id shows that payment. Any other bank
                // link shows the generic page.
                if (p.length > 1 && s.payments.containsKey(Shop.parseLong(p[1], -1)))
                    return Res.html(bankPage(s.payments.get(Shop.parseLong(p[1], -1))));
                return Res.html("<html><body><p>Choose the amount in the app to pay through this bank.</p><a href=\"#close\">Back</a></body></html>");
            case "content":
            case "b":
                JSONObject c = s.contents.get((int) Shop.parseLong(p.length > 1 ? p[1] : "", -1));
                if (c != null)
                    return Res.html("<html><body><h3>" + c.getString("name") + "</h3><p>" + c.optString("description") + "</p></body></html>");
                break;
            default:
                break;
        }
        return Res.fail(404, "Not found: " + path);
    }

    /** /files/<productId>/<user file token>.<ext>: the file of a product the user owns (or a free one). */
    private Res file(String[] p) throws Exception {
        // At least three segments are needed. A shipped product has no file.
        JSONObject product = p.length > 2 ? s.products.get((int) Shop.parseLong(p[1], -1)) : null;
        if (product == null || s.shippable(product))
            return Res.fail(404, "No such file.");
        // Everything from the first dot on is dropped, e.g. "abc.pdf" gives token "abc".
        String token = p[2].replaceAll("\\..*$", "");
        // A free product is open to all. Otherwise some user must hold both this file token and
        // the product.
        boolean allowed = product.getLong("price") == 0;
        for (Shop.User u : s.users.values())
            allowed |= u.fileToken.equals(token) && u.owned.contains(product.getInt("id"));
        if (!allowed)
            return Res.fail(403, "Buy this item to download it.");
        String ext = s.formats.get(product.getInt("format_id")).getString("ext");
        byte[] bytes = fileBytes(s.contents.get(product.getInt("content_id")), ext);
        if (bytes == null)
            return Res.fail(404, "This server has no " + ext + " file to send.");
        // Only pdf, epub, mp3 and mp4 get bytes from fileBytes, so the last type here is reached
        // only by mp4.
        return Res.bytes(bytes, ext.equals("pdf") ? "application/pdf" : ext.equals("epub") ? "application/epub+zip" : ext.equals("mp3") ? "audio/mpeg" : "video/mp4");
    }

    /** The file /files/ sends for a content in this format, or null for a format this server makes no file of. */
    static byte[] fileBytes(JSONObject c, String ext) throws JSONException {
        try {
            if (ext.equals("pdf"))
                return pdf(c.getString("name"), c.optString("description"));
            if (ext.equals("epub"))
                return epub(c.getString("name"), c.optString("description"));
            if (ext.equals("mp3"))
                return mp3(c.getString("name"), c.optString("subtitle"));
            if (ext.equals("mp4"))
                return mp4(c.getString("name"));
            return null;
        } catch (IOException e) {
            // IOException is wrapped so that callers need only declare JSONException.
            throw new java.io.UncheckedIOException(e);
        }
    }

    private final Map<String, byte[]> pictures = new java.util.HashMap<>();

    /** A plain picture whose colours come from its path, so every cover and banner looks different. */
    private byte[] picture(String key, int w, int h) throws IOException {
        // Pictures are cached per path and width for the life of this object.
        String k = key + w;
        if (!pictures.containsKey(k)) {
            int hash = key.hashCode();
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // The hash's lowest byte picks the background hue and its second byte the stripe's
            // hue.
            g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.6f, 0.5f));
            // The stripe starts at two thirds of the height and is a sixth tall, e.g. 120 to 150
            // in a 180-pixel picture.
            g.fillRect(0, h * 2 / 3, w, h / 6);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pictures.put(k, out.toByteArray());
        }
        return pictures.get(k);
    }

    private static String ascii(String s) {
        // Characters outside printable ASCII become '?'. Backslashes are escaped before
        // parentheses so the escapes added for them are not doubled.
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A one-page PDF with the title and description. */
    static byte[] pdf(String title, String text) {
        // ascii() leaves only ASCII, so the character count given as /Length equals the byte
        // count.
        String content = "BT /F1 20 Tf 60 740 Td (" + ascii(title) + ") Tj /F1 12 Tf 0 -36 Td (" + ascii(text) + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            // Offsets are counted in characters, which equal ISO-8859-1 bytes because every
            // character here is ASCII.
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        // The count includes the free object 0, so 5 objects give "0 6".
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets)
            sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The app's update file: a small archive naming the version it carries. */
    static byte[] apk(long version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("META-INF/MANIFEST.MF");
            // A fixed date, so the file is the same at each request (a download resumes into it).
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(("Manifest-Version: 1.0\r\nVersion-Code: " + version + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** A one-chapter EPUB 2 with the title and description. */
    static byte[] epub(String title, String text) throws IOException {
        // '&' is escaped before '<' so the '&' of "&lt;" is not escaped again.
        String t = title.replace("&", "&amp;").replace("<", "&lt;"), body = text.replace("&", "&amp;").replace("<", "&lt;");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // EPUB readers expect mimetype as the first entry, uncompressed. A STORED entry needs
            // its size and CRC set before putNextEntry, or ZipOutputStream throws.
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry e = new ZipEntry("mimetype");
            e.setMethod(ZipEntry.STORED);
            e.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(mime);
            String[][] files = {
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"id\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + t + "</dc:title><dc:identifier id=\"id\">" + Math.abs(title.hashCode())
                    + "</dc:identifier><dc:language>en</dc:language></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>"},
                {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>" + t
                    + "</text></docTitle><navMap><navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter 1</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint></navMap></ncx>"},
                {"OEBPS/chapter1.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + t
                    + "</title></head><body><h1>" + t + "</h1><p>" + body + "</p></body></html>"}};
            for (String[] f : files) {
                zip.putNextEntry(new ZipEntry(f[0]));
                zip.write(f[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    /** An ID3v2.3 text frame: id, size, flags, ISO-8859-1 marker, text. */
    private static void id3Frame(ByteArrayOutputStream out, String id, String text) {
        // The size counts the encoding byte as well as the text.
        byte[] t = text.replaceAll("[^\\x20-\\x7e]", "?").getBytes(StandardCharsets.ISO_8859_1);
        out.writeBytes(id.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(ByteBuffer.allocate(4).putInt(t.length + 1).array());
        // Two flag bytes, then encoding 0, i.e. ISO-8859-1.
        out.writeBytes(new byte[]{0, 0, 0});
        out.writeBytes(t);
    }

    /** An MP3: an ID3v2.3 tag with the title and artist, then a second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
    static byte[] mp3(String title, String artist) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        id3Frame(frames, "TIT2", title);
        id3Frame(frames, "TPE1", artist);
        int size = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // "ID3", version 3.0, no flags, then the size in 7-bit bytes, e.g. 300 gives 0, 0, 2, 44.
        out.writeBytes(new byte[]{'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
        out.writeBytes(frames.toByteArray());
        // 144 * 128000 / 44100 = 417 bytes a frame; all-zero side information and main data decode to silence.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        // 0x90 selects 128 kbit/s at 44.1 kHz with no padding, matching the 417-byte frames.
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x44;
        // 38 frames of 1152 samples at 44.1 kHz last about 0.99 seconds.
        for (int i = 0; i < 38; i++)
            out.writeBytes(frame);
        return out.toByteArray();
    }

    /** An ISO base media box: size, type, body. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts)
            body.writeBytes(part);
        // The box size counts its own 8-byte header, e.g. an empty "mdat" is 8 bytes.
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(body.toByteArray()).array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values)
            b.putInt(v);
        return b.array();
    }

    /** An MP4 (ISO base media) with one empty video track of one second and the title in its user data. */
    static byte[] mp4(String title) {
        // The identity matrix, in 16.16 fixed point except the last value, which is 2.30.
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        // Timescale 1000 with duration 1000 makes one second. Rate and volume are 1.0, and the
        // next track id is 2.
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 1000, 0x10000), new byte[]{1, 0, 0, 0}, ints(0, 0), ints(matrix), ints(0, 0, 0, 0, 0, 0, 2));
        // Flags 3 mark the track enabled and in the movie. Track 1 lasts 1000 units at 320x240 in
        // 16.16 fixed point.
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, 1000, 0, 0, 0, 0), ints(matrix), ints(320 << 16, 240 << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 1000, 1000), new byte[]{0x55, (byte) 0xc4, 0, 0});
        byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes(StandardCharsets.US_ASCII), ints(0, 0, 0), new byte[]{'V', 'i', 'd', 'e', 'o', 0});
        // One data reference with flag 1: the media is in this file.
        byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
        // Every sample table is empty, so the track has no samples and mdat stays empty.
        byte[] stbl = box("stbl", box("stsd", ints(0, 0)), box("stts", ints(0, 0)), box("stsc", ints(0, 0)), box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] minf = box("minf", box("vmhd", ints(1, 0, 0)), dinf, stbl);
        byte[] name = title.replaceAll("[^\\x20-\\x7e]", "?").getBytes(StandardCharsets.ISO_8859_1);
        byte[] udta = box("udta", box("\u00a9nam", ByteBuffer.allocate(4).putShort((short) name.length).putShort((short) 0x55c4).array(), name));
        return concat(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(0x200), "isommp41".getBytes(StandardCharsets.US_ASCII)),
                box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)), udta), box("mdat"));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.writeBytes(part);
        return out.toByteArray();
    }
}
