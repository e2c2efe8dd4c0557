// The backend replacement for the app's web service, written from the client's calls alone: the
// system endpoints (init and the administrator's lists), registration, login, sessions, profiles,
// verification (auth) applications and the artist lists.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Auth;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import static backend.Backend.list;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.one;

final class Users {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Users() {
    }

    // ---- system ----

    static JsonObject init(Req r) {
        String device = r.opt("device_sn", "");
        if (!device.isEmpty()) Store.devices.put(device, new Store.Device(0, device, "2", "", r.opt("lastloginversion", "")));
        JsonObject o = Backend.data.getAsJsonObject("init").deepCopy();
        o.addProperty("sys_web_service", Backend.root + Backend.WS);
        o.addProperty("sys_plugins", Backend.root + Backend.PLUGINS);
        o.addProperty("sys_pagesize", Backend.PAGE_SIZE);
        o.addProperty("android_update_url", Backend.root + Backend.data.get("android_update_file").getAsString());
        return one(o);
    }

    /** parentid -1: every city; otherwise the children of that id (0: the cities). */
    static JsonObject districtList(Req r) {
        long parent = Long.parseLong(r.opt("parentid", "-1"));
        return list(r, districts().filter(d -> parent == -1 ? d.get("level").getAsInt() == 1 : d.get("parentid").getAsLong() == parent),
                d -> d);
    }

