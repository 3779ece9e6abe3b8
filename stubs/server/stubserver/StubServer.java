/*
 * Stand-in for the vendor's back end (the app's HTTP API server, which we cannot have).
 * A small server on the JDK's HttpServer. It keeps its own state in memory, seeded from seed.json (the classpath's
 * /seed.json, else the file stubs/server/seed.json), and computes every reply from the request and that state:
 * {"code":0,"msg":"","data":...}, code != 0 with a message on a refusal. Requests are POSTs with form fields (an
 * avatar upload: the file as the body, the fields in the query); the user is the one whose token is sent.
 * SMS codes go to stdout (the SMS gateway's stand-in) and to lastSmsCode(phone).
 * Run: java stubserver.StubServer [port]   (default 8360)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final String[] PROFILE = {"userId", "username", "nickName", "avatar", "phone", "gender", "birthday",
            "job", "education", "major", "graduateYear", "diamond", "additional"};
    private static final long MINUTE = 60_000L;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final JsonObject db;                                    // seed data, changed by the requests
    private final Map<String, JsonObject> tokens = new HashMap<>(); // token -> user
    private final Map<String, String> lastCodes = new HashMap<>();  // phone -> last code sent
    private final Map<String, Long> codeTimes = new HashMap<>();    // phone -> when it was sent (unused codes only)
    private final Map<String, Long> verified = new HashMap<>();     // phone -> when its code was checked
    private final Map<String, byte[]> files = new HashMap<>();      // "uploads/..." -> bytes
    private final Random random = new SecureRandom();
    private byte[] apk;

    /** A refused request: its code and message go into the reply. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = new FileInputStream("stubs/server/seed.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last SMS code sent to phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        server.start();
        System.out.println("Stub server at " + server.url());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("download/") && path.endsWith(".apk")) {
                send(ex, 200, apk(), "application/vnd.android.package-archive");
                return;
            }
            if (files.containsKey(path)) {
                send(ex, 200, files.get(path), "application/octet-stream");
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject reply = new JsonObject();
            try {
                JsonElement data = route(path, p, body);
                reply.addProperty("code", 0);
                reply.addProperty("msg", "");
                reply.add("data", data);
            } catch (Fail f) {
                reply.addProperty("code", f.code);
                reply.addProperty("msg", f.getMessage());
            } catch (RuntimeException e) {
                reply.addProperty("code", 400);
                reply.addProperty("msg", "参数错误");
            }
            send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String path, Map<String, String> p, byte[] body) {
        switch (path) {
            case "user/login": return login(arg(p, "phone"), arg(p, "password"));
            case "sms/send": return sendSms(arg(p, "phone"));
            case "sms/verify": return verifySms(arg(p, "phone"), arg(p, "code"));
            case "user/reset_password": return resetPassword(arg(p, "phone"), arg(p, "password"));
            case "user/refresh": return session(me(p), arg(p, "token"));
            case "user/info": return userInfo(me(p));
            case "user/total_info": return me(p).get("total");
            case "user/sync": return me(p).get("diamond");
            case "user/update": return update(me(p), arg(p, "field"), arg(p, "value"));
            case "user/avatar": return upload(me(p), arg(p, "name"), body);
            case "exam/category": return db.get("categories");
            case "public/info": return db.get("publicInfo");
            case "app/version": return version(arg(p, "version_code"));
            case "order/list": return orders(me(p), p);
            case "order/pay/hw": case "order/pay/vivo": case "order/pay/mi":
                return payInfo(path.substring("order/pay/".length()), me(p), arg(p, "order_id"));
            case "banner/click": return click(arg(p, "id"));
            case "activity/list": return array(page(objects(db.getAsJsonObject("ads").getAsJsonArray(arg(p, "type"))), p));
            case "vip/papers": return papers(arg(p, "course_id"));
            case "course/recommend": return wrap(page(courses(objects(db.getAsJsonArray("courses"))), p));
            case "course/mine": return me(p).get("courses");
            case "course/schedule": return orEmpty(db.getAsJsonObject("schedules").get(arg(p, "id")));
            case "course/live": return live(p);
            case "package/list": return packages(p);
            case "package/types": return orEmpty(db.getAsJsonObject("packageTypes").get(arg(p, "is_package")));
            case "package/mine": return myPackages(me(p), arg(p, "product_id"));
            default: throw new Fail(404, "接口不存在");
        }
    }

    // ---- users ----

    private JsonObject me(Map<String, String> p) {
        JsonObject u = tokens.get(arg(p, "token"));
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : objects(db.getAsJsonArray("users"))) {
            if (str(u, "phone").equals(phone)) return u;
        }
        return null;
    }

    private JsonElement login(String phone, String password) {
        JsonObject u = userByPhone(phone);
        if (u == null || !str(u, "password").equals(password)) throw new Fail(1001, "账号或密码错误");
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, u);
        return session(u, token);
    }

    private JsonObject session(JsonObject u, String token) {
        return obj("token", token, "userId", str(u, "userId"));
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : PROFILE) o.addProperty(k, str(u, k));
        // An uploaded avatar is kept as its path; the app gets its full url.
        if (files.containsKey(str(u, "avatar"))) o.addProperty("avatar", url() + str(u, "avatar"));
        return o;
    }

    private JsonElement sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(1002, "手机号格式不正确");
        if (userByPhone(phone) == null) throw new Fail(1003, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis());
        System.out.println("[SMS] " + phone + " 验证码：" + code + "（10分钟内有效）");
        return new JsonObject();
    }

    private JsonElement verifySms(String phone, String code) {
        Long sent = codeTimes.get(phone);
        if (sent == null) throw new Fail(1004, "请先获取验证码");
        if (System.currentTimeMillis() - sent > 10 * MINUTE) {
            codeTimes.remove(phone);
            throw new Fail(1005, "验证码已过期");
        }
        if (!lastCodes.get(phone).equals(code.trim())) throw new Fail(1006, "验证码错误");
        codeTimes.remove(phone);
        verified.put(phone, System.currentTimeMillis());
        return new JsonObject();
    }

    private JsonElement resetPassword(String phone, String password) {
        Long at = verified.get(phone);
        if (at == null || System.currentTimeMillis() - at > 30 * MINUTE) throw new Fail(1007, "请先验证手机号");
        if (password.length() < 6 || password.length() > 20) throw new Fail(1008, "密码长度应为6-20位");
        userByPhone(phone).addProperty("password", password);
        verified.remove(phone);
        return new JsonObject();
    }

    private JsonElement update(JsonObject u, String field, String value) {
        String v = value.trim();
        boolean ok;
        switch (field) {
            case "gender": ok = v.matches("[12]"); break;
            case "job": case "education": ok = v.matches("[1-5]"); break;
            case "graduateYear": ok = v.matches("(19|20)\\d\\d"); break;
            case "nickName": ok = !v.isEmpty() && v.length() <= 30; break;
            case "major": ok = !v.isEmpty() && v.length() <= 60; break;
            case "avatar": ok = files.containsKey(v); break;
            case "birthday":
                if (v.matches("-?\\d{1,11}") && Long.parseLong(v) > System.currentTimeMillis() / 1000) {
                    throw new Fail(1010, "出生日期不得超过当前时间");
                }
                ok = v.matches("-?\\d{1,11}");
                break;
            default: throw new Fail(1009, "不支持修改该资料");
        }
        if (!ok) throw new Fail(1011, "资料格式不正确");
        u.addProperty(field, field.equals("nickName") || field.equals("major") ? value : v);
        return userInfo(u);
    }

    private JsonElement upload(JsonObject u, String name, byte[] body) {
        if (body.length == 0) throw new Fail(1012, "文件为空");
        if (body.length > 5 * 1024 * 1024) throw new Fail(1013, "文件不能超过5MB");
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
        String path = "uploads/" + str(u, "userId") + "_" + (files.size() + 1) + ext;
        files.put(path, body);
        return obj("url", url() + path, "path", path);
    }

    // ---- app, orders, banners ----

    private JsonElement version(String clientCode) {
        JsonObject v = db.getAsJsonObject("version");
        int client = clientCode.matches("\\d+") ? Integer.parseInt(clientCode) : 0;
        JsonObject o = obj("versionCode", str(v, "versionCode"), "versionName", str(v, "versionName"),
                "updateInfo", str(v, "updateInfo"), "downloadUrl", url() + "download/app.apk");
        // Below the lowest supported version the update is a must.
        o.addProperty("forceUpdate", client < Integer.parseInt(str(v, "minVersionCode")) ? "1" : "0");
        return o;
    }

    private JsonElement orders(JsonObject u, Map<String, String> p) {
        List<JsonObject> all = objects(u.getAsJsonArray("orders"));
        all.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : page(all, p)) {
            boolean paid = o.get("paid").getAsBoolean();
            long t = o.get("time").getAsLong();
            JsonObject r = obj("orderId", str(o, "orderId"), "title", str(o, "title"), "image", str(o, "image"),
                    "goodsType", str(o, "goodsType"), "price", str(o, "price"), "orderTime", time(t),
                    "payEndTime", paid ? "" : time(t + 30 * 60));
            r.addProperty("waitingPay", !paid);
            r.addProperty("hasBook", o.get("hasBook").getAsBoolean());
            r.addProperty("hasVideo", o.get("hasVideo").getAsBoolean());
            out.add(r);
        }
        return out;
    }

    private JsonElement payInfo(String kind, JsonObject u, String orderId) {
        JsonObject o = null;
        for (JsonObject x : objects(u.getAsJsonArray("orders"))) if (str(x, "orderId").equals(orderId)) o = x;
        if (o == null) throw new Fail(2001, "订单不存在");
        if (o.get("paid").getAsBoolean()) throw new Fail(2002, "订单已支付");
        String price = str(o, "price");
        // The sign is a keyless SHA-256 hex of kind, order id, price and user id, and the merchant
        // and app ids below are fixed, whereas Huawei's pay flow expects a request signed with the
        // merchant's RSA private key.
        String sign = sha256(kind + "|" + orderId + "|" + price + "|" + str(u, "userId"));
        switch (kind) {
            case "hw":
                return obj("productName", str(o, "title"), "productDesc", str(o, "goodsType") + "：" + str(o, "title"),
                        "merchantId", "stub-merchant", "applicationId", "stub-app", "amount", price, "requestId", orderId,
                        "country", "CN", "currency", "CNY", "merchantName", "stub", "sign", sign);
            case "vivo":
                return obj("orderNumber", orderId, "signature", sign, "signMethod", "SHA-256", "vivoSignature", sha256(sign),
                        "money", price, "bizNo", "vivo" + orderId, "accessKey", sign.substring(0, 16));
            default:
                return obj("bizNo", "mi" + orderId, "payToken", sign);
        }
    }

    private JsonElement click(String id) {
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("ads").entrySet()) {
            for (JsonObject ad : objects(e.getValue().getAsJsonArray())) {
                if (str(ad, "id").equals(id)) {
                    ad.addProperty("clicks", (ad.has("clicks") ? ad.get("clicks").getAsInt() : 0) + 1);
                    return obj("clicks", str(ad, "clicks"));
                }
            }
        }
        throw new Fail(3001, "广告不存在");
    }

    private JsonElement papers(String courseId) {
        JsonElement p = db.getAsJsonObject("papers").get(courseId);
        return p != null ? p : obj("title", "");
    }

    // ---- courses and packages ----

    /** Copies of the courses with their teachers' ids replaced by the teachers. */
    private List<JsonObject> courses(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list) {
            JsonObject o = c.deepCopy();
            JsonArray teachers = new JsonArray();
            for (JsonElement t : c.getAsJsonArray("teachers")) {
                teachers.add(db.getAsJsonObject("teachers").get(t.getAsString()));
            }
            o.add("teachers", teachers);
            out.add(o);
        }
        return out;
    }

    private JsonElement live(Map<String, String> p) {
        String year = arg(p, "year"), month = arg(p, "month");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : courses(objects(db.getAsJsonArray("live")))) {
            Calendar cal = Calendar.getInstance(ZONE);
            cal.setTimeInMillis(c.get("startTime").getAsLong() * 1000);
            // An empty year or month means no filter; any other value (a label too) must match.
            if (!year.isEmpty() && !year.equals(String.valueOf(cal.get(Calendar.YEAR)))) continue;
            if (!month.isEmpty() && !month.equals(String.valueOf(cal.get(Calendar.MONTH) + 1))) continue;
            list.add(c);
        }
        switch (arg(p, "order")) {
            case "lasted_class_tim": list.sort(Comparator.comparingLong((JsonObject c) -> c.get("startTime").getAsLong()).reversed()); break;
            case "price": list.sort(Comparator.comparingDouble(c -> num(c, "price"))); break;
            case "goods": list.sort(Comparator.comparingDouble((JsonObject c) -> num(c, "price")).reversed()); break;
            default: break;
        }
        return wrap(page(list, p));
    }

    private JsonElement packages(Map<String, String> p) {
        String kind = arg(p, "type"), cls = arg(p, "class_type"), grade = arg(p, "grade_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objects(db.getAsJsonArray("packages"))) {
            if (str(o, "kind").equals(kind) && (cls.isEmpty() || str(o, "classType").equals(cls))
                    && (grade.isEmpty() || str(o, "gradeId").equals(grade))) list.add(o);
        }
        switch (arg(p, "order")) {
            case "price": list.sort(Comparator.comparingDouble(o -> num(o, "price"))); break;
            case "buy_num": list.sort(Comparator.comparingDouble((JsonObject o) -> num(o, "buyNum")).reversed()); break;
            case "book": list.sort(Comparator.comparing((JsonObject o) -> !str(o, "book").equals("1"))); break;
            default: break;
        }
        return wrap(page(list, p));
    }

    private JsonElement myPackages(JsonObject u, String productId) {
        JsonObject bought = null;
        for (JsonObject c : objects(u.getAsJsonArray("courses"))) if (str(c, "productId").equals(productId)) bought = c;
        if (bought == null) throw new Fail(3002, "未购买该课程");
        long now = System.currentTimeMillis() / 1000, paid = Long.parseLong(str(bought, "payTime"));
        JsonArray out = new JsonArray();
        for (JsonObject k : objects(db.getAsJsonObject("products").getAsJsonArray(productId))) {
            long left = Math.max(0, paid + k.get("validDays").getAsLong() * 86400 - now);
            out.add(obj("productId", str(k, "productId"), "title", str(k, "title"), "startDate", str(k, "startDate"),
                    "endDate", str(k, "endDate"), "lessonCount", str(k, "lessonCount"), "remainingTime", String.valueOf(left)));
        }
        return out;
    }

    // ---- helpers ----

    /** The page asked for by "page" (from 1) and "page_size" or "limit" (default 10). */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(arg(p, "page").isEmpty() ? "1" : arg(p, "page")));
        String s = arg(p, "page_size").isEmpty() ? arg(p, "limit") : arg(p, "page_size");
        int size = s.isEmpty() ? 10 : Math.max(1, Integer.parseInt(s));
        int from = (int) Math.min(all.size(), (long) (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonObject wrap(List<JsonObject> list) {
        JsonObject o = new JsonObject();
        o.add("list", array(list));
        return o;
    }

    private static JsonElement orEmpty(JsonElement e) {
        return e != null ? e : new JsonArray();
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String k) {
        return Double.parseDouble(str(o, k));
    }

    private static String arg(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static String time(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(ZONE);
        return f.format(new Date(seconds * 1000));
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The download of the latest version: a zip (not an installable app) of a fixed size, so progress shows. */
    private byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("README.txt"));
                z.write("Download of the stub server; not an installable app.\n".getBytes(StandardCharsets.UTF_8));
                byte[] filler = new byte[64 * 1024];
                new Random(38).nextBytes(filler);
                z.putNextEntry(new ZipEntry("filler.bin"));
                z.write(filler);
            }
            apk = b.toByteArray();
        }
        return apk;
    }
}
