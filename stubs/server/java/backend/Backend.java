// The backend replacement for the app's web service, written from the client's calls alone: a small
// HTTP server on the JDK's com.sun.net.httpserver. It answers the webservice endpoints under
// index.php/webservice/index/, the plugin scripts under plugins/, the webview pages and the files
// under its root, keeping its state in memory (Store). What only an administrator would enter comes
// from backend/data.json beside it.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every request through serve, which holds the Store.class lock while it routes by path:
 * webview and share pages go out as HTML, endpoint and plugin names go through the API map to
 * JSON, known Store files go out as bytes, and anything else gets a 404. start must run first,
 * since it loads data.json, fills API and the pictures, and binds a free port; later calls return
 * the same root. Handlers read fields through Req and refuse by throwing Fail, which call turns
 * into a reply with success false and that error_code, while any other runtime exception becomes
 * code 500.
 */
public final class Backend {
    static final String WS = "index.php/webservice/index/", PLUGINS = "plugins/";
    static final int PAGE_SIZE = 10;
    private static final Logger LOG = Logger.getLogger("backend");
    private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, String> ERRORS = Map.ofEntries(
            Map.entry("100", "POST参数不足！详见msg说明"), Map.entry("101", "POST参数错误！详见msg说明"),
            Map.entry("102", "密码错误！"), Map.entry("103", "随机验证码错误！"), Map.entry("104", "登陆账号被冻结！"),
            Map.entry("105", "账号已经被注册！"), Map.entry("106", "用户账号不存在！"), Map.entry("107", "账户余额不足！"),
            Map.entry("108", "昵称已经被注册！"), Map.entry("109", "已进行过此操作，请勿重复！"),
            Map.entry("200", "登陆令牌失效，请重新登陆！"), Map.entry("300", "上传未知错误，请重试！"),
            Map.entry("301", "上传文件大于5M的限制！"), Map.entry("302", "上传文件类型不符合规范！"),
            Map.entry("304", "没有选择上传文件！"), Map.entry("402", "数量超过系统限制，禁止操作"),
            Map.entry("403", "没有模块操作权限！"), Map.entry("404", "即将访问的页面，已经不存在"),
            Map.entry("500", "系统繁忙，请稍候重试！"));
    private static final Map<String, Function<Req, JsonObject>> API = new HashMap<>();

    static String root;
    static JsonObject data;

    private Backend() {
    }

    /** Starts the server once per JVM on a free port of 127.0.0.1, sets hm.sys.root and returns the root URL. */
    public static synchronized String start() {
        if (root != null) return root;
        try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("data.json"), UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
            routes();
            Store.picture("images/logo.png", 240);
            Store.picture("images/logo_thumb.png", 96);
            for (JsonElement ad : data.getAsJsonArray("indexads")) {
                Store.picture(ad.getAsJsonObject().get("imgurl").getAsString(), 720);
                Store.picture(ad.getAsJsonObject().get("detail_img_url").getAsString(), 720);
            }
            Store.files.put(data.get("android_update_file").getAsString(), new Store.StaticFile(appPackage(), contentType(".apk")));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, the server's dispatcher is a daemon too and never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        System.setProperty("hm.sys.root", root);
        LOG.info("backend at " + root);
        return root;
    }

    /** Runs the server alone, e.g. to point a device or curl at it. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    /**
     * The payment gateway's notification that a payment handed out by a plugin script (by its
     * out_trade_no, UnionPay tn or WeChat prepayid) was paid: recharges the balance or pays the bills.
     * Returns false for an unknown or already paid trade number.
     */
    public static boolean paymentNotify(String tradeNo) {
        synchronized (Store.class) {
            return Trades.paid(tradeNo);
        }
    }

    /**
     * Test-only: enters a new latest app version as an administrator would (the init settings and the
     * package served at android_update_file); returns the version it replaces.
     */
    public static String setLatestVersion(String version) {
        synchronized (Store.class) {
            JsonObject init = data.getAsJsonObject("init");
            String before = init.get("android_last_version").getAsString();
            init.addProperty("android_last_version", version);
            Store.files.put(data.get("android_update_file").getAsString(), new Store.StaticFile(appPackage(), contentType(".apk")));
            return before;
        }
    }

    /** Test-only: the feedback (advice_add) that the user sent, oldest first. */
    public static List<String> advices(String username) {
        synchronized (Store.class) {
            Store.User u = Store.userByName(username);
            return Store.advices.stream().filter(a -> u != null && a.client_id() == u.id).map(Store.Advice::content)
                    .collect(Collectors.toList());
        }
    }