    static JsonObject popularCityList(Req r) {
        List<Long> popular = StreamSupport.stream(Backend.data.getAsJsonArray("cities").spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(c -> c.has("popular") && c.get("popular").getAsBoolean()).map(c -> c.get("id").getAsLong()).collect(Collectors.toList());
        return list(r, districts().filter(d -> d.get("level").getAsInt() == 1 && popular.contains(d.get("id").getAsLong())), d -> d);
    }

    /** The cities of the data file (level 1) and their districts (level 2) as District rows. */
    private static Stream<JsonObject> districts() {
        List<JsonObject> out = new ArrayList<>();
        int i = 0;
        for (JsonElement e : Backend.data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            long id = c.get("id").getAsLong();
            String name = c.get("name").getAsString();
            out.add(obj("id", id, "parentid", 0, "level", 1, "orderby", ++i, "name", name,
                    "charindex", c.get("charindex").getAsString(), "nodepath", "" + id, "namepath", name));
            int j = 0;
            for (JsonElement de : c.getAsJsonArray("districts")) {
                JsonObject d = de.getAsJsonObject();
                long did = id * 100 + ++j;
                out.add(obj("id", did, "parentid", id, "level", 2, "orderby", j, "name", d.get("name").getAsString(),
                        "charindex", d.get("charindex").getAsString(), "nodepath", id + "," + did,
                        "namepath", name + "," + d.get("name").getAsString()));
            }
        }
        return out.stream();
    }

    /**
     * The banners. keytype 1 names its service and 2 its artist; keyid is the id of the oldest
     * service of that name, or of the artist of that nickname, and 0 while there is none.
     */
    static JsonObject indexadList(Req r) {
        return list(r, StreamSupport.stream(Backend.data.getAsJsonArray("indexads").spliterator(), false), e -> {
            JsonObject ad = e.getAsJsonObject();
            long keyid = ad.has("keyid") ? ad.get("keyid").getAsLong()
                    : ad.has("service") ? Store.blogs.values().stream()
                            .filter(b -> b.blog_type.matches("1[123]") && b.name.equals(ad.get("service").getAsString()))
                            .mapToLong(b -> b.id).findFirst().orElse(0)
                    : ad.has("artist") ? Store.users.values().stream()
                            .filter(u -> !u.artist_type.isEmpty() && u.nickname.equals(ad.get("artist").getAsString()))
                            .mapToLong(u -> u.id).findFirst().orElse(0)
                    : 0;
            return obj("id", ad.get("id"), "imgurl", Backend.root + ad.get("imgurl").getAsString(),
                    "detail_img_url", Backend.root + ad.get("detail_img_url").getAsString(), "keytype", ad.get("keytype"),
                    "keyid", keyid, "orderby", ad.get("orderby").getAsString(), "regdate", ad.get("regdate"));
        });
    }

    static JsonObject nearbytypeList(Req r) {
        return list(r, StreamSupport.stream(Backend.data.getAsJsonArray("nearbytypes").spliterator(), false), e -> e);
    }

    static JsonObject positionSave(Req r) {
        User u = r.user();
        Double lat = r.coord("lat"), lng = r.coord("lng");
        if (lat != null && lng != null) {
            u.lat = lat;
            u.lng = lng;
        }
        return ok();
    }

    static JsonObject deviceSave(Req r) {
        User u = r.user();
        String id = r.need("deviceid");
        Store.devices.put(id, new Store.Device(u.id, id, r.opt("devicetype", "2"), r.opt("channelid", ""), u.lastloginversion));
        return ok();
    }

    static JsonObject adviceAdd(Req r) {
        User u = r.user();
        Store.advices.add(new Store.Advice(Store.nextId(), u.id, r.need("content"), Store.now()));
        return ok("感谢您的反馈");
    }

    // ---- registration, login, sessions ----

    /** Success means the number is registered; 106 means it is free. */
    static JsonObject clientVerify(Req r) {
        if (Store.userByName(r.need("username")) == null) throw new Fail("106");
        return ok("手机号已被注册");
    }

    static JsonObject codeGet(Req r) {
        String phone = r.need("username");
        if (!phone.matches("1\\d{10}")) throw new Fail("101", "手机号格式不正确");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        Store.codes.put(phone, code);
        Sms.send(phone, code);
        return ok("验证码已发送");
    }

    static JsonObject codeVerify(Req r) {
        String phone = r.need("username");
        if (!r.need("code").equals(Store.codes.get(phone))) throw new Fail("103");
        Store.codes.remove(phone);
        String temp = UUID.randomUUID().toString().replace("-", "");
        Store.tempTokens.put(temp, phone);
        return one(obj("temp_token", temp));
    }

    static JsonObject clientAdd(Req r) {
        String phone = r.need("username"), password = password(r, "password");
        if (!phone.equals(Store.tempTokens.get(r.need("temp_token")))) throw new Fail("101", "验证已失效，请重新获取验证码");
        if (Store.userByName(phone) != null) throw new Fail("105");
        Store.tempTokens.remove(r.str("temp_token"));
        User u = newUser(phone);
        u.password = Store.hash(password);
        u.nickname = r.opt("nickname", "无");
        u.sex = sex(r.opt("sex", "男"));
        u.district_name = r.opt("district_name", "无");
        u.selfsign = r.opt("selfsign", "无");
        u.tel = r.opt("tel", "无");
        return one("注册成功", obj("id", u.id, "token", token(u)));
    }

    static JsonObject clientLogin(Req r) {
        User u = Store.userByName(r.need("username"));
        if (u == null) throw new Fail("106");
        if (u.password == null || !u.password.equals(Store.hash(r.need("password")))) throw new Fail("102");
        u.lastloginversion = r.opt("lastloginversion", "");
        return session(u);
    }

    /** Third-party login: finds or creates the user of (thirdtype, thirduid). */
    static JsonObject thirdSave(Req r) {
        String third = r.need("thirdtype") + ":" + r.need("thirduid");
        User u = Store.users.values().stream().filter(x -> third.equals(x.third)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(null);
            u.third = third;
            u.nickname = r.opt("nickname", "无");
            u.avatar = u.avatarbig = r.opt("avatar", "");
            u.sex = sex(r.opt("sex", "男"));
            u.district_name = r.opt("district_name", "无");
        }
        u.lastloginversion = r.opt("lastloginversion", "");
        return session(u);
    }

    static JsonObject clientLoginout(Req r) {
        r.user();
        Store.tokens.remove(r.str("token"));
        return ok("已退出登录");
    }

    static JsonObject passwordReset(Req r) {
        String phone = Store.tempTokens.get(r.need("temp_token"));
        if (phone == null) throw new Fail("101", "验证已失效，请重新获取验证码");
        User u = Store.userByName(phone);
        if (u == null) throw new Fail("106");
        u.password = Store.hash(password(r, "new_password"));
        Store.tempTokens.remove(r.str("temp_token"));
        return ok("密码已重置");
    }

    /** keytype 1: the login password; 2: the pay password (first set with old_password "无"). */
    static JsonObject passwordSave(Req r) {
        User u = r.user();
        String type = r.need("keytype"), fresh = Store.hash(password(r, "new_password"));
        String old = "1".equals(type) ? u.password : "2".equals(type) ? u.paypassword : null;
        if (!"1".equals(type) && !"2".equals(type)) throw new Fail("101", "参数错误：keytype");
        if (old != null && !old.equals(Store.hash(r.opt("old_password", "")))) throw new Fail("102");
        if ("1".equals(type)) u.password = fresh;
        else u.paypassword = fresh;
        return ok(old == null ? "设置成功" : "修改成功");
    }

    private static User newUser(String username) {
        User u = new User();
        u.id = Store.nextId();
        u.username = username;
        Store.users.put(u.id, u);
        return u;
    }

    private static JsonObject session(User u) {
        JsonObject o = Store.userView(u, u, null);
        o.addProperty("token", token(u));
        return one("登录成功", o);
    }

    private static String token(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Store.tokens.put(token, u.id);
        return token;
    }

    private static String password(Req r, String key) {
        String p = r.need(key);
        if (p.length() < 6 || p.length() > 16) throw new Fail("101", "密码长度为6-16位");
        return p;
    }

    private static String sex(String s) {
        return "女".equals(s) || "f".equalsIgnoreCase(s) ? "女" : "男";
    }

    // ---- profile ----

    static JsonObject clientGet(Req r) {
        User viewer = r.user(), u = Store.users.get(r.id("id"));
        if (u == null) throw new Fail("106");
        return one(Store.userView(u, viewer, Store.km(viewer.lat, viewer.lng, u.lat, u.lng)));
    }

    static JsonObject clientSave(Req r) {
        User u = r.user();
        String nickname = r.opt("nickname", u.nickname);
        if (!"无".equals(nickname) && Store.users.values().stream().anyMatch(x -> x != u && nickname.equals(x.nickname))) {
            throw new Fail("108");
        }
        u.nickname = nickname;
        u.sex = sex(r.opt("sex", u.sex));
        u.tel = r.opt("tel", u.tel);
        u.district_name = r.opt("district_name", u.district_name);
        u.selfsign = r.opt("selfsign", "无");
        return ok("保存成功");
    }

    // ---- verification (auth) ----

    /** An application to become an artist; approved once its ID photos (file_upload 11, 14, 15) are in. */
    static JsonObject authSave(Req r) {
        User u = r.user();
        if (!r.has("authtype")) throw new Fail("100", "请选择认证类型");
        String type = r.need("authtype");
        if (!type.matches("[123]")) throw new Fail("101", "参数错误：authtype");
        if (Store.hasArtistType(u, type)) throw new Fail("109");
        Auth a = new Auth();
        a.id = Store.nextId();
        a.client_id = u.id;
        a.authtype = type;
        a.name = r.need("name");
        a.sex = sex(r.opt("sex", u.sex));
        a.tel = r.need("tel");
        a.district_name = r.opt("district_name", "");
        a.selfsign = r.opt("selfsign", "");
        a.videourl = r.opt("videourl", "");
        Store.auths.put(a.id, a);
        Store.progress(u.id, a.id, true, "认证申请已提交", "请上传手持身份证照片和身份证正反面照片");
        return one("认证申请已提交", obj("authid", "" + a.id));
    }

    /** Called after each auth photo: approves the application once the three ID photos are there. */
    static void checkAuth(Auth a) {
        TreeSet<Integer> kinds = a.imgs.stream().map(i -> i.keytype).collect(Collectors.toCollection(TreeSet::new));
        if (a.approved || !kinds.containsAll(List.of(11, 14, 15))) return;
        a.approved = true;
        User u = Store.users.get(a.client_id);
        TreeSet<String> types = Stream.of(u.artist_type.split(",")).filter(s -> !s.isEmpty()).collect(Collectors.toCollection(TreeSet::new));
        types.add(a.authtype);
        u.artist_type = String.join(",", types);
        Store.progress(u.id, a.id, true, "认证审核通过", "恭喜您成为认证艺人");
        Store.notice(u.id, 1, a.id, null, "您的认证申请已通过审核");
    }

    static JsonObject authList(Req r) {
        User u = r.user();
        return list(r, newestFirst(Store.progress.stream().filter(p -> p.auth && p.client_id == u.id)), Store.GSON::toJsonTree);
    }

    static <T> Stream<T> newestFirst(Stream<T> s) {
        List<T> l = s.collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l.stream();
    }

    // ---- artists ----

    /** keytype 2: all artists; 3/4/5: artist_type 1/2/3. order 1 combined, 2/3 score down/up, 4/5 nearest/farthest. */
    static JsonObject clientList(Req r) {
        User viewer = r.user();
        String keytype = r.opt("keytype", "2"), keyword = r.opt("keyword", null), order = r.opt("order", "1");
        Double lat = r.coord("lat"), lng = r.coord("lng");
        String type = "3".equals(keytype) ? "1" : "4".equals(keytype) ? "2" : "5".equals(keytype) ? "3" : null;
        Comparator<User> byScore = Comparator.comparingLong(Store::score);
        Comparator<User> byKm = Comparator.comparingDouble(u -> dist(u, lat, lng));
        Comparator<User> sort;
        switch (order) {
            case "2": sort = byScore.reversed(); break;
            case "3": sort = byScore; break;
            case "4": sort = byKm; break;
            case "5": sort = Comparator.comparingDouble((User u) -> dist(u, lat, lng) == Double.MAX_VALUE ? -1 : dist(u, lat, lng)).reversed(); break;
            default: sort = byScore.reversed().thenComparing(byKm);
        }
        return list(r, Store.users.values().stream()
                        .filter(u -> !u.artist_type.isEmpty() && (type == null || Store.hasArtistType(u, type)))
                        .filter(u -> keyword == null || u.nickname.contains(keyword))
                        .sorted(sort.thenComparing(u -> -u.id)),
                u -> Store.userView(u, viewer, Store.km(lat, lng, u.lat, u.lng)));
    }

    private static double dist(User u, Double lat, Double lng) {
        Double km = Store.km(lat, lng, u.lat, u.lng);
        return km == null ? Double.MAX_VALUE : km;
    }

    /** The artists of the administrator's recommended names, in their order; distance in metres. */
    static JsonObject recommendArtistList(Req r) {
        User viewer = r.viewer();
        Double lat = r.coord("lat"), lng = r.coord("lng");
        JsonArray names = Backend.data.getAsJsonArray("recommend");
        return list(r, StreamSupport.stream(names.spliterator(), false).map(JsonElement::getAsString)
                        .map(n -> Store.users.values().stream().filter(u -> n.equals(u.nickname) && !u.artist_type.isEmpty()).findFirst().orElse(null))
                        .filter(Objects::nonNull),
                u -> {
                    Double km = Store.km(lat, lng, u.lat, u.lng);
                    return Store.userView(u, viewer, km == null ? null : (double) Math.round(km * 1000));
                });
    }

    /** The share page of a user (plugins/share/sdk2.php?id=). */
    static String sharePage(Req r) {
        User u = r.has("id") && r.str("id").matches("\\d+") ? Store.users.get(Long.parseLong(r.str("id"))) : null;
        if (u == null) return null;
        String avatar = u.avatarbig.isEmpty() ? "" : "<img src=\"" + Backend.escape(u.avatarbig) + "\" style=\"width:40%\"/>";
        return Backend.html(u.nickname, avatar + "<h2>"
                + Backend.escape(u.nickname) + "</h2><p>" + Backend.escape(u.district_name) + "</p><p>"
                + Backend.escape(u.selfsign) + "</p><p>艺术值 " + Store.score(u) + "</p>");
    }
}
