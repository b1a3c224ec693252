// Stand-in for the shop's backend server, used by the tests and the launcher that run the app under
// Robolectric. It listens on 127.0.0.1, answers the API calls the app makes
// (<base>/<lang>_<country>/<code>/<path>?<query>) from the in-memory shop in Shop.java (catalogue
// from stubs/server/catalog.json plus users, baskets, sells and the rest), and serves the covers,
// banners, uploads and downloadable files its answers link to. Every answer is computed from that
// state; GET answers carry an ETag and a matching If-None-Match gets 304.
//
// Use: StubServer server = new StubServer(); server.start(); (127.0.0.1, ephemeral port, or
// server.start(port) / -Dstubserver.port=N for the port public_url_server_request names), then
// point the app at server.getBaseUrl() ("http://127.0.0.1:<port>"); server.stop() at the end.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private static final Pattern LOCALE = Pattern.compile("[a-z]{2}_[A-Z]{2}");

    final Shop shop;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Handlers handlers;
    private HttpServer http;
    private ExecutorService executor;

    /** Loads the catalogue the way Shop.loadCatalog describes. */
    public StubServer() throws IOException, JSONException {
        this(Shop.loadCatalog());
    }

    public StubServer(JSONObject catalog) throws JSONException {
        shop = new Shop(catalog);
        Handlers h = handlers = new Handlers(shop);
        route("GET 1/viewer", h::viewerConfig);
        route("GET 3/viewer", h::viewer);
        route("GET 3/shop", h::shop);
        route("GET 1/format", h::formats);
        route("GET 2/whats_new", h::whatsNew);
        route("GET 3/user", h::user);
        route("PUT 3/user", h::uploadAvatar);
        route("PUT 1/user", h::updateProfile);
        route("GET 1/user", h::transactions);
        route("GET 3/basket", h::basket);
        route("GET 3/notification", h::notifications);
        route("PUT 2/notification", h::markNotificationsRead);
        route("POST 2/login", h::requestLoginCode);
        route("GET 2/login", h::verifyLogin);
        route("PUT 2/login", h::sendPushToken);
        route("POST 1/login", h::passwordLogin);
        route("POST 1/register", h::register);
        route("POST 1/forgot_password", h::requestPasswordReset);
        route("GET 1/forgot_password", h::checkResetCode);
        route("PUT 1/forgot_password", h::resetPassword);
        route("GET 1/content", h::content);
        route("GET 1/my_content", h::myContent);
        route("GET 1/product", h::product);
        route("GET 2/abn_product_id", h::abnProducts);
        route("POST 2/existing_inform", h::existingInform);
        route("GET 1/person", h::person);
        route("GET 3/subject", h::subject);
        route("GET 1/tag", h::tag);
        route("GET 2/contentgroup", h::contentGroup);
        route("GET 3/search", h::search);
        route("GET 1/review", h::reviews);
        route("POST 1/review", h::postReview);
        route("POST 1/rate", h::rate);
        route("DELETE 1/rate", h::rate);
        route("POST 2/favorite", h::favorite);
        route("DELETE 2/favorite", h::favorite);
        route("POST 2/basket", h::addToBasket);
        route("DELETE 2/basket", h::removeFromBasket);
        route("PUT 2/basket", h::updateBasket);
        route("GET 2/province", h::provinces);
        route("GET 2/city", h::cities);
        route("POST 1/sell", h::sell);
        route("GET 2/sell_group", h::sellGroups);
        route("GET 3/gate", h::basketGates);
        route("GET 1/gate", h::chargeGates);
        route("GET 1/gate_initialize", h::gateInitialize);
        route("POST 1/html/charge", h::startCharge);
        route("GET 1/html/charge", h::browserCharge);
        route("POST 1/charge_code", h::chargeCode);
        route("GET 1/contact_subject", h::contactSubjects);
        route("POST 1/contact", h::contact);
        route("GET 1/terms", r -> Res.html(shop.page("terms")));
        route("GET 2/privacy", r -> Res.html(shop.page("privacy")));
        route("GET 2/attribution/agreement", r -> Res.html(shop.page("agreement")));
        route("GET 2/free_delivery", r -> Res.html(shop.page("free_delivery")));
        route("PUT 2/attribution/campaign", h::attribution);
        route("POST 2/attribution/campaign", h::attribution);
        route("GET 2/attribution/report", h::attributionReport);
        route("POST 3/activate", h::activate);
        route("POST 1/cloud", h::postCloud);
        route("GET 1/cloud", h::getCloud);
    }

    private void route(String key, Handler handler) {
        routes.put(key, handler);
    }

    /** Starts on an ephemeral port, or on the port in the system property stubserver.port. */
    public void start() throws IOException {
        start(Integer.getInteger("stubserver.port", 0));
    }

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        shop.baseUrl = getBaseUrl();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** "http://127.0.0.1:<port>", without a trailing slash: the value public_url_server_request holds. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // Out-of-band accessors: what a person would get outside the app, and a test's own payment.

    /** The last sign-in code sent by SMS or e-mail to this phone number or address, or null. */
    public String getLastLoginCode(String username) {
        synchronized (shop) {
            Shop.LoginCode c = shop.loginCodes.get(Shop.normalize(username));
            return c == null || c.channel == 2 ? null : c.code;
        }
    }

    /** The last text the server sent (SMS or e-mail) to this phone number or address, or null. */
    public String getLastMessageTo(String username) {
        synchronized (shop) {
            return shop.outbox.get(Shop.normalize(username));
        }
    }

    /**
     * The user's phone sends an SMS to the shop's panel number: a sign-in code asked for with channel
     * 2 or a password-reset code is then accepted (its digits read as Latin ones, as the panel reads
     * them). Returns false when the text matches no code.
     */
    public boolean receiveSms(String fromMobile, String text) {
        synchronized (shop) {
            return shop.receiveSms(Shop.normalize(fromMobile), Shop.normalize(text));
        }
    }

    /** Id of the last payment a bank gateway, the browser charge or Bazaar opened, or 0. */
    public long getLastPaymentId() {
        synchronized (shop) {
            return shop.payments.isEmpty() ? 0 : shop.lastPaymentId;
        }
    }

    /** A test's own call: the bank (or Bazaar) confirms this payment. */
    public void markPaymentPaid(long paymentId) {
        synchronized (shop) {
            shop.confirmPayment(paymentId);
        }
    }

    /** The last message sent through the contact form, as the server stored it, or null. */
    public JSONObject getLastContact() {
        synchronized (shop) {
            return shop.contacts.isEmpty() ? null : shop.contacts.get(shop.contacts.size() - 1);
        }
    }

    /** The attribution records the server holds (link visits and shares), oldest first. */
    public List<JSONObject> getAttributions() {
        synchronized (shop) {
            return new ArrayList<>(shop.attributions);
        }
    }

    /** The user's credit in Rial (credit plus unexpired gift), or -1 for an unknown user. */
    public long getCredit(String username) {
        synchronized (shop) {
            Shop.User u = shop.usersByName.get(Shop.normalize(username));
            return u == null ? -1 : u.credit + shop.giftOf(u);
        }
    }

    /** The shop posts a notice to everybody; returns its id. */
    public int postNotice(String subject, String body) {
        synchronized (shop) {
            try {
                shop.notify(null, subject, body);
                return shop.notices.get(shop.notices.size() - 1).getInt("id");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The shop publishes a new version of the app: what's-new offers it from then on. */
    public void releaseVersion(long version, boolean required) {
        synchronized (shop) {
            try {
                shop.cat.getJSONObject("app").put("latest_version", version).put("required", required);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether this user's app has marked the notice read on the server. */
    public boolean isNoticeRead(String username, int id) {
        synchronized (shop) {
            Shop.User u = shop.usersByName.get(Shop.normalize(username));
            return u != null && u.readNotices.contains(id);
        }
    }

    // Transport

    private void exchange(HttpExchange ex) throws IOException {
        Req r = new Req();
        Res res;
        try {
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            r.raw = ex.getRequestBody().readAllBytes();
            r.query = parseQuery(ex.getRequestURI().getRawQuery());
            String[] segs = ex.getRequestURI().getRawPath().split("/");
            int i = 0;
            while (i < segs.length && !LOCALE.matcher(segs[i]).matches())
                i++;
            synchronized (shop) {
                if (i + 1 >= segs.length) {
                    res = handlers.resource(r, ex.getRequestURI().getRawPath());
                } else {
                    r.code = segs[i + 1];
                    r.path = String.join("/", Arrays.copyOfRange(segs, i + 2, segs.length));
                    readBody(r);
                    r.user = shop.tickets.get(r.q("_ticket_"));
                    Handler h = routes.get(r.method + " " + r.code + "/" + r.path);
                    res = h == null ? Res.fail(404, "No such call: " + r.method + " " + r.code + "/" + r.path) : h.handle(r);
                }
            }
        } catch (Fail f) {
            res = Res.fail(f.status, f.getMessage());
        } catch (Exception e) {
            res = Res.fail(500, String.valueOf(e));
        }
        send(ex, r, res);
    }

    private static void readBody(Req r) {
        String type = r.headers.getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find())
                parseMultipart(r, m.group(1));
        } else if (r.raw.length > 0) {
            String text = new String(r.raw, StandardCharsets.UTF_8).trim();
            try {
                if (text.startsWith("{"))
                    r.body = new JSONObject(text);
            } catch (JSONException e) {
                throw new Fail(400, "The request body is not valid JSON.");
            }
        }
    }

    private static void parseMultipart(Req r, String boundary) {
        byte[] b = r.raw;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
                break;
            start += 2;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0)
                break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name");
            String fileName = headerAttr(head, "filename");
            if (fileName != null) {
                Shop.Upload u = new Shop.Upload();
                u.field = name;
                u.name = fileName;
                u.bytes = data;
                Matcher m = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                u.type = m.find() ? m.group(1) : "application/octet-stream";
                r.files.add(u);
            } else if (name != null) {
                r.form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** Splits a raw query; values are URL-decoded, a value that does not decode is kept as sent. */
    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void send(HttpExchange ex, Req r, Res res) throws IOException {
        byte[] out;
        String type;
        if (res.bytes != null) {
            out = res.bytes;
            type = res.type;
        } else if (res.html != null) {
            out = res.html.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            JSONObject envelope = new JSONObject();
            try {
                envelope.put("data", res.data == null ? JSONObject.NULL : res.data);
                envelope.put("msg", res.msg);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            out = envelope.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        int status = res.status;
        if (("GET".equals(r.method) || "HEAD".equals(r.method)) && status == 200) {
            String etag = etag(out);
            h.set("ETag", etag);
            if (etag.equals(r.headers.getFirst("If-None-Match"))) {
                ex.sendResponseHeaders(304, -1);
                ex.close();
                return;
            }
        }
        if (res.bytes != null) {
            h.set("Accept-Ranges", "bytes");
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(r.headers.getFirst("Range")));
            if (status == 200 && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                long len = out.length;
                long from = m.group(1).isEmpty() ? Math.max(0, len - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
                long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
                if (from >= len || from > to) {
                    h.set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    ex.close();
                    return;
                }
                h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
                out = Arrays.copyOfRange(out, (int) from, (int) to + 1);
                status = 206;
            }
        }
        if ("HEAD".equals(r.method)) {
            h.set("Content-Length", String.valueOf(out.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static String etag(byte[] body) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(body);
            StringBuilder sb = new StringBuilder("\"");
            for (int i = 0; i < 10; i++)
                sb.append(String.format("%02x", d[i]));
            return sb.append('"').toString();
        } catch (Exception e) {
            return "\"" + Arrays.hashCode(body) + "\"";
        }
    }

    interface Handler {
        Res handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer with an error status and message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static class Req {
        String method, code, path;
        Headers headers;
        byte[] raw;
        Map<String, List<String>> query = new LinkedHashMap<>();
        JSONObject body = new JSONObject();
        final Map<String, String> form = new HashMap<>();
        final List<Shop.Upload> files = new ArrayList<>();
        Shop.User user;

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        boolean has(String key) {
            return !q(key).isEmpty();
        }

        long num(String key, long def) {
            return Shop.parseLong(q(key), def);
        }

        Shop.User login() {
            if (user == null)
                throw new Fail(401, "Please sign in first.");
            return user;
        }
    }

    static class Res {
        int status = 200;
        Object data = JSONObject.NULL;
        String msg = "";
        String html;
        byte[] bytes;
        String type;

        static Res ok(Object data) {
            return ok(data, "");
        }

        static Res ok(Object data, String msg) {
            Res r = new Res();
            r.data = data;
            r.msg = msg;
            return r;
        }

        static Res fail(int status, String msg) {
            Res r = new Res();
            r.status = status;
            r.msg = msg;
            return r;
        }

        static Res html(String html) {
            Res r = new Res();
            r.html = html;
            return r;
        }

        static Res bytes(byte[] bytes, String type) {
            Res r = new Res();
            r.bytes = bytes;
            r.type = type;
            return r;
        }
    }
}