    /**
     * The push channel id that device_save last stored for a device of the user, or null: where a
     * push server would send the user's notices.
     */
    public static String pushChannel(long clientId) {
        synchronized (Store.class) {
            String channel = null;
            for (Store.Device d : Store.devices.values()) {
                if (d.client_id() == clientId) channel = d.channelid();
            }
            return channel;
        }
    }

    private static void routes() {
        Map<String, Function<Req, JsonObject>> a = API;
        // system
        a.put("init", Users::init);
        a.put("district_list", Users::districtList);
        a.put("popular_city_list", Users::popularCityList);
        a.put("indexad_list", Users::indexadList);
        a.put("nearbytype_list", Users::nearbytypeList);
        a.put("position_save", Users::positionSave);
        a.put("device_save", Users::deviceSave);
        a.put("advice_add", Users::adviceAdd);
        // registration, login, profile, artists
        a.put("client_verify", Users::clientVerify);
        a.put("code_get", Users::codeGet);
        a.put("code_verify", Users::codeVerify);
        a.put("client_add", Users::clientAdd);
        a.put("client_login", Users::clientLogin);
        a.put("third_save", Users::thirdSave);
        a.put("client_loginout", Users::clientLoginout);
        a.put("password_reset", Users::passwordReset);
        a.put("password_save", Users::passwordSave);
        a.put("client_get", Users::clientGet);
        a.put("client_save", Users::clientSave);
        a.put("auth_save", Users::authSave);
        a.put("auth_list", Users::authList);
        a.put("client_list", Users::clientList);
        a.put("recommend_artist_list", Users::recommendArtistList);
        // blogs, files, social, comments, letters, notices
        a.put("blog_list", Posts::blogList);
        a.put("blog_get", Posts::blogGet);
        a.put("blog_add", Posts::blogAdd);
        a.put("blog_saveoperate", Posts::blogSaveoperate);
        a.put("file_upload", Posts::fileUpload);
        a.put("follow_collect_operator", Posts::followCollectOperator);
        a.put("follow_collect_list", Posts::followCollectList);
        a.put("reply_list", Posts::replyList);
        a.put("reply_add", Posts::replyAdd);
        a.put("msg_add", Posts::msgAdd);
        a.put("msg_list", Posts::msgList);
        a.put("notice_list", Posts::noticeList);
        a.put("notice_saveoperate", Posts::noticeSaveoperate);
        // orders and money
        a.put("bill_save", Trades::billSave);
        a.put("bill_list", Trades::billList);
        a.put("artist_bill_list", Trades::artistBillList);
        a.put("bill_get", Trades::billGet);
        a.put("bill_saveoperate", Trades::billSaveoperate);
        a.put("star_saveoperate", Trades::starSaveoperate);
        a.put("refund_progress_list", Trades::refundProgressList);
        a.put("account_get", Trades::accountGet);
        a.put("trade_list", Trades::tradeList);
        a.put("feeaccount_remove", Trades::feeaccountRemove);
        a.put("alipay_save", Trades::alipaySave);
        a.put("bank_save", Trades::bankSave);
        a.put("bank_list", Trades::bankList);
        a.put("cash_add", Trades::cashAdd);
        a.put("cash_list", Trades::cashList);
        a.put("pay_list", Trades::payList);
        // plugin scripts (under plugins/)
        a.put("OnlinePay/Alipay/alipaysign_get.php", Trades::alipaysignGet);
        a.put("OnlinePay/Unionpay/unionpay_get.php", Trades::unionpayGet);
        a.put("OnlinePay/Weixinpay/weixinpay_get.php", Trades::weixinpayGet);
    }

