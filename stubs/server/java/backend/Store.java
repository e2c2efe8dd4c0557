// The backend replacement for the app's web service, written from the client's calls alone: its
// in-memory state (users and tokens, blogs, relations, comments, letters, notices, orders, money,
// uploaded files) and the JSON views of that state that the replies carry.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Store {
    static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static long seq;

    // Relation kinds, as follow_collect_operator's keytype.
    static final int FOLLOW = 1, COLLECT_SERVICE = 2, COLLECT_SHOP = 3, BLACK = 4, LIKE = 5, BLOCK_MSG = 6;

    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, Long> tokens = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>(), tempTokens = new HashMap<>();
    static final Map<Long, Blog> blogs = new LinkedHashMap<>();
    static final List<Rel> rels = new ArrayList<>();
    static final Map<Long, Reply> replies = new LinkedHashMap<>();
    static final List<Letter> letters = new ArrayList<>();
    static final List<Notice> notices = new ArrayList<>();
    static final Map<Long, Order> orders = new LinkedHashMap<>();
    static final List<Progress> progress = new ArrayList<>();
    static final List<Trade> trades = new ArrayList<>();
    static final List<Cash> cashes = new ArrayList<>();
    static final List<Pay> pays = new ArrayList<>();
    static final Map<Long, Auth> auths = new LinkedHashMap<>();
    static final List<Advice> advices = new ArrayList<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<String, StaticFile> files = new HashMap<>();

    static final class User {
        long id;
        String username, nickname = "无", avatar = "", avatarbig = "", sex = "男", tel = "无",
                district_name = "无", selfsign = "无", artist_type = "", regdate = now();
        String alipay = "", bankname = "", bankuser = "", bankcard = "", bankaddress = "";
        transient String password, paypassword, third, lastloginversion;
        transient double feeaccount;
        transient Double lat, lng;
    }

    static final class Blog {
        long id, client_id;
        String blog_type, name, content, videourl, products, tel, company_address, nearbytype, regdate = now();
        double price;
        Double lat, lng;
        transient int views;
        transient final List<Img> imgs = new ArrayList<>();
    }

    static final class Img {
        long id;
        int orderby;
        String imgurl, imgurlbig;
        transient int keytype;
    }

    record Rel(long user, int type, long target) {}

    static final class Reply {
        long id, client_id;
        String content, regdate = now();
        transient long blog, parent;
        transient final List<Img> imgs = new ArrayList<>();
    }

    static final class Letter {
        long id, client_id, to_id;
        String msgtype, content, regdate = now();
    }

    static final class Notice {
        long id, keyid;
        String client_id, from_id, nickname, avatar, content, regdate = now();
        int keytype, looktype = 1;
        transient long owner;
    }

    static final class Order {
        long id, blog_id, client_id;
        String name, imgurl, bill_sn, costcode, consignee, phone, memo, reason = "", handlecontent = "",
                buydate = "", handledate = "", returndate = "", recvdate = "", regdate = now();
        int statetype = 1, tradetype, returnflag, payflag, sendflag, handleret, buycount;
        double goodsfee;
        transient long seller;
        transient Double stars;
        transient boolean buyerDeleted, sellerDeleted;
    }

    static final class Progress {
        long id, client_id;
        String name, content, regdate = now();
        transient long keyid;
        transient boolean auth;
    }

    static final class Trade {
        String id, keytype, tradefee, regdate = now();
        transient long owner;
    }

    static final class Cash {
        long id, client_id;
        String keytype, bankcard, alipay, bankname, bankuser, statustype = "0", applyfee, regdate = now();
        final List<Img> imgItems = new ArrayList<>();
    }

    static final class Pay {
        long id, client_id;
        String out_trade_no, keytype, keyid, content, paytype, total_fee, trade_no, regdate = now();
        int score, payflag;
        final List<Img> imgItems = new ArrayList<>();
    }

    static final class Auth {
        long id, client_id;
        String name, sex, tel, district_name, selfsign, videourl, authtype, regdate = now();
        transient boolean approved;
        transient final List<Img> imgs = new ArrayList<>();
    }

    record Advice(long id, long client_id, String content, String regdate) {}

    record Device(long client_id, String deviceid, String devicetype, String channelid, String version) {}

    record StaticFile(byte[] bytes, String type) {}

    static long nextId() {
        return ++seq;
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new java.math.BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static User userByName(String username) {
        return users.values().stream().filter(u -> username.equals(u.username)).findFirst().orElse(null);
    }

    static boolean rel(long user, int type, long target) {
        return rels.contains(new Rel(user, type, target));
    }

    static long count(int type, long target) {
        return rels.stream().filter(r -> r.type == type && r.target == target).count();
    }

    /** The art value: the stars the user's services received, summed. */
    static long score(User u) {
        return Math.round(orders.values().stream().filter(o -> o.seller == u.id && o.stars != null)
                .mapToDouble(o -> o.stars).sum());
    }

    static double starscore(Blog b) {
        return orders.values().stream().filter(o -> o.blog_id == b.id && o.stars != null)
                .mapToDouble(o -> o.stars).average().orElse(0);
    }

    /** Paid and not refunded orders on a service. */
    static long sales(Blog b) {
        return orders.values().stream().filter(o -> o.blog_id == b.id && o.tradetype > 0 && o.returnflag == 0).count();
    }

    static long unread(User u) {
        return notices.stream().filter(n -> n.owner == u.id && n.looktype == 1).count();
    }

    static boolean hasArtistType(User u, String type) {
        return Arrays.asList(u.artist_type.split(",")).contains(type);
    }

    /** Great-circle distance in km, or null when a point is unknown. */
    static Double km(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) return null;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** A user as seen by the viewer (null when nobody is logged in); distance in the caller's unit. */
    static JsonObject userView(User u, User viewer, Double distance) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        long me = viewer == null ? 0 : viewer.id;
        if (me != u.id) {
            for (String k : new String[]{"username", "alipay", "bankname", "bankuser", "bankcard", "bankaddress"}) o.remove(k);
        } else {
            o.addProperty("newmsgcount", unread(u));
        }
        o.addProperty("score", score(u));
        o.addProperty("distance", distance == null ? 0 : Math.round(distance * 100) / 100.0);
        o.addProperty("followflag", rel(me, FOLLOW, u.id) ? "1" : "0");
        o.addProperty("blackflag", rel(me, BLACK, u.id) ? "1" : "0");
        o.addProperty("blackmsgflag", rel(me, BLOCK_MSG, u.id) ? "1" : "0");
        o.addProperty("imgshow_count", blogs.values().stream().filter(b -> b.client_id == u.id && "0".equals(b.blog_type)).count());
        o.addProperty("follow_count", rels.stream().filter(r -> r.type == FOLLOW && r.user == u.id).count());
        o.addProperty("fans_count", count(FOLLOW, u.id));
        return o;
    }

    /** A blog as seen by the viewer, with its distance in km (a string) when known. */
    static JsonObject blogView(Blog b, User viewer, Double km) {
        JsonObject o = GSON.toJsonTree(b).getAsJsonObject();
        User author = users.get(b.client_id);
        Img first = b.imgs.isEmpty() ? null : b.imgs.get(0);
        o.addProperty("imgurl", first == null ? "" : first.imgurl);
        o.addProperty("imgurlbig", first == null ? "" : first.imgurlbig);
        o.addProperty("imgcount", b.imgs.size());
        o.add("imgItems", GSON.toJsonTree(b.imgs));
        o.addProperty("nickname", author.nickname);
        o.addProperty("avatar", author.avatar);
        o.addProperty("sex", author.sex);
        o.addProperty("artist_type", author.artist_type);
        o.addProperty("score", score(author));
        o.addProperty("starscore", starscore(b));
        o.addProperty("goodcount", count(LIKE, b.id));
        o.addProperty("replycount", replies.values().stream().filter(r -> r.blog == b.id).count());
        o.addProperty("sharecount", 0);
        long me = viewer == null ? 0 : viewer.id;
        o.addProperty("goodflag", rel(me, LIKE, b.id) ? 1 : 0);
        o.addProperty("collectflag", rel(me, COLLECT_SERVICE, b.id) || rel(me, COLLECT_SHOP, b.id) ? 1 : 0);
        JsonArray likers = new JsonArray();
        rels.stream().filter(r -> r.type == LIKE && r.target == b.id).map(r -> users.get(r.user))
                .forEach(u -> likers.add(Backend.obj("id", u.id, "nickname", u.nickname, "avatar", u.avatar)));
        o.add("goodClients", likers);
        o.addProperty("distance", km == null ? "0" : String.format("%.2f", km));
        return o;
    }

    /** A follow/blacklist row: the listed user as seen by the viewer. */
    static JsonObject userRow(User u, User viewer) {
        return Backend.obj("client_id", "" + u.id, "nickname", u.nickname, "avatar", u.avatar, "selfsign", u.selfsign,
                "artist_type", u.artist_type, "score", score(u), "followflag", rel(viewer.id, FOLLOW, u.id) ? 1 : 0,
                "blackflag", rel(viewer.id, BLACK, u.id) ? 1 : 0, "shieldtag", rel(viewer.id, BLOCK_MSG, u.id) ? 1 : 0);
    }

    /** A collection row: a service or shop, distance in metres. */
    static JsonObject blogRow(Blog b, Double km) {
        JsonObject v = blogView(b, null, null);
        return Backend.obj("blog_id", "" + b.id, "name", b.name, "price", b.price, "imgurl", v.get("imgurl"),
                "imgurlbig", v.get("imgurlbig"), "imgItems", v.get("imgItems"), "imgcount", b.imgs.size(),
                "tel", b.tel, "products", b.products, "distance", km == null ? 0 : Math.round(km * 1000));
    }

    static JsonObject replyView(Reply r) {
        JsonObject o = GSON.toJsonTree(r).getAsJsonObject();
        User u = users.get(r.client_id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.add("imgItems", GSON.toJsonTree(r.imgs));
        return o;
    }

    static JsonObject letterView(Letter l) {
        JsonObject o = GSON.toJsonTree(l).getAsJsonObject();
        User u = users.get(l.client_id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        return o;
    }

    /** Raises a notice for the owner (type 1 system, 2 comment, 3 letter). */
    static Notice notice(long owner, int keytype, long keyid, User from, String content) {
        Notice n = new Notice();
        n.id = nextId();
        n.owner = owner;
        n.client_id = "" + owner;
        n.keytype = keytype;
        n.keyid = keyid;
        n.from_id = from == null ? "0" : "" + from.id;
        n.nickname = from == null ? "系统消息" : from.nickname;
        n.avatar = from == null ? "images/logo_thumb.png" : from.avatar;
        n.content = content;
        notices.add(n);
        return n;
    }

    static void progress(long client, long keyid, boolean auth, String name, String content) {
        Progress p = new Progress();
        p.id = nextId();
        p.client_id = client;
        p.keyid = keyid;
        p.auth = auth;
        p.name = name;
        p.content = content;
        progress.add(p);
    }

    static void trade(User u, int keytype, double fee) {
        Trade t = new Trade();
        t.id = "" + nextId();
        t.owner = u.id;
        t.keytype = "" + keytype;
        t.tradefee = money(fee);
        trades.add(t);
    }

    static String money(double fee) {
        return String.format("%.2f", fee);
    }

    /** Keeps an uploaded image (and a thumbnail when it decodes) under upload/ of the root. */
    static Img saveImage(byte[] bytes, String ext) {
        Img img = new Img();
        img.id = nextId();
        String big = "upload/" + img.id + "." + ext, small = big;
        files.put(big, new StaticFile(bytes, Backend.contentType(big)));
        byte[] thumb = thumbnail(bytes);
        if (thumb != null) {
            small = "upload/" + img.id + "_s.jpg";
            files.put(small, new StaticFile(thumb, "image/jpeg"));
        }
        img.imgurlbig = Backend.root + big;
        img.imgurl = Backend.root + small;
        return img;
    }

    private static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            if (src == null) return null;
            double f = Math.min(1, 240.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            dst.createGraphics().drawImage(src.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A plain generated picture for the administrator's image paths (logo, banners). */
    static void picture(String path, int size) {
        BufferedImage img = new BufferedImage(size, size * 2 / 3, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x30A0E0 ^ (path.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(java.awt.Color.WHITE);
        g.fillOval(size / 3, size / 6, size / 3, size / 3);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(path, new StaticFile(out.toByteArray(), "image/png"));
    }
}
