/*
 * Drives the web service over HTTP to build the fixtures a test needs: users, logins, verified
 * artists, blogs, image uploads and balance top-ups. call url-encodes a key/value form and upload
 * builds a multipart body; both hand their bytes to post, which resolves the endpoint against the
 * hm.sys.root system property and parses the reply as a JSON object. ok adds the success check and
 * unwraps infor. The higher helpers chain these calls in the order the service needs, passing a
 * token or id from one reply into the next request. No state is kept between calls, and every
 * failure surfaces as an AssertionError.
 */
package cn.selmenex.hm.pai;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Sms;

/**
 * Fixtures made through the backend replacement's web service, with the calls and fields that the
 * app itself sends: for a test's other side (a second user, an artist) or its starting data.
 */
public final class Server {

    private Server() {
    }

    /** POSTs the form (key, value, key, value...) to the endpoint and returns the reply. */
    public static JsonObject call(String endpoint, String... form) {
        StringBuilder body = new StringBuilder();
        // Only values are encoded, so keys must already be form-safe. form needs an even length,
        // because an odd count throws ArrayIndexOutOfBoundsException on form[i + 1]. The first
        // pair gets no leading &. Example: call("x", "a", "b c", "k", "v") sends a=b+c&k=v.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        // The content type names the charset, so the UTF-8 bytes and the encoded Chinese values
        // arrive as sent.
        return post(endpoint, "application/x-www-form-urlencoded; charset=UTF-8",
                body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Like call, but the reply must be a success; returns its infor. */
    public static JsonObject ok(String endpoint, String... form) {
        JsonObject reply = call(endpoint, form);
        // The whole reply goes into the failure message, so the server's own error text appears in
        // the report.
        if (!reply.get("success").getAsBoolean()) {
            throw new AssertionError(endpoint + ": " + reply);
        }
        // infor comes back as either an object or an array. An object is returned as it is; an
        // array gives its first element, or null when it is empty. Null therefore only comes from
        // array replies.
        if (!reply.get("infor").isJsonArray()) {
            return reply.getAsJsonObject("infor");
        }
        return reply.getAsJsonArray("infor").isEmpty() ? null : reply.getAsJsonArray("infor").get(0).getAsJsonObject();
    }

    /** Registers a user as the registration screens do, and returns a login token. */
    public static String register(String tel, String password) {
        // The order matters: code_get has a code issued for the number, and code_verify trades the
        // code from Sms.lastCode for the temp_token that client_add requires.
        ok("code_get", "username", tel);
        String temp = ok("code_verify", "username", tel, "code", Sms.lastCode(tel)).get("temp_token").getAsString();
        // Every profile field is filled, using 无 as the placeholder value. The token comes from a
        // fresh login rather than from client_add's reply.
        ok("client_add", "temp_token", temp, "username", tel, "password", password, "nickname", "无", "sex", "男",
                "district_name", "无", "selfsign", "无", "tel", "无");
        return logIn(tel, password);
    }

    public static String logIn(String tel, String password) {
        // Sends fixed lastloginversion and devicetype values and returns infor.token. A wrong
        // password fails inside ok with an AssertionError.
        return ok("client_login", "username", tel, "password", password, "lastloginversion", "1.0.0",
                "devicetype", "2").get("token").getAsString();
    }

    /** Registers a user and has them verified as an artist of the type (1, 2 or 3); returns a token. */
    public static String artist(String tel, String password, String nickname, String authtype) {
        String token = register(tel, password);
        ok("client_save", "token", token, "nickname", nickname, "sex", "男", "district_name", "北京市", "selfsign", "你好");
        // After the profile is saved, auth_save returns the authid. The three uploads attach to
        // that id with keytypes 11, 14 and 15, each in slot 0.
        String authid = ok("auth_save", "token", token, "authtype", authtype, "name", nickname, "tel", tel)
                .get("authid").getAsString();
        for (int keytype : new int[] {11, 14, 15}) {
            upload(token, keytype, authid, 0);
        }
        return token;
    }

    /** Uploads a small PNG as the app's file_upload does (multipart, file field temp_file). */
    public static JsonObject upload(String token, int keytype, String keyid, int orderby) {
        // The nanoTime suffix makes a boundary unlikely to occur in this small body. Field values
        // are written unescaped, so they must contain neither CRLF nor the boundary.
        String boundary = "----boundary" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"token", token, "keytype", "" + keytype, "keyid", keyid, "orderby", "" + orderby};
        try {
            for (int i = 0; i < fields.length; i += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                        + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"temp_file\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // A new BufferedImage is all zeros, so this encodes an 8 by 6 black picture as PNG
            // directly into the body.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", body);
            // The final CRLF closes the file part, and the boundary with a trailing -- ends the
            // multipart body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // IOException from the byte stream or ImageIO becomes an AssertionError, so callers
            // need no throws clause.
            throw new AssertionError(e);
        }
        return post("file_upload", "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private static JsonObject post(String endpoint, String type, byte[] body) {
        try {
            // Endpoints starting with plugins/ are appended directly to the root. All others go
            // under index.php/webservice/index/; for example, client_login becomes root +
            // index.php/webservice/index/client_login.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty("hm.sys.root") + (endpoint.startsWith("plugins/") ? "" : "index.php/webservice/index/") + endpoint).openConnection();
            // setDoOutput makes HttpURLConnection send the request as a POST with a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // getInputStream throws IOException on an HTTP error status, which becomes an
            // AssertionError naming the endpoint. The body must parse as a JSON object, or the
            // parse throws.
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(endpoint, e);
        }
    }

    /**
     * Recharges the balance as a paid recharge would: the recharge screen's payment script
     * (paytype "1" Alipay, "2" UnionPay), then the payment gateway's confirmation of its trade number.
     */
    public static void recharge(String token, String paytype, String fee) {
        // A paytype of "1" calls the Alipay sign script and any other value calls the UnionPay
        // one. Both are sent with keytype 1 and keyid 0.
        JsonObject payment = ok("1".equals(paytype) ? "plugins/OnlinePay/Alipay/alipaysign_get.php"
                : "plugins/OnlinePay/Unionpay/unionpay_get.php", "token", token, "paytype", paytype, "keytype", "1",
                "keyid", "0", "total_fee", fee);
        // A tn field is taken as the trade number directly. Otherwise the regex keeps only the
        // quoted text after out_trade_no= in the alipaysign string; for example,
        // …out_trade_no="T1"&… yields T1.
        String tradeNo = payment.has("tn") ? payment.get("tn").getAsString()
                : payment.get("alipaysign").getAsString().replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1");
        // A false result from the confirmation fails the fixture, with the payment reply in the
        // message.
        if (!backend.Backend.paymentNotify(tradeNo)) {
            throw new AssertionError("not paid: " + payment);
        }
    }

    /**
     * Publishes a blog as the publish screens send it, "无" for the fields they do not collect: a
     * service (blog_type 11-13), a work (21-23), a 晒图 post (0) or, with no position, a merchant
     * (3). Then uploads the images to slots 0..images-1. Returns the blog id.
     */
    public static String blog(String token, String blogType, String name, double price, String videourl,
            String content, int images) {
        // price is sent as Java's double text, so 200 becomes "200.0". lat and lng are fixed at
        // 0.0.
        String id = ok("blog_add", "token", token, "id", "无", "blog_type", blogType, "price", "" + price, "name", name,
                "nearbytype", "无", "videourl", videourl, "products", "无", "tel", "无", "company_address", "无",
                "lat", "0.0", "lng", "0.0", "content", content).get("blog_id").getAsString();
        // Images go to keytype 2 under the new blog id, in slots 0 to images-1 in order. An images
        // value of zero or less uploads nothing.
        for (int i = 0; i < images; i++) {
            upload(token, 2, id, i);
        }
        return id;
    }

    /** The account's user id, as client_login returns it. */
    public static String id(String tel, String password) {
        // Performs a fresh client_login just to read infor.id, so every call creates another
        // login.
        return ok("client_login", "username", tel, "password", password, "lastloginversion", "1.0.0",
                "devicetype", "2").get("id").getAsString();
    }
}
