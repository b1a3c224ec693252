// Stand-in for the shop's backend server (see StubServer), used by the tests and the launcher: the
// catalogue read from catalog.json and the in-memory state every answer is computed from (users,
// login codes, viewers, baskets and sells, credit, charge and discount codes, favourites, rates,
// reviews, notifications, uploads), with the shop's own rules and the JSON shapes the app parses.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;

class Shop {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    static final int PAID = 20;

    final JSONObject cat;
    String baseUrl = "";
    final String currency;

    // Catalogue, by id
    final Map<Integer, JSONObject> contents = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
            formats = new LinkedHashMap<>(), persons = new LinkedHashMap<>(), subjects = new LinkedHashMap<>(),
            tags = new LinkedHashMap<>(), groups = new LinkedHashMap<>(), admins = new LinkedHashMap<>(),
            provinces = new LinkedHashMap<>(), cities = new LinkedHashMap<>(), transports = new LinkedHashMap<>(),
            gates = new LinkedHashMap<>();
    final Map<String, JSONObject> discounts = new HashMap<>();
    final Map<String, Long> chargeCodes = new HashMap<>();
    final Map<String, Integer> serials = new HashMap<>();

    // State
    final Map<Integer, Integer> stock = new HashMap<>();
    final Map<Integer, Long> visits = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> usersByName = new HashMap<>();
    final Map<String, User> tickets = new HashMap<>();
    final Map<String, LoginCode> loginCodes = new HashMap<>();
    final Map<String, Reset> resets = new HashMap<>();
    final Map<String, String> outbox = new HashMap<>();
    final Map<String, JSONObject> viewers = new HashMap<>();
    final Map<Long, Sell> sells = new LinkedHashMap<>();
    final Set<String> usedCodes = new HashSet<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<Integer, Map<Long, Integer>> rates = new HashMap<>();
    final List<JSONObject> notices = new ArrayList<>();
    final Map<Long, Payment> payments = new LinkedHashMap<>();
    final Map<Long, Upload> uploads = new HashMap<>();
    final List<JSONObject> attributions = new ArrayList<>(), revenues = new ArrayList<>(), contacts = new ArrayList<>(),
            informs = new ArrayList<>();
    long lastPaymentId;
    private long nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    static class User {
        long id;
        String username, mobile = "", email = "", password = "", firstName = "", lastName = "", avatarUrl = "",
                pushToken = "", fileToken, giftExpire = "";
        int gender;
        long credit, gift;
        boolean mobileValidated, emailValidated;
        JSONObject attributes = new JSONObject();
        final Set<Integer> owned = new LinkedHashSet<>(), favorites = new LinkedHashSet<>(), readNotices = new HashSet<>();
        final LinkedList<Integer> visited = new LinkedList<>();
        final List<JSONObject> ledger = new ArrayList<>();
        final Map<Long, Map<String, JSONObject>> cloud = new HashMap<>();
        Sell basket;
    }

    static class LoginCode {
        String username, code;
        int channel;
        long expires;
        boolean confirmed;
    }

    static class Reset {
        String code;
        User user;
        long expires;
        boolean validated;
    }

    static class Sell {
        long id;
        User user;
        final LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
        final Map<Integer, Long> referrers = new HashMap<>();
        String discountCode = "", description = "", created, paidDate = "", factor = "";
        int transportId = -1, state;
        JSONObject address;
        JSONObject invoice;
    }

    static class Review {
        long id, parentId, userId;
        int contentId;
        String comment, userName, date;
    }

    static class Payment {
        long id, amount, sellId;
        User user;
        int gateId;
        String bank = "", kind;
        boolean paid;
    }

    static class Upload {
        long id;
        String field, name, type;
        byte[] bytes;
    }

