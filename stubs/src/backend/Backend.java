package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the operator's servers, for the tests and the start: device sign-in and login,
 * registration with OTP, the EPG (channels, TVOD, time-shift, movies, clips), add-on package
 * billing, the introduction and policy pages, images and the app store. One HTTP (127.0.0.1:80)
 * and one HTTPS (127.0.0.1:443) server answer for every host (stubs/hosts points the code's hosts
 * here), routing by path, from stubs/backend-data.json and their own state. Codes and passwords
 * "sent by SMS" go to a log. Billing answers unpaid unless a test calls setPaid.
 * stubs/backend.jks (key store here, trust store of the JVM) was made with:
 * keytool -genkeypair -keystore stubs/backend.jks -storetype PKCS12 -storepass changeit -keypass changeit
 *   -alias backend -keyalg RSA -keysize 2048 -validity 36500 -dname CN=backend-stand-in
 *   -ext SAN=dns:localhost,dns:api.smartbox.example,dns:aaastb.iptv.example,dns:ott.iptv.example,dns:resort.iptv.example,dns:tb.iptv.example,dns:auth.iptv.example,dns:auth.example,dns:auth.tvservice.example,dns:register.example,dns:register-server.example,dns:api.settop.example,dns:apkstore.example,dns:apps.example,dns:info.example,dns:policy.example,dns:epg.example,dns:img.example,dns:stream.example,ip:127.0.0.1
 * keytool -exportcert -keystore stubs/backend.jks -storepass changeit -alias backend -file /tmp/backend.crt
 * keytool -importcert -noprompt -keystore stubs/backend.jks -storepass changeit -alias backend-ca -file /tmp/backend.crt
 */
public class Backend implements HttpHandler {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static Backend instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final File file = new File(System.getProperty("backend.data", "stubs/backend-data.json")).getAbsoluteFile();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> sms = new ArrayList<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, List<Map<String, String>>> log = new HashMap<>();
    private JsonObject data;
    private boolean damaged;
    /** The JVM's one server when this class was loaded again by a test sandbox's class loader. */
    private Object peer;