    // ---- HTTP ----

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Req r = Req.read(ex);
            synchronized (Store.class) {
                if (path.startsWith(WS + "webview/parm/")) {
                    String page = page(path.substring((WS + "webview/parm/").length()));
                    send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? html("404", "页面不存在") : page).getBytes(UTF_8));
                } else if (path.equals(PLUGINS + "share/sdk.php") || path.equals(PLUGINS + "share/sdk2.php")) {
                    String page = path.endsWith("sdk.php") ? Posts.sharePage(r) : Users.sharePage(r);
                    send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? html("404", "页面不存在") : page).getBytes(UTF_8));
                } else if (path.startsWith(WS) || path.startsWith(PLUGINS)) {
                    String name = path.substring(path.startsWith(WS) ? WS.length() : PLUGINS.length());
                    send(ex, 200, "application/json; charset=utf-8", OUT.toJson(call(API.get(name), r)).getBytes(UTF_8));
                } else if (Store.files.containsKey(path)) {
                    send(ex, 200, Store.files.get(path).type(), Store.files.get(path).bytes());
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
                }
            }
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "request failed", e);
            send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject call(Function<Req, JsonObject> handler, Req r) {
        if (handler == null) return fail("404", null);
        try {
            return handler.apply(r);
        } catch (Fail f) {
            return fail(f.code, f.getMessage());
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "handler failed", e);
            return fail("500", null);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": case "gif": case "bmp": case "webp": return "image/" + ext;
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    /** The latest app version's download: a package holding its version name. */
    private static byte[] appPackage() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(data.getAsJsonObject("init").get("android_last_version").getAsString().getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** The webview pages: protocal, aboutus and brodetail_<banner id>. */
    private static String page(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (pages.has(name)) return html(pages.getAsJsonObject(name).get("title").getAsString(), pages.getAsJsonObject(name).get("body").getAsString());
        for (JsonElement e : data.getAsJsonArray("indexads")) {
            JsonObject ad = e.getAsJsonObject();
            if (name.equals("brodetail_" + ad.get("id").getAsString())) {
                return html(ad.get("title").getAsString(), "<img src=\"" + root + ad.get("detail_img_url").getAsString()
                        + "\" style=\"width:100%\"/>" + ad.get("detail").getAsString());
            }
        }
        return null;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- replies ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    static JsonObject ok() {
        return ok("操作成功");
    }

    static JsonObject ok(String msg) {
        return obj("success", true, "msg", msg, "error_code", "0", "infor", new JsonArray());
    }

    /** A single result: infor[0]. */
    static JsonObject one(String msg, JsonObject item) {
        JsonObject o = ok(msg);
        o.getAsJsonArray("infor").add(item);
        return o;
    }

    static JsonObject one(JsonObject item) {
        return one("操作成功", item);
    }

    /**
     * One page of a list: infor.listItems. A keyword search with no hits on page 0 answers
     * "listItems":null, which is how the client's search screen tells "no results".
     */
    static <T> JsonObject list(Req r, Stream<T> items, Function<T, JsonElement> view) {
        int page = r.page();
        List<T> all = items.collect(Collectors.toList());
        JsonArray arr = new JsonArray();
        all.stream().skip((long) page * PAGE_SIZE).limit(PAGE_SIZE).map(view).forEach(arr::add);
        boolean noHits = all.isEmpty() && page == 0 && r.has("keyword");
        JsonObject o = ok("操作成功");
        o.add("infor", obj("listItems", noHits ? JsonNull.INSTANCE : arr));
        return o;
    }

    private static JsonObject fail(String code, String msg) {
        return obj("success", false, "msg", msg == null ? ERRORS.get(code) : msg, "error_code", code, "infor", new JsonArray());
    }

    /** A refusal with an error_code; msg defaults to the code's text. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            this(code, null);
        }

        Fail(String code, String msg) {
            super(msg == null ? ERRORS.get(code) : msg);
            this.code = code;
        }
    }

    // ---- requests ----

    /** A request's form fields (query, urlencoded or multipart body) and its uploaded file. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName;

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) r.multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            else r.form(new String(body, UTF_8));
            return r;
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            // ISO-8859-1 maps bytes to chars one to one, so the file bytes survive the split.
            String all = new String(body, ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head), content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = attribute(headers, "name"), filename = attribute(headers, "filename");
                if (filename != null) {
                    file = content.getBytes(ISO_8859_1);
                    fileName = new String(filename.getBytes(ISO_8859_1), UTF_8);
                } else if (name != null) {
                    p.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }

        private static String attribute(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        /** The raw value, or null when the field is missing. */
        String str(String k) {
            return p.get(k);
        }

        /** A value is there unless missing, empty or "无" (none). */
        boolean has(String k) {
            String v = p.get(k);
            return v != null && !v.trim().isEmpty() && !"无".equals(v);
        }

        String opt(String k, String def) {
            return has(k) ? p.get(k).trim() : def;
        }

        String need(String k) {
            if (!has(k)) throw new Fail("100", "缺少参数：" + k);
            return p.get(k).trim();
        }

        long id(String k) {
            try {
                return Long.parseLong(need(k));
            } catch (NumberFormatException e) {
                throw new Fail("101", "参数错误：" + k);
            }
        }

        double num(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw new Fail("101", "参数错误：" + k);
            }
        }

        /** A coordinate, or null for "无" and anything unreadable. */
        Double coord(String k) {
            try {
                return has(k) ? Double.valueOf(p.get(k).trim()) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int page() {
            try {
                return Math.max(0, Integer.parseInt(opt("page", "0")));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The logged-in user of the token; error 200 for an unknown token. */
        Store.User user() {
            Long id = has("token") ? Store.tokens.get(p.get("token")) : null;
            if (id == null) throw new Fail("200");
            return Store.users.get(id);
        }

        /** The user of the token when one is sent, else null. */
        Store.User viewer() {
            return has("token") ? user() : null;
        }
    }
}