    /**
     * The catalogue: the file named by the system property stubserver.catalog, else
     * stubs/server/catalog.json under the working directory (the project root when Maven runs), else
     * the class path resource /catalog.json (stubs/server as a resource folder).
     */
    static JSONObject loadCatalog() throws IOException, JSONException {
        String prop = System.getProperty("stubserver.catalog");
        Path file = Paths.get(prop != null ? prop : "stubs/server/catalog.json");
        if (Files.isRegularFile(file))
            return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        try (InputStream in = Shop.class.getResourceAsStream("/catalog.json")) {
            if (in == null)
                throw new IOException("catalog.json not found: " + file.toAbsolutePath() + " nor on the class path");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    Shop(JSONObject cat) throws JSONException {
        this.cat = cat;
        currency = cat.getJSONObject("shop").getJSONObject("currency").getString("name");
        index(cat.getJSONArray("formats"), formats);
        index(cat.getJSONArray("persons"), persons);
        index(cat.getJSONArray("subjects"), subjects);
        index(cat.getJSONArray("tags"), tags);
        index(cat.getJSONArray("groups"), groups);
        index(cat.getJSONArray("admins"), admins);
        index(cat.getJSONArray("provinces"), provinces);
        index(cat.getJSONArray("transport_methods"), transports);
        index(cat.getJSONArray("gates"), gates);
        index(cat.getJSONArray("contents"), contents);
        for (JSONObject c : contents.values()) {
            for (JSONObject p : list(c.getJSONArray("products"))) {
                p.put("content_id", c.getInt("id"));
                products.put(p.getInt("id"), p);
                if (p.has("stock"))
                    stock.put(p.getInt("id"), p.getInt("stock"));
            }
            visits.put(c.getInt("id"), 0L);
        }
        for (JSONObject p : provinces.values())
            for (JSONObject c : list(p.getJSONArray("cities")))
                cities.put(c.getInt("id"), c.put("province_id", p.getInt("id")));
        for (JSONObject d : list(cat.getJSONArray("discount_codes")))
            discounts.put(d.getString("code").toUpperCase(Locale.ROOT), d);
        for (JSONObject c : list(cat.getJSONArray("charge_codes")))
            chargeCodes.put(c.getString("code").toUpperCase(Locale.ROOT), c.getLong("amount"));
        for (JSONObject s : list(cat.getJSONArray("serials")))
            serials.put(s.getString("serial").toUpperCase(Locale.ROOT), s.getInt("product_id"));
        notices.addAll(list(cat.getJSONArray("notifications")));
        for (JSONObject u : list(cat.getJSONArray("users"))) {
            User user = createUser(u.getString("username"));
            user.mobile = u.optString("mobile");
            user.email = u.optString("email");
            user.password = u.optString("password");
            user.firstName = u.optString("first_name");
            user.lastName = u.optString("last_name");
            user.credit = u.optLong("credit");
        }
    }

    private static void index(JSONArray array, Map<Integer, JSONObject> map) throws JSONException {
        for (JSONObject o : list(array))
            map.put(o.getInt("id"), o);
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            result.add(array.getJSONObject(i));
        return result;
    }

    static List<Integer> ints(JSONArray array) throws JSONException {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            result.add(array.getInt(i));
        return result;
    }

    static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (RuntimeException e2) {
                return def;
            }
        }
    }

    /** Phone numbers and e-mail addresses compare without spaces, case and a leading +98/0098. */
    static String normalize(String username) {
        String s = username == null ? "" : username.trim().toLowerCase(Locale.ROOT).replace(" ", "");
        // Persian and Arabic-Indic digits, which the app shows and may send back as read from its views
        for (int i = 0; i <= 9; i++)
            s = s.replace((char) ('\u06F0' + i), (char) ('0' + i)).replace((char) ('\u0660' + i), (char) ('0' + i));
        if (s.startsWith("+98"))
            s = "0" + s.substring(3);
        else if (s.startsWith("0098"))
            s = "0" + s.substring(4);
        return s;
    }

    static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isMobile(String s) {
        return s.matches("09\\d{9}");
    }

    long newId() {
        return ++nextId;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }

    static String now() {
        return LocalDateTime.now(TEHRAN).format(DATE);
    }

    static LocalDateTime date(String s) {
        return LocalDateTime.parse(s, DATE);
    }

    String link(String path) {
        return path == null || path.isEmpty() || !path.startsWith("/") ? path : baseUrl + path;
    }

    String page(String name) throws JSONException {
        return "<html><body>" + cat.getJSONObject("pages").getString(name) + "</body></html>";
    }

    JSONObject content(long id) {
        JSONObject c = contents.get((int) id);
        if (c == null)
            throw new Fail(404, "This item is not in the shop.");
        return c;
    }

    JSONObject productOf(long id) {
        JSONObject p = products.get((int) id);
        if (p == null)
            throw new Fail(404, "This product is not in the shop.");
        return p;
    }

    void checkShop(String shopId) throws JSONException {
        if (!shopId.isEmpty() && !shopId.equals(cat.getJSONObject("shop").getString("id")))
            throw new Fail(404, "No such shop.");
    }

    // Users and sign-in

    User createUser(String username) {
        User u = new User();
        u.id = newId();
        u.username = normalize(username);
        if (isEmail(u.username))
            u.email = u.username;
        else
            u.mobile = u.username;
        u.fileToken = token(8);
        users.put(u.id, u);
        usersByName.put(u.username, u);
        return u;
    }