    public static synchronized Backend start() {
        if (instance == null) {
            Backend b = new Backend();
            ClassLoader system = ClassLoader.getSystemClassLoader();
            if (Backend.class.getClassLoader() != system) {
                try {
                    b.peer = system.loadClass(Backend.class.getName()).getMethod("start").invoke(null);
                } catch (ClassNotFoundException e) {
                    b.peer = null;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (b.peer == null)
                b.serve();
            instance = b;
        }
        return instance;
    }

    public synchronized void reset() {
        if (peer != null)
            call("reset");
        else
            load();
    }

    public synchronized void setPaid(String mobile, String pluginProductId) {
        if (peer != null)
            call("setPaid", mobile, pluginProductId);
        else
            paid.add(mobile + ":" + pluginProductId);
    }

    /** From now until reset, the app store's downloads arrive with their last byte changed. */
    public synchronized void damageDownloads() {
        if (peer != null)
            call("damageDownloads");
        else
            damaged = true;
    }

    /** From now until reset, the path is answered with HTTP 500 and a plain-text body, as by a failing server. */
    public synchronized void fail(String path) {
        if (peer != null)
            call("fail", path);
        else
            failing.add(path);
    }

    /** Empties one of the data file's lists (e.g. "clips") until reset. */
    public synchronized void clear(String key) {
        if (peer != null)
            call("clear", key);
        else
            data.add(key, new JsonArray());
    }

    @SuppressWarnings("unchecked")
    public synchronized List<String> sms() {
        return peer != null ? (List<String>) call("sms") : new ArrayList<>(sms);
    }

    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, String>> requests(String path) {
        if (peer != null)
            return (List<Map<String, String>>) call("requests", path);
        return log.containsKey(path) ? new ArrayList<>(log.get(path)) : new ArrayList<Map<String, String>>();
    }

    private Object call(String name, Object... args) {
        try {
            for (Method m : peer.getClass().getMethods())
                if (m.getName().equals(name))
                    return m.invoke(peer, args);
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load() {
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        paid.clear();
        damaged = false;
        codes.clear();
        random.setSeed(0); // the n-th code is the same in every run, so a later run can type it
        sms.clear();
        failing.clear();
        log.clear();
    }

    private void serve() {
        load();
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(file.getParentFile(), "backend.jks"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer s : Arrays.asList(http, https)) {
                s.createContext("/", this);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // Started from a daemon thread, so the servers' dispatcher threads don't keep the JVM alive.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in can't start", e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            record(path, p);
            if (failing(path)) {
                send(ex, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/apk/") && !path.equals("/apk/manifest")) {
                byte[] apk = apk(path.substring(5));
                send(ex, apk == null ? 404 : 200, "application/vnd.android.package-archive", apk == null ? new byte[0] : apk);
            } else if (page(path) != null) {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                Object answer = answer(path, p);
                if (answer == null)
                    answer = m("error", 404, "result", 404, "message", "No such path: " + path);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized void record(String path, Map<String, String> p) {
        if (!log.containsKey(path))
            log.put(path, new ArrayList<Map<String, String>>());
        log.get(path).add(Collections.unmodifiableMap(p));
    }

    private synchronized boolean failing(String path) {
        return failing.contains(path);
    }

    private synchronized String page(String path) {
        JsonObject pages = data.getAsJsonObject("pages");
        return pages.has(path) ? pages.get(path).getAsString() : null;
    }

    private synchronized byte[] apk(String name) throws IOException {
        if (!name.equals(s(data.getAsJsonObject("update"), "name")))
            return null;
        byte[] apk = Files.readAllBytes(apkFile().toPath());
        if (damaged)
            apk[apk.length - 1] ^= 1;
        return apk;
    }

    private File apkFile() {
        return new File(file.getParentFile(), s(data.getAsJsonObject("update"), "name"));
    }

    private synchronized Object answer(String path, Map<String, String> p) throws IOException {
        JsonObject acc = account(p);
        JsonObject plugin = p.containsKey("plugin_product_id") ? obj(data.getAsJsonObject("plugins"), p.get("plugin_product_id")) : null;
        switch (path) {
            case "/simple-authen":
                return signIn(null, p);
            case "/authen": {
                String mobile = p.getOrDefault("mobile", ""), user = p.getOrDefault("username", "");
                JsonObject a = !mobile.isEmpty() ? find("accounts", "mobile", mobile) : user.isEmpty() ? null : find("accounts", "username", user);
                if (a == null || !s(a, "password").equals(p.get("password")))
                    return m("error", 1, "message", t(p, "Sai tên đăng nhập hoặc mật khẩu.", "Wrong user name or password."));
                if (a.has("locked") && a.get("locked").getAsBoolean())
                    return m("error", 2, "message", t(p, "Tài khoản đã bị khóa. Vui lòng gọi 18001166.", "This account is locked. Please call 18001166."));
                return signIn(a, p);
            }
            case "/register": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("0\\d{9,10}"))
                    return m("error", 1, "message", t(p, "Số điện thoại không hợp lệ.", "Invalid phone number."));
                if (find("accounts", "mobile", mobile) != null)
                    return m("error", 1, "message", t(p, "Số điện thoại đã được đăng ký.", "This phone number is already registered."));
                codes.put("otp:" + mobile, sendSms(mobile, digits()));
                codes.put("area:" + mobile, p.getOrDefault("area_code", ""));
                return m("error", 0, "message", t(p, "Mã xác thực đã được gửi tới " + mobile, "A security code was sent to " + mobile));
            }
            case "/otp": {
                String mobile = p.getOrDefault("mobile", "");
                if (!p.getOrDefault("otp", "").equals(codes.get("otp:" + mobile)))
                    return m("error", 1, "message", t(p, "Mã xác thực không đúng.", "Wrong security code."));
                codes.remove("otp:" + mobile);
                int member = 0;
                for (JsonObject a : list("accounts"))
                    member = Math.max(member, Integer.parseInt(s(a, "member_id")));
                JsonObject a = data.getAsJsonObject("new_account").deepCopy();
                a.addProperty("mobile", mobile);
                a.addProperty("username", mobile);
                a.addProperty("password", sendSms(mobile, digits()));
                a.addProperty("member_id", String.valueOf(member + 1));
                a.addProperty("area_code", codes.remove("area:" + mobile));
                a.add("packages", new JsonObject());
                data.getAsJsonArray("accounts").add(a);
                return m("error", 0, "message", t(p, "Đăng ký thành công. Mật khẩu đã được gửi tới " + mobile, "Registered. The password was sent to " + mobile));
            }
            case "/area-list":
                return m("result", 0, "data", data.get("provinces"));
            case "/product/info": {
                JsonObject product = obj(data.getAsJsonObject("products"), p.getOrDefault("product_id", ""));
                if (product == null)
                    return m("result", 1, "message", t(p, "Không có thông tin gói dịch vụ.", "No such product."));
                product = product.deepCopy();
                product.addProperty("product_id", p.get("product_id"));
                return m("result", 0, "data", product);
            }
            case "/channel/list": {
                List<Object> out = new ArrayList<>();
                for (JsonObject c : list("channels"))
                    out.add(channel(c, acc));
                return m("error", "0", "message", "OK", "data", out);
            }
            case "/channel/play": {
                JsonObject c = find("channels", "channel_id", p.getOrDefault("channel_id", ""));
                String why = c == null ? t(p, "Kênh không tồn tại.", "No such channel.") : locked(c, acc, p);
                if (why != null)
                    return m("result", 1, "error", "1", "message", why);
                Map<String, Object> ch = channel(c, acc);
                String host = s(data, "streams"), mf = s(c, "mf_code"), hls = "http://" + host + "/hls/" + mf + "/";
                ch.put("url", "rtp://" + host + "/live/" + mf);
                ch.put("url_b2c", hls + "index.m3u8");
                ch.put("url_b2b", hls + "index.m3u8");
                ch.put("low", hls + "low.m3u8");
                ch.put("medium", hls + "medium.m3u8");
                ch.put("high", hls + "high.m3u8");
                return m("result", 0, "error", "0", "message", "OK", "data", ch);
            }
            case "/channel/tvod": {
                List<Object> out = new ArrayList<>();
                for (JsonObject c : list("channels")) {
                    if (i(c, "tvod") <= 0)
                        continue;
                    Map<String, Object> ch = channel(c, acc);
                    String now = LocalTime.now().toString();
                    for (String line : schedule(c, LocalDate.now()))
                        if (line.substring(0, 5).compareTo(now) <= 0)
                            ch.put("schedule", m("time", line.substring(0, 5), "title", line.substring(6)));
                    out.add(ch);
                }
                return m("result", 0, "error", 0, "server_time", LocalDateTime.now().format(TIME), "data", out);
            }
            case "/channel/tvod-by-channel": {
                JsonObject c = find("channels", "channel_id", p.getOrDefault("channel_id", ""));
                LocalDate day = date(p.getOrDefault("date", ""), "dd-MM-yyyy");
                if (day == null)
                    day = LocalDate.now();
                List<String> lines = c == null ? new ArrayList<String>() : schedule(c, day);
                return m("error", lines.isEmpty() ? 1 : 0,
                        "message", lines.isEmpty() ? t(p, "Chưa có lịch phát sóng.", "No schedule.") : "OK",
                        "data", m("SCHEDULE_ID", s(c, "channel_id") + day.format(DateTimeFormatter.BASIC_ISO_DATE),
                                "CHANNEL_ID", s(c, "channel_id"), "CHANNEL_SHORT", s(c, "mf_code"),
                                "SCHEDULE_DATE", day.toString(), "SCHEDULE_CONTENT", String.join("\n", lines)));
            }
            case "/channel/tvod-play": {
                JsonObject c = find("channels", "channel_id", p.getOrDefault("channel_id", ""));
                String why = c == null ? t(p, "Kênh không tồn tại.", "No such channel.") : locked(c, acc, p);
                LocalDate day = date(p.getOrDefault("d", ""), "yyMMdd");
                String st = p.getOrDefault("st", ""), et = p.getOrDefault("et", "");
                if (why == null && (day == null || !st.matches("\\d{4}") || !et.matches("\\d{4}")
                        || day.isAfter(LocalDate.now()) || ChronoUnit.DAYS.between(day, LocalDate.now()) >= i(c, "tvod")
                        || schedule(c, day).isEmpty()))
                    why = t(p, "Chương trình này không có để xem lại.", "This programme can't be watched again.");
                if (why != null)
                    return m("result", 1, "message", why);
                return m("result", 0, "message", "OK", "data", m(
                        "url", "http://" + s(data, "streams") + "/tvod/" + s(c, "mf_code") + "/" + p.get("d") + st + "-" + et + "/index.m3u8",
                        "thumbnailUrl", img("tvod/" + s(c, "channel_id") + "/")));
            }
            case "/channel/tstv": {
                JsonObject c = find("channels", "channel_id", p.getOrDefault("channel_id", ""));
                String why = c == null ? t(p, "Kênh không tồn tại.", "No such channel.") : locked(c, acc, p);
                if (why == null && i(c, "tstv") <= 0)
                    why = t(p, "Kênh không hỗ trợ xem lùi.", "This channel has no time-shift.");
                if (why != null)
                    return m("result", 1, "message", why, "data", m("error_id", "1"));
                String host = s(data, "streams");
                return m("result", 0, "message", "OK", "data", m("error_id", "0", "node_addr", host,
                        "url", "http://" + host + "/tstv/" + s(c, "mf_code") + "/" + p.get("p0") + "/index.m3u8?duration=" + p.get("duration"),
                        "thumbnailUrl", img("tstv/" + s(c, "channel_id") + "/")));
            }
            case "/movie/category": {
                List<Object> out = new ArrayList<>();
                for (JsonObject c : list("movie_categories"))
                    if (s(c, "type").equals(p.getOrDefault("type_id", "")))
                        out.add(m("id", s(c, "id"), "name", s(c, "name"), "type_id", s(c, "type"), "thumbnail", img("cat/" + s(c, "id") + ".png")));
                return m("result", 0, "data", out);
            }
            case "/movie/list":
            case "/movie/search":
            case "/movie/related": {
                String type = p.getOrDefault("type_id", ""), cat = p.getOrDefault("category_id", "");
                String key = fold(p.getOrDefault("keyword", "")), self = p.getOrDefault("movie_id", "");
                List<Object> out = new ArrayList<>();
                for (JsonObject mv : list("movies")) {
                    if (!type.isEmpty() && !type.equals(s(mv, "type"))
                            || path.equals("/movie/list") && !cat.isEmpty() && !cat.equals(s(mv, "category"))
                            || path.equals("/movie/search") && !fold(s(mv, "name") + " " + s(mv, "actors") + " " + s(mv, "director")).contains(key)
                            || path.equals("/movie/related") && self.equals(s(mv, "id")))
                        continue;
                    out.add(movie(mv));
                }
                return m("result", "0", "message", "OK", "data", page(out, p));
            }
            case "/movie/list-series": {
                JsonObject mv = find("movies", "id", p.getOrDefault("movie_id", ""));
                if (mv == null || i(mv, "episodes") == 0)
                    return m("result", 1, "message", t(p, "Phim không có tập.", "This movie has no episodes."));
                List<Object> out = new ArrayList<>();
                for (int e = 1; e <= i(mv, "episodes"); e++)
                    out.add(m("SERIAL_ID", String.valueOf(e), "MOVIE_ID", s(mv, "id"), "SERIES_QUALITY", s(mv, "quality"),
                            "SERIES_PATH", vod(mv, e, "3"), "SERIES_PATH_HD", vod(mv, e, "4")));
                return m("result", 0, "data", out);
            }
            case "/movie/check-service": {
                String why = refuse(find("movies", "id", p.getOrDefault("movie_id", "")), acc, p);
                return why == null ? m("result", 0, "message", "OK") : m("result", 1, "message", why);
            }
            case "/movie/play": {
                JsonObject mv = find("movies", "id", p.getOrDefault("movie_id", ""));
                String why = refuse(mv, acc, p);
                int part = Math.max(1, num(p.get("partition"), 1));
                if (why == null && part > Math.max(1, i(mv, "episodes")))
                    why = t(p, "Tập phim không tồn tại.", "No such episode.");
                if (why != null)
                    return m("result", "1", "message", why, "data", m("result", 1, "error_id", 1, "message", why));
                String quality = p.containsKey("quality") ? p.get("quality") : s(mv, "quality").split(",")[0];
                return m("result", "0", "message", "OK", "data", m("result", 0, "error_id", 0,
                        "url", vod(mv, part, quality), "thumbnailUrl", img("vod/" + s(mv, "id") + "/" + part + "/")));
            }
            case "/content/list": {
                String type = p.getOrDefault("type_id", "");
                List<Object> out = new ArrayList<>();
                for (JsonObject c : list("clips"))
                    if (type.isEmpty() || type.equals(s(c, "type")))
                        out.add(clip(c));
                return m("result", 0, "data", page(out, p));
            }
            case "/content/play": {
                JsonObject c = find("clips", "id", p.getOrDefault("content_id", ""));
                if (c == null)
                    return m("result", 1, "message", t(p, "Clip không tồn tại.", "No such clip."));
                Map<String, Object> out = clip(c);
                out.put("url", "http://" + s(data, "streams") + "/clip/" + s(c, "id") + "/index.m3u8");
                out.put("thumbnail_url", img("clip/" + s(c, "id") + "/"));
                return m("result", 0, "message", "OK", "data", out);
            }
            case "/package/register": {
                String why = acc == null ? t(p, "Quý khách cần đăng nhập để đăng ký gói.", "Please log in to register a package.")
                        : plugin == null ? t(p, "Gói không tồn tại.", "No such package.")
                        : holds(acc, s(plugin, "code")) ? t(p, "Quý khách đã đăng ký gói " + s(plugin, "name") + ".", "The " + s(plugin, "name") + " package is already registered.")
                        : null;
                if (why != null)
                    return m("error", 1, "result", 1, "message", why);
                String code = sendSms(s(acc, "mobile"), digits());
                codes.put("register:" + s(acc, "mobile") + ":" + p.get("plugin_product_id"), code);
                return m("error", 0, "result", 0, "message", "OK", "data", m("otp", Integer.parseInt(code)));
            }
            case "/package/pp-register": {
                if (acc == null || plugin == null)
                    return m("result", -1, "description", t(p, "Yêu cầu không hợp lệ.", "Invalid request."));
                String key = s(acc, "mobile") + ":" + p.get("plugin_product_id");
                if (!p.getOrDefault("otp", "").equals(codes.get("register:" + key)))
                    return m("result", 4004, "description", t(p, "Mã xác nhận không đúng.", "Wrong confirmation code."));
                if (!paid.remove(key))
                    return m("result", 4010, "description", t(p, "Chưa nhận được thanh toán cho gói " + s(plugin, "name") + ". Quý khách vui lòng thanh toán trước khi đăng ký.",
                            "No payment has been received for the " + s(plugin, "name") + " package. Please pay before registering."));
                codes.remove("register:" + key);
                acc.getAsJsonObject("packages").addProperty(s(plugin, "code"), 1);
                return m("result", 1, "description", t(p, "Đăng ký gói thành công.", "The package is registered."));
            }
            case "/package/cancel": {
                String phone = p.getOrDefault("mobile", "");
                String why = acc == null ? t(p, "Quý khách cần đăng nhập.", "Please log in.")
                        : plugin == null ? t(p, "Gói không tồn tại.", "No such package.")
                        : !phone.equals(s(acc, "mobile")) ? t(p, "Số điện thoại không đúng với tài khoản.", "The phone number doesn't match the account.")
                        : !holds(acc, s(plugin, "code")) ? t(p, "Quý khách chưa đăng ký gói " + s(plugin, "name") + ".", "The " + s(plugin, "name") + " package isn't registered.")
                        : null;
                if (why != null)
                    return m("result", 1, "message", why);
                codes.put("cancel:" + phone + ":" + p.get("plugin_product_id"), sendSms(phone, digits()));
                return m("result", 0, "message", t(p, "Mã OTP đã được gửi tới " + phone, "An OTP was sent to " + phone));
            }
            case "/package/pp-cancel": {
                if (acc == null || plugin == null)
                    return m("result", -1, "description", t(p, "Yêu cầu không hợp lệ.", "Invalid request."));
                String key = "cancel:" + p.getOrDefault("mobile", "") + ":" + p.get("plugin_product_id");
                if (!p.getOrDefault("otp", "").equals(codes.get(key)))
                    return m("result", 4004, "description", t(p, "Mã OTP không đúng.", "Wrong OTP."));
                codes.remove(key);
                acc.getAsJsonObject("packages").addProperty(s(plugin, "code"), 0);
                return m("result", 1, "description", t(p, "Đã hủy gói " + s(plugin, "name") + ".", "The " + s(plugin, "name") + " package is cancelled."));
            }
            case "/apk/manifest": {
                CRC32 crc = new CRC32();
                crc.update(Files.readAllBytes(apkFile().toPath()));
                JsonObject update = data.getAsJsonObject("update");
                return m("name", s(update, "name"), "version_code", i(update, "version_code"), "hash", Long.toHexString(crc.getValue()));
            }
        }
        return null;
    }

    private Map<String, Object> signIn(JsonObject acc, Map<String, String> p) {
        JsonObject who = acc != null ? acc : data.getAsJsonObject("device");
        List<Object> homepage = new ArrayList<>();
        if (acc != null)
            for (Map.Entry<String, JsonElement> e : acc.getAsJsonObject("packages").entrySet())
                homepage.add(m("code", e.getKey(), "status", e.getValue().getAsInt(), "type_id", i(find("plugins", "code", e.getKey()), "type_id")));
        return m("error", 0, "message", "OK", "epg_server", s(data, "epg_server"), "server_time", LocalDateTime.now().format(TIME),
                "response", m("homepage", homepage, "username", s(who, "username"), "device_id", p.getOrDefault("stb_id", ""),
                        "mobile", s(who, "mobile"), "area_code", s(who, "area_code"), "member_id", s(who, "member_id"),
                        "product_id", s(who, "product_id"), "user_team_id", s(who, "user_team_id"), "ott", i(who, "ott")));
    }

    /** The signed-in account of an EPG request (its fields come from the sign-in response), or null for the device. */
    private JsonObject account(Map<String, String> p) {
        for (String key : new String[]{"member_id", "mobile", "username"})
            if (!p.getOrDefault(key, "").isEmpty())
                return find("accounts", key, p.get(key));
        return null;
    }

    private boolean holds(JsonObject acc, String code) {
        JsonObject packages = acc == null ? null : acc.getAsJsonObject("packages");
        return packages != null && packages.has(code) && packages.get(code).getAsInt() == 1;
    }

    private Map<String, Object> channel(JsonObject c, JsonObject acc) {
        int plugin = i(c, "plugin");
        boolean held = plugin != 0 && holds(acc, s(obj(data.getAsJsonObject("plugins"), String.valueOf(plugin)), "code"));
        boolean playable = plugin != 0 ? held : c.get("free").getAsBoolean() || acc != null;
        return m("id", i(c, "id"), "channel_id", s(c, "channel_id"), "mf_code", s(c, "mf_code"), "name", s(c, "name"),
                "thumbnail", img("logo/" + s(c, "channel_id") + ".png"), "sort_order", i(c, "sort_order"), "type", s(c, "type"),
                "hd", s(c, "hd"), "category_id", plugin != 0 ? "5" : s(c, "type"), "pp_type", held ? plugin : -plugin,
                "playable", playable ? 1 : 0, "tvod", i(c, "tvod"), "tstv", s(c, "tstv"), "status", "1");
    }

    private String locked(JsonObject c, JsonObject acc, Map<String, String> p) {
        return Integer.valueOf(1).equals(channel(c, acc).get("playable")) ? null
                : t(p, "Quý khách chưa đăng ký dịch vụ để xem kênh " + s(c, "name") + ".", "Your subscription doesn't include " + s(c, "name") + ".");
    }

    /** The channel's programmes on that day as "HH:mm Title" lines; empty when it has no schedule. */
    private List<String> schedule(JsonObject c, LocalDate day) {
        List<String> lines = new ArrayList<>();
        if (c.has("schedule"))
            for (JsonElement e : data.getAsJsonObject("schedules").getAsJsonArray(s(c, "schedule")))
                lines.add(e.getAsString().replace("{n}", String.valueOf(day.toEpochDay() % 40 + 1)));
        return lines;
    }

    private String refuse(JsonObject mv, JsonObject acc, Map<String, String> p) {
        if (mv == null)
            return t(p, "Phim không tồn tại.", "No such movie.");
        String pack = s(mv, "package");
        if (!pack.isEmpty() && !holds(acc, pack)) {
            String name = s(find("plugins", "code", pack), "name");
            return t(p, "Quý khách chưa đăng ký gói " + name + " để xem phim này.", "Please register the " + name + " package to watch this movie.");
        }
        if (p.containsKey("quality") && !Arrays.asList(s(mv, "quality").split(",")).contains(p.get("quality")))
            return t(p, "Phim không có chất lượng này.", "This movie isn't offered in that quality.");
        return null;
    }

    private Map<String, Object> movie(JsonObject mv) {
        String id = s(mv, "id");
        return m("MOVIE_ID", id, "MOVIE_NAME", s(mv, "name"), "MOVIE_VER_POSTER", img("ver/" + id + ".png"),
                "MOVIE_HOR_POSTER", img("hor/" + id + ".png"), "MOVIE_DIRECTOR", s(mv, "director"), "MOVIE_ACTOR", s(mv, "actors"),
                "MOVIE_COUNTRY", s(mv, "country"), "MOVIE_PUBLISH_YEAR", s(mv, "year"), "MOVIE_DESC", "<p>" + s(mv, "desc") + "</p>",
                "MOVIE_QUALITY", s(mv, "quality"), "MOVIE_SINGLE", i(mv, "episodes") > 0 ? 2 : 1, "SERVICE_ID", s(mv, "type"));
    }

    private String vod(JsonObject mv, int part, String quality) {
        return "http://" + s(data, "streams") + "/vod/" + s(mv, "id") + "/" + part + "_" + quality + ".m3u8";
    }

    private Map<String, Object> clip(JsonObject c) {
        String id = s(c, "id");
        return m("CONTENT_ID", id, "CONTENT_NAME", s(c, "name"), "CONTENT_DIRECTOR", s(c, "director"), "TYPE_ID", i(c, "type"),
                "CONTENT_HOR_POSTER", img("clip/" + id + ".png"), "CONTENT_VER_POSTER", img("ver/" + id + ".png"),
                "CONTENT_SINGLE", 1, "CONTENT_STATUS", "1");
    }

    /** Rows of the asked page plus the first row of the next one, which tells the client that more follow. */
    private static List<Object> page(List<Object> rows, Map<String, String> p) {
        int num = Math.max(1, num(p.get("num"), 20)), from = Math.min(rows.size(), (Math.max(1, num(p.get("page"), 1)) - 1) * num);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + num + 1)));
    }

    private String sendSms(String mobile, String text) {
        sms.add(mobile + ": " + text);
        System.out.println("[backend sms] " + mobile + ": " + text);
        return text;
    }

    private String digits() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private String img(String path) {
        return s(data, "images") + path;
    }

    /** The rows of a data array, or the values of a data object. */
    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement rows = data.get(key);
        if (rows.isJsonArray())
            for (JsonElement e : rows.getAsJsonArray())
                out.add(e.getAsJsonObject());
        else
            for (Map.Entry<String, JsonElement> e : rows.getAsJsonObject().entrySet())
                out.add(e.getValue().getAsJsonObject());
        return out;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject o : list(key))
            if (value.equals(s(o, field)))
                return o;
        return null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : null;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int i(JsonObject o, String key) {
        return o == null || !o.has(key) ? 0 : o.get(key).getAsInt();
    }

    private static int num(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static LocalDate date(String v, String pattern) {
        try {
            return LocalDate.parse(v, DateTimeFormatter.ofPattern(pattern));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String t(Map<String, String> p, String vi, String en) {
        return "en".equals(p.get("lang")) ? en : vi;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2)
            map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    private static byte[] png(String path) throws IOException {
        boolean tall = path.contains("/ver/"), logo = path.contains("/logo/");
        BufferedImage image = new BufferedImage(tall ? 200 : logo ? 160 : 320, tall ? 300 : logo ? 90 : 180, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(),
                Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.55f, 0.8f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null)
            return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty())
                p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
