/*
 * Stand-in for the app's PHP backend (the server behind Config's base URL, .../system/api/).
 * The real server can't be had here, so this small replacement answers the paths of both
 * Api_Service interfaces and the multipart uploads, with every reply computed from the requests
 * before it: in-memory state, started from seed.json on a port of this machine (localhost only).
 * payment-result.php stands in for the payment gateway and answers unpaid unless test code sets
 * paymentsSucceed.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** The gateway reports sessions as paid only when this is true; only test code sets it. */
    public static volatile boolean paymentsSucceed;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] TABLES = {"clients", "drivers", "places", "orders", "chats",
            "notifications", "payments", "suggestions", "status_log"};
    /** Notification titles per event, English then Arabic. */
    private static final Map<String, String[]> EVENTS = Map.of(
            "new_order", new String[]{"New order", "طلب جديد"},
            "accepted", new String[]{"Your order was accepted", "تم قبول طلبك"},
            "picked", new String[]{"Your order was picked up", "تم استلام طلبك"},
            "delivered", new String[]{"Your order was delivered", "تم توصيل طلبك"},
            "refused", new String[]{"Your order was refused", "تم رفض طلبك"},
            "cancelled", new String[]{"The client cancelled the order", "ألغى العميل الطلب"},
            "chat", new String[]{"New message", "رسالة جديدة"});

    record Part(String filename, String type, byte[] data) {}

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();
    private JsonObject seed;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        reset();
        server.start();
    }

    public static Backend start() {
        return start(0);
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(b.baseUrl());
        Thread.currentThread().join();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + "/system/api/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Puts every table back to the seed file's content. */
    public synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        db.clear();
        ids.clear();
        files.clear();
        for (String t : TABLES) db.put(t, new ArrayList<>());
        for (String t : new String[]{"clients", "drivers"}) {
            for (JsonElement e : seed.getAsJsonArray(t)) {
                JsonObject u = e.getAsJsonObject().deepCopy();
                account(u);
                db.get(t).add(u);
                ids.merge(t, Integer.parseInt(s(u, "id")), Math::max);
            }
        }
    }

    private static void account(JsonObject u) {
        u.addProperty("date_added", now());
        if (!u.has("online")) u.addProperty("online", 0);
        for (String k : new String[]{"is_allNotifications", "is_messages", "is_promotions", "is_orderTracking"})
            u.addProperty(k, 1);
        u.addProperty("device_token", "");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Object out = null;
            if (path.startsWith("/system/api/")) {
                Req r = read(ex);
                synchronized (this) {
                    out = route(path.substring("/system/api/".length()), r);
                }
            }
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (out instanceof JsonObject j) body = GSON.toJson(j).getBytes(StandardCharsets.UTF_8);
            else if (out instanceof Part f) { body = f.data(); type = f.type(); }
            else if (out instanceof String html) { body = html.getBytes(StandardCharsets.UTF_8); type = "text/html; charset=utf-8"; }
            else body = null;
            ex.getResponseHeaders().set("Content-Type", type);
            if (body == null) {
                body = "{\"success\":0,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(404, body.length);
            } else ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] b = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(b, m.group(1), r);
        } else if (type.contains("x-www-form-urlencoded")) {
            form(new String(b, StandardCharsets.UTF_8), r);
        } else if (b.length > 0) {
            JsonElement j = JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
            if (j.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : j.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonNull()) continue;
                    r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }
        return r;
    }

    private static void form(String q, Req r) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            if (!k.isEmpty()) r.p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, dash, 0);
        while (i >= 0) {
            int start = i + dash.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, gap, start);
            if (headEnd < 0) break;
            int next = indexOf(b, dash, headEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename == null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
                else {
                    Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    r.files.put(name, new Part(filename, m.find() ? m.group(1).trim() : "application/octet-stream", data));
                }
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routes

    private Object route(String name, Req r) {
        String lang = lang(r);
        if (name.startsWith("uploads/")) return files.get(name.substring("uploads/".length()));
        switch (name) {
            // accounts
            case "login.php": return login("clients", r, lang);
            case "login-mandoob.php": return login("drivers", r, lang);
            case "registerations.php": return register(r, lang);
            case "phone-verification.php": {
                if (r.get("phone").isEmpty()) return fail(lang, "Enter the phone number", "أدخل رقم الهاتف");
                boolean phone = one("clients", u -> s(u, "phone").equals(r.get("phone"))) != null;
                boolean mail = !r.get("email").isEmpty() && one("clients", u -> s(u, "email").equalsIgnoreCase(r.get("email"))) != null;
                if (phone || mail) return fail(lang, phone ? "This phone number is already registered" : "This email is already registered",
                        phone ? "رقم الهاتف مسجل مسبقا" : "البريد الإلكتروني مسجل مسبقا");
                // The code that an SMS would carry; the app compares what the user types with it.
                JsonObject o = ok(lang);
                o.addProperty("code", String.valueOf(1000 + new java.util.Random().nextInt(9000)));
                return o;
            }
            case "check-number-exist.php": {
                boolean exist = byPhone(r.get("phone")).size() > 0;
                JsonObject o = exist ? ok(lang) : fail(lang, "This phone number is not registered", "رقم الهاتف غير مسجل");
                o.addProperty("exist", exist ? 1 : 0);
                return o;
            }
            case "update_pass.php": {
                List<JsonObject> users = byPhone(r.get("phone"));
                if (users.isEmpty()) return fail(lang, "This phone number is not registered", "رقم الهاتف غير مسجل");
                if (r.get("password").isEmpty()) return fail(lang, "Enter the password", "أدخل كلمة المرور");
                for (JsonObject u : users) u.addProperty("password", r.get("password"));
                return ok(lang);
            }
            case "update-token.php": return token("clients", r.get("client_id"), r.get("device_token"), lang);
            case "update-token-mandoob.php": return token("drivers", r.get("mandoob_id"), r.get("device_token"), lang);
            case "logout.php": return token("clients", r.get("client_id"), "", lang);
            case "mandoob-logout.php": {
                JsonObject d = find("drivers", r.get("mandoob_id"));
                if (d != null) setStatus(d, 0);
                return token("drivers", r.get("mandoob_id"), "", lang);
            }
            case "change-status-mandoob.php": {
                JsonObject d = find("drivers", r.get("mandoob_id"));
                if (d == null) return fail(lang, "Unknown driver", "مندوب غير معروف");
                setStatus(d, (int) num(r.get("status")));
                return ok(lang);
            }
            case "update_mandoob_info.php": return updateDriver(r, lang);

            // addresses, regions, fees
            case "get-regions.php": {
                JsonObject o = ok(lang);
                o.add("regions", loc(seed.get("regions"), lang));
                return o;
            }
            case "get-client-places.php": return places(r.get("client_id"), lang);
            case "add-client-destination-pickUp.php":
            case "edit-client-address.php": return saveAddress(name.startsWith("add"), r, lang);
            case "delete-client-address.php": {
                JsonObject p = find("places", r.get("id"));
                if (p == null || !s(p, "client_id").equals(r.get("client_id"))) return fail(lang, "Unknown address", "عنوان غير معروف");
                db.get("places").remove(p);
                return places(r.get("client_id"), lang);
            }
            case "calculate-distance.php": {
                JsonObject from = find("places", r.get("pickup_id")), to = find("places", r.get("destination_id"));
                if (from == null || to == null) return fail(lang, "Choose the pickup and destination addresses", "اختر عنوان الاستلام والوجهة");
                double charge = charge(from, to), wallet = balance(r.get("client_id"));
                JsonObject o = ok(lang);
                o.addProperty("distance", String.format(Locale.ENGLISH, "%.1f", km(from, to)));
                o.addProperty("charge_cost", money(charge));
                o.addProperty("driver_fee", money(driverFee(charge)));
                o.addProperty("wallet_amount", money(wallet));
                o.addProperty("check_wallet", wallet >= charge ? "1" : "0");
                return o;
            }
            case "get-delivery-fees.php": {
                JsonObject from = find("places", r.get("pickup_id")), to = find("places", r.get("destination_id"));
                if (from == null || to == null) return fail(lang, "Choose the pickup and destination addresses", "اختر عنوان الاستلام والوجهة");
                double fees = charge(from, to);
                JsonObject o = ok(lang);
                o.addProperty("fees", money(fees));
                o.addProperty("total_money", money(fees + num(r.get("money"))));
                return o;
            }

            // orders
            case "add-order.php": return addOrder(r, lang);
            case "photoes-order.php": {
                JsonObject order = find("orders", r.get("order_id"));
                if (order == null || r.files.isEmpty()) return fail(lang, "Unknown order", "طلب غير معروف");
                for (Part f : r.files.values()) order.getAsJsonArray("images").add(store(f));
                return ok(lang);
            }
            case "get-current-orders.php": return orders("orders", lang, o -> s(o, "client_id").equals(r.get("client_id")) && in(s(o, "status"), "012"));
            case "get-previous-orders.php": return orders("orders", lang, o -> s(o, "client_id").equals(r.get("client_id")) && in(s(o, "status"), "34"));
            case "get-order-detials.php": {
                JsonObject o = find("orders", r.get("order_id"));
                return o == null ? fail(lang, "Unknown order", "طلب غير معروف") : orders("order", lang, x -> x == o);
            }
            case "get-mandoob-current-orders.php": {
                String d = r.get("mandoob_id");
                return orders("orders", lang, o -> s(o, "status").equals("0") || s(o, "mandoob_id").equals(d) && in(s(o, "status"), "12"));
            }
            case "get-mandoob-previous-orders.php": {
                String d = r.get("mandoob_id");
                return orders("orders", lang, o -> s(o, "mandoob_id").equals(d) && in(s(o, "status"), "34"));
            }
            case "check-new-orders.php": {
                String d = r.get("mandoob_id");
                JsonObject o = ok(lang);
                o.addProperty("hase_orders", one("orders", x -> s(x, "mandoob_id").equals(d) && in(s(x, "status"), "12")) != null ? 1 : 0);
                return o;
            }
            case "get-order-by-mandoob-id.php": {
                // The driver's order in progress comes first, then the orders still waiting for a driver.
                String d = r.get("mandoob_id");
                JsonObject o = orders("order", lang, x -> s(x, "mandoob_id").equals(d) && in(s(x, "status"), "12"));
                JsonObject pending = orders("order", lang, x -> s(x, "status").equals("0"));
                o.getAsJsonArray("order").addAll(pending.getAsJsonArray("order"));
                return o;
            }
            case "accept-order.php": return step(r, lang, "0", "1", "accepted");
            case "drive-pickup-location.php": return step(r, lang, "1", "2", "picked");
            case "drive-destination-location.php": return step(r, lang, "2", "3", "delivered");
            case "driver-cancel-order.php": {
                JsonObject o = find("orders", r.get("order_id"));
                String d = r.get("mandoob_id");
                if (o == null || !(s(o, "status").equals("0") || s(o, "mandoob_id").equals(d) && in(s(o, "status"), "12")))
                    return fail(lang, "This order can't be cancelled", "لا يمكن إلغاء هذا الطلب");
                o.addProperty("status", "4");
                o.addProperty("refused_by", d);
                notify("clients", s(o, "client_id"), o, "refused", null);
                return orders("order", lang, x -> x == o);
            }
            case "client-cancel-order.php": {
                JsonObject o = find("orders", r.get("order_id"));
                if (o == null || !s(o, "client_id").equals(r.get("client_id")) || !in(s(o, "status"), "012"))
                    return fail(lang, "This order can't be cancelled", "لا يمكن إلغاء هذا الطلب");
                o.addProperty("status", "4");
                if (!s(o, "mandoob_id").isEmpty()) notify("drivers", s(o, "mandoob_id"), o, "cancelled", null);
                return ok(lang);
            }

            // chat, rates, notifications
            case "add-chat.php": return chat(r, lang, "1", r.get("message"));
            case "add-chat-audio.php": {
                Part audio = r.files.get("audio");
                if (audio == null) return fail(lang, "No audio", "لا يوجد تسجيل");
                String url = store(audio);
                JsonObject o = chat(r, lang, "2", url);
                o.addProperty("file_path", url);
                return o;
            }
            case "get-chat.php": {
                JsonObject order = find("orders", r.get("order_id"));
                if (order == null) return fail(lang, "Unknown order", "طلب غير معروف");
                return chats(order, lang);
            }
            case "get-questions.php": {
                JsonObject o = ok(lang);
                o.add("questions", loc(seed.get("rating_questions"), lang));
                return o;
            }
            case "add-rate.php": {
                JsonObject o = find("orders", r.get("order_id"));
                if (o == null) return fail(lang, "Unknown order", "طلب غير معروف");
                if (num(r.get("rate")) < 1 || num(r.get("rate")) > 5) return fail(lang, "Choose a rating", "اختر التقييم");
                // type "2" is the client rating the driver, "1" the driver rating the client.
                o.add(r.get("type").equals("2") ? "driver_rating" : "client_rating", GSON.toJsonTree(r.p));
                return ok(lang);
            }
            case "get-notify.php": return notifications("clients", r.get("client_id"), lang);
            case "get-mandoob-notification.php": return notifications("drivers", r.get("mandoob_id"), lang);

            // money
            case "get-setting.php": {
                String c = r.get("client_id");
                JsonObject o = ok(lang);
                o.addProperty("orders_count", String.valueOf(all("orders", x -> s(x, "client_id").equals(c)).size()));
                o.addProperty("balance", money(balance(c)));
                return o;
            }
            case "get-driver-wallet-balance.php": {
                String d = r.get("driver_id");
                List<JsonObject> done = delivered(d, LocalDate.MIN, LocalDate.MAX);
                double cash = 0, commission = 0;
                for (JsonObject o : done) {
                    if (s(o, "payment_method").equals("1")) cash += num(s(o, "total"));
                    commission += num(s(o, "delivery_fees")) - num(s(o, "driver_fee"));
                }
                JsonObject o = ok(lang);
                o.addProperty("number_orders", String.valueOf(done.size()));
                o.addProperty("collection", money(cash));
                o.addProperty("commission", money(commission));
                o.addProperty("balance", money(balance(d)));
                return o;
            }
            case "get-payment-methods.php": {
                // An order (type "1") lists wallet, credit, debit, cash; a wallet top-up ("2") debit, credit.
                List<JsonObject> methods = new ArrayList<>();
                for (JsonElement e : loc(seed.get("payment_methods"), lang).getAsJsonArray()) methods.add(e.getAsJsonObject());
                methods.sort(Comparator.comparing((JsonObject m) -> s(m, "id")).reversed());
                if (r.get("type").equals("2")) {
                    methods.removeIf(m -> !in(s(m, "id"), "23"));
                    methods.sort(Comparator.comparing(m -> s(m, "id")));
                }
                JsonObject o = ok(lang);
                o.add("product", GSON.toJsonTree(methods));
                return o;
            }
            case "checkout.php": {
                JsonObject pay = new JsonObject();
                pay.addProperty("id", next("payments"));
                pay.addProperty("session_id", "cs_" + s(pay, "id") + "_" + Long.toHexString(System.nanoTime()));
                for (String k : new String[]{"client_id", "order_id", "type"}) pay.addProperty(k, r.get(k));
                pay.addProperty("amount", money(num(r.get("amount"))));
                pay.addProperty("paid", false);
                db.get("payments").add(pay);
                String back = baseUrl() + "payment-return.php?session_id=" + URLEncoder.encode(s(pay, "session_id"), StandardCharsets.UTF_8);
                return "<html><body><h3>Payment</h3><p>Amount: " + s(pay, "amount") + "</p><a id=\"pay\" href=\"" + back + "\">Pay</a></body></html>";
            }
            case "payment-return.php": return "<html><body><p>Returning to the app</p></body></html>";
            case "payment-result.php": {
                JsonObject pay = one("payments", p -> s(p, "session_id").equals(r.get("session_id")));
                if (pay == null || !paymentsSucceed) return fail(lang, "The payment was not completed", "لم تتم عملية الدفع");
                if (!pay.get("paid").getAsBoolean()) {
                    pay.addProperty("paid", true);
                    JsonObject order = find("orders", s(pay, "order_id"));
                    if (order != null) order.addProperty("paid", "1");
                }
                return ok(lang);
            }

            // statistics
            case "mandoob-profile-statics.php": return statics(r.get("mandoob_id"), LocalDate.MIN, LocalDate.now(), lang);
            case "mandoob-statics-filter.php": {
                LocalDate from = date(r.get("from_date")), to = date(r.get("to_date"));
                if (from == null || to == null || to.isBefore(from)) return fail(lang, "Choose the dates", "اختر التواريخ");
                return statics(r.get("mandoob_id"), from, to, lang);
            }
            case "get-date-from-LookUp.php":
            case "get-date-to-LookUp.php": {
                LocalDate from = name.contains("-to-") ? date(r.get("from_date")) : LocalDate.MIN;
                if (from == null) return fail(lang, "Choose the dates", "اختر التواريخ");
                Set<String> days = new TreeSet<>();
                for (JsonObject o : delivered(r.get("mandoob_id"), from, LocalDate.MAX)) days.add(s(o, "delivered_at").substring(0, 10));
                JsonObject o = ok(lang);
                o.add("days", GSON.toJsonTree(days));
                return o;
            }

            // seed texts and suggestions
            case "app_info.php": {
                JsonObject o = ok(lang);
                o.add("info", loc(seed.get("app_info"), lang));
                return o;
            }
            case "get_about.php": {
                JsonObject o = ok(lang);
                o.add("about", loc(seed.get("about"), lang));
                return o;
            }
            case "get-terms-conditions.php": {
                JsonObject o = ok(lang), t = new JsonObject();
                t.add("terms", loc(seed.get("terms"), lang));
                o.add("terms", t);
                return o;
            }
            case "get-common-questions.php": {
                JsonObject o = ok(lang);
                o.add("questions", loc(seed.get("common_questions"), lang));
                return o;
            }
            case "add-suggestion.php": {
                if (r.get("message").isEmpty()) return fail(lang, "Write your message", "اكتب رسالتك");
                JsonObject sg = new JsonObject();
                sg.addProperty("id", next("suggestions"));
                for (String k : new String[]{"type", "client_id", "message"}) sg.addProperty(k, r.get(k));
                JsonArray images = new JsonArray();
                for (Part f : r.files.values()) images.add(store(f));
                sg.add("images", images);
                sg.addProperty("date_added", now());
                db.get("suggestions").add(sg);
                return ok(lang);
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject login(String table, Req r, String lang) {
        JsonObject u = one(table, x -> s(x, "phone").equals(r.get("phone")) && s(x, "password").equals(r.get("password")));
        if (u == null || r.get("password").isEmpty()) return fail(lang, "Wrong phone number or password", "رقم الهاتف أو كلمة المرور غير صحيحة");
        JsonObject o = ok(lang);
        o.add("user", user(u));
        return o;
    }

    private JsonObject register(Req r, String lang) {
        if (r.get("name").isEmpty() || r.get("phone").isEmpty() || r.get("password").isEmpty())
            return fail(lang, "Fill in the name, phone number and password", "أدخل الاسم ورقم الهاتف وكلمة المرور");
        if (one("clients", u -> s(u, "phone").equals(r.get("phone"))) != null)
            return fail(lang, "This phone number is already registered", "رقم الهاتف مسجل مسبقا");
        JsonObject u = new JsonObject();
        u.addProperty("id", next("clients"));
        for (String k : new String[]{"name", "phone", "email", "password"}) u.addProperty(k, r.get(k));
        u.addProperty("image", "");
        u.addProperty("date_of_birth", "");
        account(u);
        db.get("clients").add(u);
        JsonObject o = ok(lang);
        o.add("user", user(u));
        return o;
    }

    private JsonObject token(String table, String id, String token, String lang) {
        JsonObject u = find(table, id);
        if (u == null) return fail(lang, "Unknown account", "حساب غير معروف");
        u.addProperty("device_token", token);
        return ok(lang);
    }

    private JsonObject updateDriver(Req r, String lang) {
        JsonObject d = find("drivers", r.get("mandoob_id"));
        if (d == null) return fail(lang, "Unknown driver", "مندوب غير معروف");
        if (r.get("name").isEmpty() || r.get("phone").isEmpty() || r.get("password").isEmpty())
            return fail(lang, "Fill in the name, phone number and password", "أدخل الاسم ورقم الهاتف وكلمة المرور");
        if (one("drivers", x -> x != d && s(x, "phone").equals(r.get("phone"))) != null)
            return fail(lang, "This phone number is already registered", "رقم الهاتف مسجل مسبقا");
        for (String k : new String[]{"name", "phone", "email", "password", "device_token"}) d.addProperty(k, r.get(k));
        Part image = r.files.get("image");
        if (image != null) d.addProperty("image", store(image));
        JsonObject o = ok(lang);
        o.add("mandoob", user(d));
        return o;
    }

    private void setStatus(JsonObject d, int status) {
        d.addProperty("online", status);
        JsonObject log = new JsonObject();
        log.addProperty("mandoob_id", s(d, "id"));
        log.addProperty("online", status != 0);
        log.addProperty("time", now());
        db.get("status_log").add(log);
    }

    private List<JsonObject> byPhone(String phone) {
        List<JsonObject> out = all("clients", u -> s(u, "phone").equals(phone));
        out.addAll(all("drivers", u -> s(u, "phone").equals(phone)));
        return phone.isEmpty() ? new ArrayList<>() : out;
    }

    private static JsonObject user(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("device_token");
        return o;
    }

    // ---------------------------------------------------------------- addresses

    private JsonObject saveAddress(boolean add, Req r, String lang) {
        JsonObject p = add ? new JsonObject() : find("places", r.get("id"));
        if (p == null) return fail(lang, "Unknown address", "عنوان غير معروف");
        // An edit keeps what its body leaves out. Address_Model's "lang" is the longitude, so the
        // language itself may be missing here.
        Map<String, String> v = new LinkedHashMap<>();
        for (String k : new String[]{"client_id", "region_id", "block", "road", "building", "flat_number", "delivery_instructions", "lat", "lang"})
            v.put(k, r.p.containsKey(k) ? r.get(k) : s(p, k));
        // The edit body is Address_Model, which names its region only.
        for (JsonElement e : seed.getAsJsonArray("regions"))
            if (!r.p.containsKey("region_id") && e.getAsJsonObject().get("name").toString().contains("\"" + r.get("region_name") + "\""))
                v.put("region_id", s(e.getAsJsonObject(), "id"));
        if (r.get("lang").equals("en") || r.get("lang").equals("ar")) v.put("lang", s(p, "lang"));
        if (find("clients", v.get("client_id")) == null || !add && !v.get("client_id").equals(s(p, "client_id")))
            return fail(lang, "Unknown account", "حساب غير معروف");
        if (find(seed.getAsJsonArray("regions"), v.get("region_id")) == null || Double.isNaN(parse(v.get("lat"))) || Double.isNaN(parse(v.get("lang"))))
            return fail(lang, "Choose the region and the location", "اختر المنطقة والموقع");
        if (add) {
            p.addProperty("id", next("places"));
            db.get("places").add(p);
        }
        for (Map.Entry<String, String> e : v.entrySet()) p.addProperty(e.getKey(), e.getValue());
        JsonObject o = ok(lang);
        o.add("address", place(p, lang));
        return o;
    }

    private JsonObject places(String client, String lang) {
        JsonObject o = ok(lang);
        JsonArray a = new JsonArray();
        for (JsonObject p : all("places", p -> s(p, "client_id").equals(client))) a.add(place(p, lang));
        o.add("places", a);
        return o;
    }

    private JsonObject place(JsonObject p, String lang) {
        JsonObject o = p.deepCopy();
        JsonObject region = find(seed.getAsJsonArray("regions"), s(p, "region_id"));
        o.addProperty("region_name", region == null ? "" : loc(region.get("name"), lang).getAsString());
        return o;
    }

    private static double km(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(parse(s(a, "lat"))), la2 = Math.toRadians(parse(s(b, "lat")));
        double dLa = la2 - la1, dLo = Math.toRadians(parse(s(b, "lang")) - parse(s(a, "lang")));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private double charge(JsonObject from, JsonObject to) {
        JsonObject rates = seed.getAsJsonObject("rates");
        double c = rates.get("base").getAsDouble() + rates.get("per_km").getAsDouble() * km(from, to);
        return round(Math.max(rates.get("min").getAsDouble(), c));
    }

    private double driverFee(double charge) {
        return round(charge * (100 - seed.getAsJsonObject("rates").get("commission_percent").getAsDouble()) / 100);
    }

    // ---------------------------------------------------------------- orders

    private JsonObject addOrder(Req r, String lang) {
        String c = r.get("client_id"), method = r.get("payment_method");
        JsonObject from = find("places", r.get("pickup_id")), to = find("places", r.get("destination_id"));
        if (find("clients", c) == null) return fail(lang, "Unknown account", "حساب غير معروف");
        if (from == null || to == null || !s(from, "client_id").equals(c) || !s(to, "client_id").equals(c))
            return fail(lang, "Choose the pickup and destination addresses", "اختر عنوان الاستلام والوجهة");
        if (!List.of("1", "2", "3", "4").contains(method)) return fail(lang, "Choose a payment method", "اختر طريقة الدفع");
        double fees = charge(from, to), amount = Math.max(0, num(r.get("amout_pay_for_order")));
        // pay_for_order "0": the driver pays for the goods; the app's amount is then the whole sum the
        // client pays back (get-delivery-fees.php's total_money), the fees included.
        boolean driverPays = r.get("pay_for_order").equals("0");
        double total = round(driverPays ? Math.max(fees, amount) : fees);
        if (method.equals("4") && balance(c) < total) return fail(lang, "Your wallet balance is not enough", "رصيد المحفظة غير كاف");
        JsonObject o = new JsonObject();
        o.addProperty("id", next("orders"));
        o.addProperty("client_id", c);
        o.addProperty("mandoob_id", "");
        o.addProperty("status", "0");
        o.addProperty("payment_method", method);
        o.addProperty("paid", "0");
        o.addProperty("date_added", now());
        for (String k : new String[]{"order_name", "instructions", "date_time_delivery", "is_now", "mandoob_type"}) o.addProperty(k, r.get(k));
        o.addProperty("pay_for_order", driverPays ? "0" : "1");
        o.addProperty("amout_pay_for_order", money(amount));
        o.addProperty("delivery_fees", money(fees));
        o.addProperty("driver_fee", money(driverFee(fees)));
        o.addProperty("total", money(total));
        o.add("pickup", place(from, lang));
        o.add("destination", place(to, lang));
        o.add("images", new JsonArray());
        db.get("orders").add(o);
        for (JsonObject d : db.get("drivers")) notify("drivers", s(d, "id"), o, "new_order", null);
        JsonObject out = orders("order", lang, x -> x == o);
        out.addProperty("order_id", s(o, "id"));
        return out;
    }

    /** Moves an order of this driver (any driver while pending) from one status to the next. */
    private JsonObject step(Req r, String lang, String from, String to, String event) {
        JsonObject o = find("orders", r.get("order_id"));
        String d = r.get("mandoob_id");
        if (o == null || find("drivers", d) == null || !s(o, "status").equals(from) || !from.equals("0") && !s(o, "mandoob_id").equals(d))
            return fail(lang, "This order is no longer available", "هذا الطلب لم يعد متاحا");
        o.addProperty("status", to);
        o.addProperty("mandoob_id", d);
        if (to.equals("3")) o.addProperty("delivered_at", now());
        notify("clients", s(o, "client_id"), o, event, null);
        return orders("order", lang, x -> x == o);
    }

    private JsonObject orders(String key, String lang, Predicate<JsonObject> which) {
        List<JsonObject> list = all("orders", which);
        list.sort(Comparator.comparing((JsonObject o) -> Integer.parseInt(s(o, "id"))).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(order(o));
        JsonObject out = ok(lang);
        out.add(key, a);
        return out;
    }

    private JsonObject order(JsonObject o) {
        JsonObject m = o.deepCopy();
        for (String k : new String[]{"pickup", "destination", "images", "driver_rating", "client_rating", "refused_by"}) m.remove(k);
        JsonObject c = find("clients", s(o, "client_id")), d = find("drivers", s(o, "mandoob_id"));
        m.addProperty("client_name", c == null ? "" : s(c, "name"));
        m.addProperty("client_phone", c == null ? "" : s(c, "phone"));
        m.addProperty("client_image", c == null ? "" : s(c, "image"));
        if (d != null) {
            JsonObject info = new JsonObject();
            for (String k : new String[]{"id", "name", "phone", "image"}) info.addProperty(k, s(d, k));
            m.add("mandoob_info", info);
        }
        JsonArray images = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("images")) {
            JsonObject i = new JsonObject();
            i.add("image", e);
            images.add(i);
        }
        m.add("order_images", images);
        JsonArray pickup = new JsonArray(), dest = new JsonArray();
        pickup.add(o.get("pickup"));
        dest.add(o.get("destination"));
        m.add("pickup_info", pickup);
        m.add("destinati_info", dest);
        m.addProperty("pickup_lat", s(o.getAsJsonObject("pickup"), "lat"));
        m.addProperty("pickup_lang", s(o.getAsJsonObject("pickup"), "lang"));
        m.addProperty("dest_lat", s(o.getAsJsonObject("destination"), "lat"));
        m.addProperty("dest_lang", s(o.getAsJsonObject("destination"), "lang"));
        return m;
    }

    // ---------------------------------------------------------------- chat and notifications

    private JsonObject chat(Req r, String lang, String type, String message) {
        JsonObject order = find("orders", r.get("order_id"));
        String from = r.get("from_type");
        if (order == null || !s(order, "client_id").equals(r.get("client_id"))) return fail(lang, "Unknown order", "طلب غير معروف");
        if (!from.equals("1") && !from.equals("2") || message.isEmpty()) return fail(lang, "Write your message", "اكتب رسالتك");
        JsonObject m = new JsonObject();
        m.addProperty("id", next("chats"));
        m.addProperty("order_id", s(order, "id"));
        m.addProperty("from_type", from);
        m.addProperty("message_type", type);
        m.addProperty("message", message);
        m.addProperty("date_added", now());
        db.get("chats").add(m);
        String text = type.equals("1") ? message : null;
        if (from.equals("1") && !s(order, "mandoob_id").isEmpty()) notify("drivers", s(order, "mandoob_id"), order, "chat", text);
        if (from.equals("2")) notify("clients", s(order, "client_id"), order, "chat", text);
        return chats(order, lang);
    }

    private JsonObject chats(JsonObject order, String lang) {
        JsonObject c = find("clients", s(order, "client_id")), d = find("drivers", s(order, "mandoob_id"));
        JsonArray a = new JsonArray();
        for (JsonObject m : all("chats", x -> s(x, "order_id").equals(s(order, "id")))) {
            JsonObject o = m.deepCopy();
            o.addProperty("client_name", c == null ? "" : s(c, "name"));
            o.addProperty("client_image", c == null ? "" : s(c, "image"));
            o.addProperty("mandoob_name", d == null ? "" : s(d, "name"));
            o.addProperty("mandoob_image", d == null ? "" : s(d, "image"));
            a.add(o);
        }
        JsonObject o = ok(lang);
        o.add("chats", a);
        return o;
    }

    private void notify(String table, String userId, JsonObject order, String event, String text) {
        JsonObject n = new JsonObject();
        n.addProperty("id", next("notifications"));
        n.addProperty("to", table);
        n.addProperty("user_id", userId);
        n.addProperty("order_id", s(order, "id"));
        n.addProperty("event", event);
        if (text != null) n.addProperty("message", text);
        n.addProperty("date", now());
        db.get("notifications").add(n);
    }

    private JsonObject notifications(String table, String userId, String lang) {
        List<JsonObject> list = all("notifications", n -> s(n, "to").equals(table) && s(n, "user_id").equals(userId));
        JsonArray a = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject n = list.get(i), o = new JsonObject();
            String title = EVENTS.get(s(n, "event"))[lang.equals("ar") ? 1 : 0];
            o.addProperty("id", s(n, "id"));
            o.addProperty("order_id", s(n, "order_id"));
            o.addProperty("type", s(n, "event").equals("chat") ? "chat" : "order");
            o.addProperty("title", title);
            o.addProperty("text", n.has("message") ? title + ": " + s(n, "message") : title + " #" + s(n, "order_id"));
            o.addProperty("date", s(n, "date"));
            o.addProperty("date_added", s(n, "date"));
            a.add(o);
        }
        JsonObject o = ok(lang);
        o.add("notifications", a);
        return o;
    }

    // ---------------------------------------------------------------- money and statistics

    /** Wallet: paid top-ups, less wallet-paid orders (clients), plus what delivered orders owe the driver. */
    private double balance(String id) {
        double b = 0;
        for (JsonObject p : all("payments", p -> p.get("paid").getAsBoolean() && s(p, "type").equals("2") && s(p, "client_id").equals(id)))
            b += num(s(p, "amount"));
        for (JsonObject o : all("orders", o -> s(o, "client_id").equals(id) && s(o, "payment_method").equals("4") && !s(o, "status").equals("4")))
            b -= num(s(o, "total"));
        for (JsonObject o : delivered(id, LocalDate.MIN, LocalDate.MAX)) {
            // Cash stays with the driver, who owes the commission; otherwise the company owes the driver.
            if (s(o, "payment_method").equals("1")) b -= num(s(o, "delivery_fees")) - num(s(o, "driver_fee"));
            else b += num(s(o, "driver_fee")) + (s(o, "pay_for_order").equals("0") ? num(s(o, "total")) - num(s(o, "delivery_fees")) : 0);
        }
        return round(b);
    }

    private List<JsonObject> delivered(String driver, LocalDate from, LocalDate to) {
        return all("orders", o -> s(o, "mandoob_id").equals(driver) && s(o, "status").equals("3")
                && !day(s(o, "delivered_at")).isBefore(from) && !day(s(o, "delivered_at")).isAfter(to));
    }

    private JsonObject statics(String driver, LocalDate from, LocalDate to, String lang) {
        if (find("drivers", driver) == null) return fail(lang, "Unknown driver", "مندوب غير معروف");
        List<JsonObject> done = delivered(driver, from, to);
        double cash = 0, rates = 0;
        int rated = 0;
        for (JsonObject o : done) if (s(o, "payment_method").equals("1")) cash += num(s(o, "total"));
        for (JsonObject o : all("orders", o -> s(o, "mandoob_id").equals(driver) && o.has("driver_rating"))) {
            rates += num(s(o.getAsJsonObject("driver_rating"), "rate"));
            rated++;
        }
        int accepted = all("orders", o -> s(o, "mandoob_id").equals(driver)).size();
        int refused = all("orders", o -> s(o, "refused_by").equals(driver) && !s(o, "mandoob_id").equals(driver)).size();
        JsonObject out = ok(lang);
        out.addProperty("rate", String.format(Locale.ENGLISH, "%.1f", rated == 0 ? 0 : rates / rated));
        out.addProperty("orders", String.valueOf(done.size()));
        out.addProperty("collectedCash", money(cash));
        out.addProperty("AcceptanceRate", String.valueOf(accepted + refused == 0 ? 0 : accepted * 100 / (accepted + refused)));
        out.addProperty("WorkingHours", String.format(Locale.ENGLISH, "%.1f", hours(driver, from, to)));
        // Seven rows ending on to's weekday: each the pay on that weekday of the deliveries from "from" to "to".
        JsonArray week = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            LocalDate d = to.minusDays(i);
            double pay = 0;
            for (JsonObject o : done) if (day(s(o, "delivered_at")).getDayOfWeek() == d.getDayOfWeek()) pay += num(s(o, "driver_fee"));
            JsonObject e = new JsonObject();
            e.addProperty("status", pay > 0 ? "1" : "0");
            e.addProperty("date_time", d.toString());
            e.addProperty("total_pay", String.valueOf(Math.round(pay)));
            e.addProperty("day_name", d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.forLanguageTag(lang)));
            week.add(e);
        }
        out.add("weeklyEraning", week);
        return out;
    }

    /** Hours online between from and to, from the status changes the driver sent. */
    private double hours(String driver, LocalDate from, LocalDate to) {
        LocalDateTime start = null, lo = from.atStartOfDay(), hi = to.plusDays(1).atStartOfDay();
        double minutes = 0;
        List<JsonObject> log = all("status_log", l -> s(l, "mandoob_id").equals(driver));
        log.add(null);
        for (JsonObject l : log) {
            LocalDateTime t = l == null ? LocalDateTime.now() : LocalDateTime.parse(s(l, "time"), TIME);
            if (start != null && (l == null || !l.get("online").getAsBoolean())) {
                LocalDateTime a = start.isBefore(lo) ? lo : start, b = t.isAfter(hi) ? hi : t;
                if (b.isAfter(a)) minutes += java.time.Duration.between(a, b).getSeconds() / 60.0;
                start = null;
            } else if (start == null && l != null && l.get("online").getAsBoolean()) start = t;
        }
        return minutes / 60;
    }

    // ---------------------------------------------------------------- helpers

    /** Keeps an uploaded file and answers the URL that serves it back. */
    private String store(Part f) {
        String name = f.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null) type = name.toUpperCase(Locale.ROOT).contains("MPEG") ? "audio/mp4" : f.type();
        String key = next("files") + "/" + name;
        files.put(key, new Part(name, type, f.data()));
        return baseUrl() + "uploads/" + key;
    }

    private JsonObject find(String table, String id) {
        return one(table, o -> s(o, "id").equals(id));
    }

    private static JsonObject find(JsonArray a, String id) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject one(String table, Predicate<JsonObject> p) {
        for (JsonObject o : db.get(table)) if (p.test(o)) return o;
        return null;
    }

    private List<JsonObject> all(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : db.get(table)) if (p.test(o)) out.add(o);
        return out;
    }

    private String next(String table) {
        return String.valueOf(ids.merge(table, 1, Integer::sum));
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Replaces every {"en":..,"ar":..} object of a seed value with the text in that language. */
    private static JsonElement loc(JsonElement e, String lang) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(loc(x, lang));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        if (o.has("en") && o.size() == 2 && o.has("ar")) return o.get(lang);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> x : o.entrySet()) out.add(x.getKey(), loc(x.getValue(), lang));
        return out;
    }

    private static String lang(Req r) {
        return "ar".equals(r.p.get("language")) || "ar".equals(r.p.get("lang")) ? "ar" : "en";
    }

    private static JsonObject ok(String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("message", lang.equals("ar") ? "تم بنجاح" : "Done");
        return o;
    }

    private static JsonObject fail(String lang, String en, String ar) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("message", lang.equals("ar") ? ar : en);
        return o;
    }

    private static boolean in(String v, String set) { return v.length() == 1 && set.contains(v); }

    private static String now() { return LocalDateTime.now().withNano(0).format(TIME); }

    private static LocalDate day(String time) { return time.length() < 10 ? LocalDate.MIN : LocalDate.parse(time.substring(0, 10)); }

    private static LocalDate date(String s) {
        try { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s); } catch (RuntimeException e) { return null; }
    }

    private static double parse(String s) {
        try { return Double.parseDouble(s); } catch (RuntimeException e) { return Double.NaN; }
    }

    private static double num(String s) { double d = parse(s); return Double.isNaN(d) ? 0 : d; }

    private static double round(double d) { return Math.round(d * 1000) / 1000.0; }

    private static String money(double d) { return String.format(Locale.ENGLISH, "%.3f", d); }
}