    String openSession(User u) {
        String ticket = token(16);
        tickets.put(ticket, u);
        return ticket;
    }

    /** Records a text the server "sends" by SMS or e-mail; tests read it back through StubServer. */
    void sendText(String to, String text) {
        outbox.put(normalize(to), text);
    }

    boolean receiveSms(String from, String text) {
        LoginCode c = loginCodes.get(from);
        if (c != null && c.channel == 2 && text.contains(c.code) && c.expires > System.currentTimeMillis()) {
            c.confirmed = true;
            return true;
        }
        for (Reset r : resets.values()) {
            if (text.contains(r.code) && from.equals(normalize(r.user.mobile)) && r.expires > System.currentTimeMillis()) {
                r.validated = true;
                return true;
            }
        }
        return false;
    }

    long giftOf(User u) {
        return u.gift > 0 && !u.giftExpire.isEmpty() && date(u.giftExpire).isBefore(LocalDateTime.now(TEHRAN)) ? 0 : u.gift;
    }

    void ledger(User u, String title, String gate, long price) throws JSONException {
        u.ledger.add(new JSONObject().put("title", title).put("date", now()).put("gate", gate).put("price", price));
    }

    // Catalogue queries

    boolean underSubject(int subject, int ancestor) throws JSONException {
        for (int s = subject; s > 0; s = subjects.containsKey(s) ? subjects.get(s).getInt("parent") : 0)
            if (s == ancestor)
                return true;
        return false;
    }

    long unitPrice(JSONObject p) throws JSONException {
        return p.getLong("price") - p.getLong("price") * p.optInt("discount_percent") / 100;
    }

    boolean shippable(JSONObject p) throws JSONException {
        return formats.get(p.getInt("format_id")).optBoolean("shippable");
    }

    boolean salable(JSONObject p) throws JSONException {
        return !p.has("stock") || stock.get(p.getInt("id")) > 0;
    }

    long minPrice(JSONObject c, boolean discounted) throws JSONException {
        long min = Long.MAX_VALUE;
        for (JSONObject p : list(c.getJSONArray("products")))
            min = Math.min(min, discounted ? unitPrice(p) : p.getLong("price"));
        return min;
    }

    long maxPrice(JSONObject c, boolean discounted) throws JSONException {
        long max = 0;
        for (JSONObject p : list(c.getJSONArray("products")))
            max = Math.max(max, discounted ? unitPrice(p) : p.getLong("price"));
        return max;
    }

    private boolean compare(double a, String op, double b) {
        switch (op) {
            case "eq": return a == b;
            case "ne": return a != b;
            case "lt": return a < b;
            case "lte": return a <= b;
            case "gt": return a > b;
            case "gte": return a >= b;
            default: throw new Fail(400, "Unknown filter operator " + op);
        }
    }

    private boolean matchesFilter(JSONObject c, String filter) throws JSONException {
        String[] f = filter.split("\\|\\|");
        if (f.length != 3)
            throw new Fail(400, "Bad filter " + filter);
        String name = f[0], op = f[1], value = f[2];
        if (value.equals("-1") || value.isEmpty())
            return true;
        double v = parseLong(value, Long.MIN_VALUE);
        switch (name) {
            case "subject":
                for (int s : ints(c.getJSONArray("subjects")))
                    if (underSubject(s, (int) v))
                        return !op.equals("ne");
                return op.equals("ne");
            case "content_type":
                return compare(c.getInt("type_id"), op, v);
            case "tab":
                return compare(c.getInt("tab"), op, v);
            case "price":
                return compare(minPrice(c, true), op, v);
            case "format":
            case "person":
            case "tag":
                List<Integer> ids = new ArrayList<>();
                if (name.equals("format"))
                    for (JSONObject p : list(c.getJSONArray("products")))
                        ids.add(p.getInt("format_id"));
                else if (name.equals("person"))
                    for (JSONObject p : list(c.getJSONArray("people")))
                        ids.add(p.getInt("id"));
                else
                    ids = ints(c.getJSONArray("tags"));
                return ids.contains((int) v) != op.equals("ne");
            case "name":
                return c.getString("name").toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            default:
                throw new Fail(400, "Unknown filter " + name);
        }
    }

    boolean matchesText(JSONObject c, String text) throws JSONException {
        StringBuilder sb = new StringBuilder(c.getString("name")).append(' ').append(c.optString("subtitle"))
                .append(' ').append(c.optString("description"));
        for (JSONObject p : list(c.getJSONArray("people")))
            sb.append(' ').append(persons.get(p.getInt("id")).getString("name"));
        for (int t : ints(c.getJSONArray("tags")))
            sb.append(' ').append(tags.get(t).getString("name"));
        String hay = sb.toString().toLowerCase(Locale.ROOT);
        for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+"))
            if (!hay.contains(word))
                return false;
        return true;
    }

    private static Set<Integer> idSet(String csv) {
        Set<Integer> ids = new HashSet<>();
        for (String s : csv.split(","))
            if (!s.trim().isEmpty())
                ids.add((int) parseLong(s, -1));
        return ids;
    }

    /**
     * The contents a listing asks for: tab, group_id, kind (person, subject, content_tag, free,
     * discounted, newest, popular), search and any number of filter=<name>||<op>||<value>.
     */
    List<JSONObject> select(Map<String, List<String>> q) throws JSONException {
        String kind = first(q, "kind");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject c : contents.values()) {
            if (!first(q, "tab").isEmpty() && c.getInt("tab") != parseLong(first(q, "tab"), -1))
                continue;
            if (!first(q, "group_id").isEmpty() && c.optInt("group_id") != parseLong(first(q, "group_id"), -1))
                continue;
            if (kind.equals("person")) {
                Set<Integer> ids = idSet(first(q, "person_ids"));
                boolean any = false;
                for (JSONObject p : list(c.getJSONArray("people")))
                    any |= ids.contains(p.getInt("id"));
                if (!any)
                    continue;
            }
            if (kind.equals("subject")) {
                boolean any = false;
                for (int id : idSet(first(q, "subject_ids")))
                    for (int s : ints(c.getJSONArray("subjects")))
                        any |= underSubject(s, id);
                if (!any)
                    continue;
            }
            if (kind.equals("content_tag") && !ints(c.getJSONArray("tags")).contains((int) parseLong(first(q, "content_tag_id"), -1)))
                continue;
            if (kind.equals("free") && minPrice(c, true) > 0)
                continue;
            if (kind.equals("discounted") && minPrice(c, true) == minPrice(c, false) && maxPrice(c, true) == maxPrice(c, false))
                continue;
            if (!first(q, "search").trim().isEmpty() && !matchesText(c, first(q, "search")))
                continue;
            boolean ok = true;
            for (String f : q.getOrDefault("filter", new ArrayList<>()))
                ok &= matchesFilter(c, f);
            if (ok)
                result.add(c);
        }
        if (kind.equals("newest"))
            result.sort(Comparator.comparing((JSONObject c) -> c.optString("created")).reversed());
        else if (kind.equals("popular"))
            result.sort(Comparator.comparing((JSONObject c) -> visits.get(c.optInt("id"))).reversed());
        return result;
    }

    static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    static <T> List<T> page(List<T> all, long skip, long top) {
        int from = (int) Math.min(Math.max(skip, 0), all.size());
        int to = (int) Math.min(all.size(), from + Math.max(0, Math.min(top, 100)));
        return new ArrayList<>(all.subList(from, to));
    }

    // JSON shapes

    JSONObject rate(int contentId) throws JSONException {
        Map<Long, Integer> r = rates.getOrDefault(contentId, new HashMap<>());
        double sum = 0;
        for (int v : r.values())
            sum += v;
        return new JSONObject().put("count", r.size()).put("avg", r.isEmpty() ? 0 : Math.round(sum * 10 / r.size()) / 10.0);
    }

    String roleName(int role) {
        switch (role) {
            case 2048: return "Publisher";
            case 8192: return "Narrator";
            case 16384: return "Translator";
            default: return "Author";
        }
    }

    /** The "display" lines of a list entry: its people by role, else its attributes. */
    JSONArray display(JSONObject c) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : list(c.getJSONArray("people")))
            a.put(new JSONObject().put("title", roleName(p.getInt("role"))).put("name", persons.get(p.getInt("id")).getString("name")));
        if (a.length() == 0)
            for (JSONObject attr : list(c.optJSONArray("attributes")))
                a.put(new JSONObject().put("title", attr.getString("title")).put("name", attr.getString("name")));
        return a;
    }

    private JSONObject prices(JSONObject o, List<JSONObject> cs) throws JSONException {
        long min = Long.MAX_VALUE, max = 0, dmin = Long.MAX_VALUE, dmax = 0;
        int pmin = 100, pmax = 0, bits = 0;
        for (JSONObject c : cs) {
            for (JSONObject p : list(c.getJSONArray("products"))) {
                min = Math.min(min, p.getLong("price"));
                max = Math.max(max, p.getLong("price"));
                dmin = Math.min(dmin, unitPrice(p));
                dmax = Math.max(dmax, unitPrice(p));
                pmin = Math.min(pmin, p.optInt("discount_percent"));
                pmax = Math.max(pmax, p.optInt("discount_percent"));
                bits |= formats.get(p.getInt("format_id")).optInt("bits");
            }
        }
        return o.put("product_min_price", min).put("product_max_price", max).put("min_discounted_price", dmin)
                .put("max_discounted_price", dmax).put("discount_min_percent", pmin).put("discount_max_percent", pmax)
                .put("product_formats", bits).put("currency", currency);
    }

    /** A list entry for a content (ShopListItem / ContentItem2). */
    JSONObject listItem(JSONObject c) throws JSONException {
        int id = c.getInt("id");
        JSONObject admin = admins.get(tabAdmin(c));
        JSONObject o = new JSONObject().put("content_id", id).put("name", c.getString("name"))
                .put("subtitle", c.optString("subtitle")).put("type_id", c.getInt("type_id")).put("display", display(c))
                .put("product_count", c.getJSONArray("products").length()).put("cover_link", link("/img/cover/" + id))
                .put("visit_count", visits.get(id)).put("rate", rate(id))
                .put("admin_name", admin.getString("name")).put("admin_logo_url", link(admin.getString("logo")));
        List<JSONObject> one = new ArrayList<>();
        one.add(c);
        return prices(o, one);
    }

    /** A list entry for a content group (GroupItem), over the given contents of that group. */
    JSONObject groupItem(JSONObject g, List<JSONObject> cs) throws JSONException {
        JSONObject o = new JSONObject().put("group_id", g.getInt("id")).put("group_name", g.getString("name"))
                .put("content_count", cs.size()).put("small_group_cover_link", link(g.getString("cover")))
                .put("type_id", cs.get(0).getInt("type_id")).put("display", new JSONArray());
        return prices(o, cs);
    }

    List<JSONObject> groupItems(List<JSONObject> cs) throws JSONException {
        Map<Integer, List<JSONObject>> byGroup = new LinkedHashMap<>();
        for (JSONObject c : cs)
            if (c.has("group_id"))
                byGroup.computeIfAbsent(c.getInt("group_id"), k -> new ArrayList<>()).add(c);
        List<JSONObject> result = new ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> e : byGroup.entrySet())
            result.add(groupItem(groups.get(e.getKey()), e.getValue()));
        return result;
    }

    int tabAdmin(JSONObject c) throws JSONException {
        for (JSONObject t : list(cat.getJSONArray("tabs")))
            if (t.getInt("tab") == c.getInt("tab"))
                return t.getInt("admin_id");
        return 1;
    }

    static String sizeText(long bytes) {
        if (bytes <= 0)
            return "";
        return bytes >= 1000000 ? String.format(Locale.ROOT, "%.1f MB", bytes / 1e6) : (bytes / 1000) + " KB";
    }

    /** A product (ShopProduct2): format, price, stock state and the link its file downloads from. */
    JSONObject productJson(JSONObject p, User u) throws JSONException {
        JSONObject c = contents.get(p.getInt("content_id"));
        JSONObject f = formats.get(p.getInt("format_id"));
        boolean salable = salable(p);
        String download = shippable(p) ? "" : link("/files/" + p.getInt("id") + "/" + (u == null ? "guest" : u.fileToken)
                + (f.getString("ext").isEmpty() ? "" : "." + f.getString("ext")));
        return new JSONObject().put("id", p.getInt("id")).put("format_id", p.getInt("format_id"))
                .put("name", c.getString("name") + " (" + f.getString("name") + ")").put("price", p.getLong("price"))
                .put("discount_percent", p.optInt("discount_percent")).put("download_link", download)
                .put("size", sizeText(p.optLong("file_size"))).put("file_size", p.optLong("file_size"))
                .put("state", salable ? 1 : 2).put("is_salable", salable).put("content_id", c.getInt("id"))
                .put("tags", new JSONArray());
    }

    JSONArray subjectPath(int subject) throws JSONException {
        LinkedList<JSONObject> path = new LinkedList<>();
        for (int s = subject; s > 0 && subjects.containsKey(s); s = subjects.get(s).getInt("parent"))
            path.addFirst(new JSONObject().put("id", s).put("name", subjects.get(s).getString("name")));
        return new JSONArray(path);
    }

    JSONArray subjectTree(int parent) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : subjects.values())
            if (s.getInt("parent") == parent)
                a.put(new JSONObject().put("id", s.getInt("id")).put("name", s.getString("name")).put("children", subjectTree(s.getInt("id"))));
        return a;
    }

    /** The full content (ShopProduct) as 1/content?id= answers it. */
    JSONObject contentJson(JSONObject c, User u) throws JSONException {
        int id = c.getInt("id");
        JSONObject admin = admins.get(tabAdmin(c));
        JSONArray products = new JSONArray(), people = new JSONArray(), subjectPaths = new JSONArray(), tagList = new JSONArray();
        boolean physical = false;
        int bits = 0, maxDiscount = 0;
        for (JSONObject p : list(c.getJSONArray("products"))) {
            products.put(productJson(p, u));
            physical |= shippable(p);
            bits |= formats.get(p.getInt("format_id")).optInt("bits");
            maxDiscount = Math.max(maxDiscount, p.optInt("discount_percent"));
        }
        for (JSONObject p : list(c.getJSONArray("people"))) {
            JSONObject person = persons.get(p.getInt("id"));
            people.put(new JSONObject().put("id", person.getInt("id")).put("role", p.getInt("role")).put("name", person.getString("name"))
                    .put("description", person.optString("description")).put("logo_link", link(person.getString("logo"))));
        }
        for (int s : ints(c.getJSONArray("subjects")))
            subjectPaths.put(subjectPath(s));
        JSONArray attributes = new JSONArray();
        for (JSONObject attr : list(c.optJSONArray("attributes")))
            attributes.put(new JSONObject().put("id", attributes.length() + 1).put("name", attr.getString("title")).put("value", attr.getString("name")));
        for (int t : ints(c.getJSONArray("tags")))
            tagList.put(new JSONObject().put("id", t).put("name", tags.get(t).getString("name")));
        JSONObject o = new JSONObject().put("id", id).put("name", c.getString("name")).put("subtitle", c.optString("subtitle"))
                .put("description", c.optString("description")).put("type_id", c.getInt("type_id"))
                .put("discount_max_percent", maxDiscount).put("rate", rate(id)).put("products", products).put("people", people)
                .put("attributes", attributes)
                .put("systags", new JSONArray()).put("subjects", subjectPaths).put("more_links", new JSONArray()).put("tags", tagList)
                .put("cover_link", link("/img/cover/" + id)).put("back_cover_link", link("/img/back/" + id))
                .put("large_cover_link", link("/img/cover/" + id + "?size=large")).put("large_back_cover_link", link("/img/back/" + id + "?size=large"))
                .put("xlarge_cover_link", link("/img/cover/" + id + "?size=xlarge")).put("xlarge_back_cover_link", link("/img/back/" + id + "?size=xlarge"))
                .put("format_binary_id", bits).put("price", minPrice(c, false)).put("min_price", minPrice(c, false))
                .put("min_discounted_price", minPrice(c, true)).put("visit_count", visits.get(id))
                .put("admin_id", admin.getInt("id")).put("admin_name", admin.getString("name")).put("admin_logo_url", link(admin.getString("logo")));
        if (c.has("group_id"))
            o.put("group_id", String.valueOf(c.getInt("group_id"))).put("group_name", groups.get(c.getInt("group_id")).getString("name"));
        else // group "0": no group, as the detail screen reads it
            o.put("group_id", "0").put("group_name", "");
        if (physical)
            o.put("free_delivery_min_buy_price", String.valueOf(cat.getLong("free_delivery_min_buy_price")));
        return o;
    }

    /**
     * What my_content says about one product for this user: its licence slots. No skim is offered,
     * since this server issues no licence or preview key (3/activate always refuses).
     */
    JSONObject activation(JSONObject p, User u) throws JSONException {
        JSONObject o = productJson(p, u);
        boolean own = u.owned.contains(p.getInt("id"));
        o.put("activation", own ? new JSONObject().put("total", 3).put("used", 0).put("activated", false) : new JSONObject());
        o.put("currency", currency);
        return o;
    }

    // Baskets and sells

    Sell basketOf(User u) {
        if (u.basket == null || u.basket.state >= PAID) {
            Sell s = new Sell();
            s.id = newId();
            s.user = u;
            s.created = now();
            u.basket = s;
            sells.put(s.id, s);
        }
        return u.basket;
    }

    /** The user's open basket, or one of the user's sells when the app names its id. */
    Sell sellOf(User u, long id) {
        if (id <= 0)
            return basketOf(u);
        Sell s = sells.get(id);
        if (s == null || s.user != u)
            throw new Fail(404, "No such basket.");
        return s;
    }

    int count(Sell s) {
        int n = 0;
        for (int c : s.items.values())
            n += c;
        return n;
    }

    /** Why a discount code does not apply to this basket, or null when it does. */
    String discountError(Sell s, String code) throws JSONException {
        JSONObject d = discounts.get(code.toUpperCase(Locale.ROOT));
        if (d == null)
            return "The discount code " + code + " is not valid.";
        if (d.has("expire") && date(d.getString("expire")).isBefore(LocalDateTime.now(TEHRAN)))
            return "The discount code " + code + " has expired.";
        if (d.optBoolean("once_per_user") && usedCodes.contains(s.user.id + ":" + code.toUpperCase(Locale.ROOT)))
            return "You have already used the discount code " + code + ".";
        if (discountBase(s, d) == 0)
            return "The discount code " + code + " does not apply to these items.";
        if (d.has("min_buy") && discountBase(s, d) < d.getLong("min_buy"))
            return "The discount code " + code + " needs a purchase of at least " + d.getLong("min_buy") + " " + currency + ".";
        return null;
    }

    private long discountBase(Sell s, JSONObject d) throws JSONException {
        long base = 0;
        for (Map.Entry<Integer, Integer> e : s.items.entrySet()) {
            JSONObject p = products.get(e.getKey());
            if (!d.has("tab") || contents.get(p.getInt("content_id")).getInt("tab") == d.getInt("tab"))
                base += unitPrice(p) * e.getValue();
        }
        return base;
    }

    /** The basket or sell as 3/basket answers it, with prices, transport and errors computed. */
    JSONObject invoice(Sell s) throws JSONException {
        if (s.state >= PAID && s.invoice != null)
            return s.invoice;
        JSONArray items = new JSONArray(), errors = new JSONArray();
        long price = 0, discounted = 0;
        boolean ship = false;
        for (Map.Entry<Integer, Integer> e : s.items.entrySet()) {
            JSONObject p = products.get(e.getKey());
            JSONObject c = contents.get(p.getInt("content_id"));
            boolean shippable = shippable(p);
            ship |= shippable;
            JSONArray itemErrors = new JSONArray();
            if (!salable(p) || (p.has("stock") && stock.get(p.getInt("id")) < e.getValue()))
                itemErrors.put(new JSONObject().put("key", "stock").put("message", "Only " + stock.getOrDefault(p.getInt("id"), 0) + " left in stock."));
            JSONObject item = productJson(p, s.user).put("product_id", p.getInt("id")).put("title", c.getString("name"))
                    .put("count", e.getValue()).put("discounted_price", unitPrice(p)).put("flags", shippable ? 0x10 : 0)
                    .put("errors", itemErrors).put("cover_link", link("/img/cover/" + c.getInt("id"))).put("attributes", display(c).toString())
                    .put("url", productJson(p, s.user).getString("download_link")).put("file_id", p.getInt("id")).put("type", c.getInt("type_id"));
            // The download's total: the byte count of the file the link sends.
            byte[] file = shippable ? null : Handlers.fileBytes(c, formats.get(p.getInt("format_id")).getString("ext"));
            if (file != null)
                item.put("size", String.valueOf(file.length));
            items.put(item);
            price += p.getLong("price") * e.getValue();
            discounted += unitPrice(p) * e.getValue();
        }
        if (!s.discountCode.isEmpty()) {
            String error = discountError(s, s.discountCode);
            if (error != null) {
                errors.put(new JSONObject().put("key", "discount").put("message", error));
            } else {
                JSONObject d = discounts.get(s.discountCode.toUpperCase(Locale.ROOT));
                long off = discountBase(s, d) * d.getInt("percent") / 100;
                discounted -= d.has("max") ? Math.min(off, d.getLong("max")) : off;
            }
        }
        long transportCost = 0;
        JSONArray methods = new JSONArray();
        if (ship) {
            for (JSONObject t : transports.values())
                methods.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name"))
                        .put("price", t.getLong("price")).put("icon_url", link(t.getString("icon"))));
            if (s.transportId < 0)
                errors.put(new JSONObject().put("key", "transport_method").put("message", "Choose how the goods are sent."));
            else if (discounted < cat.getLong("free_delivery_min_buy_price"))
                transportCost = transports.get(s.transportId).getLong("price");
            if (s.address == null)
                errors.put(new JSONObject().put("key", "address").put("message", "Enter the address the goods are sent to."));
        }
        JSONObject o = new JSONObject().put("id", s.id).put("state", s.state).put("products", items)
                .put("transport_methods", methods).put("is_transport_method_selectable", ship)
                .put("transport_method_id", ship ? s.transportId : -1).put("transport_cost", transportCost)
                .put("discount_code", s.discountCode).put("description", s.description).put("price", price)
                .put("discounted_price", discounted).put("errors", errors).put("count", count(s));
        long left = cat.getLong("free_delivery_min_buy_price") - discounted;
        o.put("basket_message", ship && left > 0 ? "Add <b>" + left + " " + currency + "</b> more for free delivery." : "");
        if (s.address != null)
            o.put("address", s.address);
        return o;
    }

    long payable(Sell s) throws JSONException {
        JSONObject inv = invoice(s);
        return inv.getLong("discounted_price") + inv.getLong("transport_cost");
    }

    /** Pays a sell from the user's gift and credit: stock goes down, digital items become the user's. */
    void pay(Sell s, String gate) throws JSONException {
        if (s.state >= PAID)
            throw new Fail(400, "This order is already paid.");
        if (s.items.isEmpty())
            throw new Fail(400, "Your basket is empty.");
        JSONObject inv = invoice(s);
        if (inv.getJSONArray("errors").length() > 0)
            throw new Fail(400, inv.getJSONArray("errors").getJSONObject(0).getString("message"));
        for (JSONObject item : list(inv.getJSONArray("products")))
            if (item.getJSONArray("errors").length() > 0)
                throw new Fail(400, item.getString("title") + ": " + item.getJSONArray("errors").getJSONObject(0).getString("message"));
        long amount = payable(s);
        User u = s.user;
        long gift = giftOf(u);
        if (gift + u.credit < amount)
            throw new Fail(402, "Your credit is not enough: " + (gift + u.credit) + " of " + amount + " " + currency + ".");
        long fromGift = Math.min(gift, amount);
        u.gift = gift - fromGift;
        u.credit -= amount - fromGift;
        for (Map.Entry<Integer, Integer> e : s.items.entrySet()) {
            JSONObject p = products.get(e.getKey());
            if (p.has("stock"))
                stock.put(e.getKey(), stock.get(e.getKey()) - e.getValue());
            if (!shippable(p))
                u.owned.add(e.getKey());
        }
        for (Map.Entry<Integer, Long> e : s.referrers.entrySet()) {
            if (users.containsKey(e.getValue()) && e.getValue() != u.id && s.items.containsKey(e.getKey()))
                revenues.add(new JSONObject().put("user_id", e.getValue()).put("content_id", products.get(e.getKey()).getInt("content_id"))
                        .put("amount", unitPrice(products.get(e.getKey())) * s.items.get(e.getKey()) * cat.optInt("attribution_share_percent") / 100)
                        .put("date", now()).put("paid", false));
        }
        if (!s.discountCode.isEmpty())
            usedCodes.add(u.id + ":" + s.discountCode.toUpperCase(Locale.ROOT));
        s.state = PAID;
        s.paidDate = now();
        s.factor = String.valueOf(100000 + s.id);
        s.invoice = inv.put("state", PAID);
        ledger(u, "Order " + s.factor, gate, -amount);
        notify(u, "Order " + s.factor + " is paid", "Thank you. Your order of " + amount + " " + currency + " is paid."
                + (inv.getBoolean("is_transport_method_selectable") ? " The goods will be sent to your address." : " Your items are in your library."));
    }

    /** A notification for one user (for everybody when u is null), as 3/notification lists it. */
    void notify(User u, String subject, String body) throws JSONException {
        int id = 0;
        for (JSONObject n : notices)
            id = Math.max(id, n.getInt("id"));
        JSONObject n = new JSONObject().put("id", id + 1).put("subject", subject).put("body", body).put("create_date", now());
        if (u != null)
            n.put("user_id", u.id);
        notices.add(n);
    }

    boolean visible(JSONObject notice, User u) {
        return !notice.has("user_id") || (u != null && notice.optLong("user_id") == u.id);
    }

    void confirmPayment(long id) {
        Payment p = payments.get(id);
        if (p == null || p.paid)
            throw new IllegalArgumentException("No unpaid payment " + id);
        try {
            p.paid = true;
            p.user.credit += p.amount;
            ledger(p.user, "Credit top-up", gates.get(p.gateId).getString("name"), p.amount);
            Sell s = sells.get(p.sellId);
            if (s != null && s.state < PAID)
                pay(s, gates.get(p.gateId).getString("name"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject orderJson(Sell s) throws JSONException {
        JSONObject inv = invoice(s);
        JSONObject o = new JSONObject().put("id", s.id).put("discount_code", s.discountCode).put("state", s.state)
                .put("state_title", s.state >= PAID ? "Paid" : "Waiting for payment").put("price", inv.getLong("price"))
                .put("discounted_price", inv.getLong("discounted_price")).put("transport_cost", inv.getLong("transport_cost"))
                .put("products", inv.getJSONArray("products")).put("create_date", s.created).put("payment_date", s.paidDate)
                .put("factor_number", s.factor);
        if (s.address != null)
            o.put("address", s.address);
        return o;
    }
}
