// The backend replacement for the app's web service, written from the client's calls alone: blogs
// (晒图 posts, services, works and nearby merchants), uploaded files, likes, follows, collections,
// blacklists, message blocks, comments and replies, private letters and notices.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Blog;
import backend.Store.Img;
import backend.Store.Letter;
import backend.Store.Notice;
import backend.Store.Rel;
import backend.Store.Reply;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static backend.Backend.list;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.one;
import static backend.Users.newestFirst;

final class Posts {
    /** blog_type of a nearby merchant (shop); the others are 0 晒图, 11-13 services, 21-23 works. */
    static final String SHOP = "3";
    private static final int MAX_FILE = 5 * 1024 * 1024, MAX_CONTENT = 2000;

    private Posts() {
    }

    // ---- blogs ----

    /**
     * keytype 1: 晒图 (all, or client_id's); 2: 晒图 of the city keyid; 3: services/works by keyid
     * (1, 2 or one type); 4: shops, keyid "lng,lat,nearbytype" or "无". Optional keyword, client_id
     * (the author; with shops it is the viewer's own id, which filters nothing).
     */
    static JsonObject blogList(Req r) {
        User me = r.user();
        String keytype = r.need("keytype"), keyid = r.opt("keyid", "0"), keyword = r.opt("keyword", null);
        Long author = r.has("client_id") && !"4".equals(keytype) ? r.id("client_id") : null;
        Double lat = me.lat, lng = me.lng;
        Stream<Blog> s = Store.blogs.values().stream();
        switch (keytype) {
            case "1":
                s = s.filter(b -> "0".equals(b.blog_type));
                break;
            case "2":
                s = s.filter(b -> "0".equals(b.blog_type) && city(Store.users.get(b.client_id).district_name).equals(city(keyid)));
                break;
            case "3":
                s = s.filter(b -> keyid.length() == 1 ? b.blog_type.length() == 2 && b.blog_type.startsWith(keyid) : b.blog_type.equals(keyid));
                break;
            case "4":
                String[] at = keyid.split(",");
                if (at.length == 3) {
                    lng = Double.valueOf(at[0]);
                    lat = Double.valueOf(at[1]);
                }
                s = s.filter(b -> SHOP.equals(b.blog_type) && (at.length < 3 || "0".equals(at[2]) || at[2].equals(b.nearbytype)));
                break;
            default:
                throw new Fail("101", "参数错误：keytype");
        }
        // For nearby shops (keytype 4) client_id is the viewer, not the author.
        if (author != null && !"4".equals(keytype)) s = s.filter(b -> b.client_id == author);
        if (keyword != null) s = s.filter(b -> (b.name + " " + b.content + " " + b.products).contains(keyword));
        Double oLat = lat, oLng = lng;
        ToDoubleFunction<Blog> km = b -> {
            Double d = Store.km(oLat, oLng, b.lat, b.lng);
            return d == null ? Double.MAX_VALUE : d;
        };
        Comparator<Blog> newest = Comparator.comparingLong(b -> -b.id), sort;
        switch (r.opt("orderby", "0")) {
            case "1": case "4": sort = Comparator.comparingLong((Blog b) -> -(Store.count(Store.LIKE, b.id) + Store.sales(b))); break;
            case "2": sort = Comparator.comparingDouble((Blog b) -> -Store.starscore(b)); break;
            case "3": sort = Comparator.comparingLong((Blog b) -> -Store.sales(b)); break;
            case "5": sort = Comparator.comparingDouble(km); break;
            case "10": sort = Comparator.comparingDouble((Blog b) -> km.applyAsDouble(b) == Double.MAX_VALUE ? -1 : km.applyAsDouble(b)).reversed(); break;
            case "7": sort = Comparator.comparingDouble((Blog b) -> b.price); break;
            case "9": sort = Comparator.comparingInt((Blog b) -> -b.views); break;
            default: sort = newest;
        }
        return list(r, s.sorted(sort.thenComparing(newest)), b -> Store.blogView(b, me, Store.km(oLat, oLng, b.lat, b.lng)));
    }

    /** A city name without its trailing 市, for matching the 同城 tab. */
    private static String city(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    static JsonObject blogGet(Req r) {
        User me = r.user();
        Blog b = blog(r.id("id"));
        b.views++;
        return one(Store.blogView(b, me, Store.km(me.lat, me.lng, b.lat, b.lng)));
    }

    /** Creates (id "无") or updates the caller's blog. 晒图, services and works need an artist. */
    static JsonObject blogAdd(Req r) {
        User me = r.user();
        String type = r.need("blog_type");
        if (!type.matches("0|1[123]|2[123]|" + SHOP)) throw new Fail("101", "参数错误：blog_type");
        if (!SHOP.equals(type) && me.artist_type.isEmpty()) throw new Fail("403", "认证艺人后才能发布");
        if (r.opt("content", "").length() > MAX_CONTENT) throw new Fail("101", "内容太多");
        Blog b;
        if (r.has("id")) {
            b = own(me, r.id("id"));
        } else {
            b = new Blog();
            b.id = Store.nextId();
            b.client_id = me.id;
            Store.blogs.put(b.id, b);
        }
        b.blog_type = type;
        b.name = r.opt("name", "");
        b.content = r.opt("content", "");
        b.price = r.has("price") ? r.num("price") : 0;
        b.videourl = r.opt("videourl", "");
        b.products = r.opt("products", "");
        b.tel = r.opt("tel", "");
        b.company_address = r.opt("company_address", "");
        b.nearbytype = r.opt("nearbytype", "");
        // No position, or the 0.0/0.0 that services send, leaves the blog without one.
        Double lat = r.coord("lat"), lng = r.coord("lng");
        boolean none = lat == null || lng == null || lat == 0 && lng == 0;
        b.lat = none ? null : lat;
        b.lng = none ? null : lng;
        return one("发布成功", obj("blog_id", "" + b.id));
    }

    /** keytype 1: delete the caller's blog. */
    static JsonObject blogSaveoperate(Req r) {
        User me = r.user();
        if (!"1".equals(r.need("keytype"))) throw new Fail("101", "参数错误：keytype");
        Blog b = own(me, r.id("id"));
        Store.blogs.remove(b.id);
        Store.rels.removeIf(x -> x.target() == b.id && (x.type() == Store.LIKE || x.type() == Store.COLLECT_SERVICE || x.type() == Store.COLLECT_SHOP));
        Store.replies.values().removeIf(x -> x.blog == b.id);
        return ok("删除成功");
    }

    private static Blog blog(long id) {
        Blog b = Store.blogs.get(id);
        if (b == null) throw new Fail("404", "服务不存在");
        return b;
    }

    private static Blog own(User me, long id) {
        Blog b = blog(id);
        if (b.client_id != me.id) throw new Fail("403");
        return b;
    }

    /** The share page of a blog (plugins/share/sdk.php?id=). */
    static String sharePage(Req r) {
        Blog b = r.has("id") && r.str("id").matches("\\d+") ? Store.blogs.get(Long.parseLong(r.str("id"))) : null;
        if (b == null) return null;
        User author = Store.users.get(b.client_id);
        StringBuilder body = new StringBuilder("<h2>" + Backend.escape(b.name.isEmpty() ? author.nickname : b.name) + "</h2>");
        body.append("<p>").append(Backend.escape(author.nickname)).append("</p><p>").append(Backend.escape(b.content)).append("</p>");
        if (b.blog_type.startsWith("1")) body.append("<p>¥").append(Store.money(b.price)).append("</p>");
        for (Img i : b.imgs) body.append("<img src=\"").append(Backend.escape(i.imgurlbig)).append("\" style=\"width:100%\"/>");
        return Backend.html(b.name.isEmpty() ? author.nickname : b.name, body.toString());
    }

    // ---- files ----

    /**
     * keytype 1: avatar; 2: blog image at slot orderby (replaces); 11/14/15: auth ID photos
     * (replace), 12: auth sample work (up to 4); 13: comment photo (up to 4).
     */
    static JsonObject fileUpload(Req r) {
        User me = r.user();
        if (r.file == null || r.file.length == 0) throw new Fail("304");
        if (r.file.length > MAX_FILE) throw new Fail("301");
        String name = r.fileName == null ? "" : r.fileName.toLowerCase();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
        if (!ext.matches("jpg|jpeg|png|gif|bmp|webp")) throw new Fail("302");
        int keytype = (int) r.id("keytype"), orderby = Integer.parseInt(r.opt("orderby", "0"));
        Img img;
        switch (keytype) {
            case 1:
                img = Store.saveImage(r.file, ext);
                me.avatar = img.imgurl;
                me.avatarbig = img.imgurlbig;
                break;
            case 2:
                Blog b = own(me, r.id("keyid"));
                img = Store.saveImage(r.file, ext);
                img.orderby = orderby;
                b.imgs.removeIf(i -> i.orderby == orderby);
                b.imgs.add(img);
                b.imgs.sort(Comparator.comparingInt(i -> i.orderby));
                break;
            case 11: case 12: case 14: case 15:
                Store.Auth a = Store.auths.get(r.id("keyid"));
                if (a == null || a.client_id != me.id) throw new Fail("403");
                if (keytype == 12 && a.imgs.stream().filter(i -> i.keytype == 12).count() >= 4) throw new Fail("402");
                img = Store.saveImage(r.file, ext);
                img.keytype = keytype;
                if (keytype != 12) a.imgs.removeIf(i -> i.keytype == keytype);
                a.imgs.add(img);
                Users.checkAuth(a);
                break;
            case 13:
                Reply reply = Store.replies.get(r.id("keyid"));
                if (reply == null || reply.client_id != me.id) throw new Fail("403");
                if (reply.imgs.size() >= 4) throw new Fail("402");
                img = Store.saveImage(r.file, ext);
                img.orderby = reply.imgs.size();
                reply.imgs.add(img);
                break;
            default:
                throw new Fail("101", "参数错误：keytype");
        }
        return one("上传成功", obj("id", img.id, "imgurl", img.imgurl, "imgurlbig", img.imgurlbig));
    }

    // ---- likes, follows, collections, blacklist, message blocks ----

    /** keytype 1 follow, 2 collect a service, 3 collect a shop, 4 blacklist, 5 like, 6 block letters; oper 1 add, 2 remove. */
    static JsonObject followCollectOperator(Req r) {
        User me = r.user();
        int type = (int) r.id("keytype");
        long target = r.id("keyid");
        String oper = r.need("oper");
        if (type < 1 || type > 6 || !oper.matches("[12]")) throw new Fail("101", "参数错误：keytype/oper");
        boolean onUser = type == Store.FOLLOW || type == Store.BLACK || type == Store.BLOCK_MSG;
        if (onUser && !Store.users.containsKey(target)) throw new Fail("106");
        if (onUser && target == me.id) throw new Fail("101", "不能对自己操作");
        if (!onUser) blog(target);
        Rel rel = new Rel(me.id, type, target);
        if ("1".equals(oper)) {
            if (Store.rels.contains(rel)) throw new Fail("109");
            Store.rels.add(rel);
        } else {
            Store.rels.remove(rel);
        }
        return ok();
    }

    /**
     * keytype 1: whom keyid follows; 5: keyid's fans; 4: my blacklist; 2: collected services;
     * 3: collected shops, with distances in metres from position "lng,lat".
     */
    static JsonObject followCollectList(Req r) {
        User me = r.user();
        long owner = r.has("keyid") ? r.id("keyid") : me.id;
        switch (r.need("keytype")) {
            case "1":
                return list(r, newestFirst(rels(owner, Store.FOLLOW)).map(x -> Store.users.get(x.target())), u -> Store.userRow(u, me));
            case "5":
                return list(r, newestFirst(Store.rels.stream().filter(x -> x.type() == Store.FOLLOW && x.target() == owner))
                        .map(x -> Store.users.get(x.user())), u -> Store.userRow(u, me));
            case "4":
                return list(r, newestFirst(rels(me.id, Store.BLACK)).map(x -> Store.users.get(x.target())), u -> Store.userRow(u, me));
            case "2":
                return list(r, newestFirst(rels(owner, Store.COLLECT_SERVICE)).map(x -> Store.blogs.get(x.target())), b -> Store.blogRow(b, null));
            case "3":
                String[] at = r.opt("position", "").split(",");
                Double lng = at.length == 2 ? Double.valueOf(at[0]) : me.lng, lat = at.length == 2 ? Double.valueOf(at[1]) : me.lat;
                return list(r, newestFirst(rels(owner, Store.COLLECT_SHOP)).map(x -> Store.blogs.get(x.target())),
                        b -> Store.blogRow(b, Store.km(lat, lng, b.lat, b.lng)));
            default:
                throw new Fail("101", "参数错误：keytype");
        }
    }

    private static Stream<Rel> rels(long user, int type) {
        return Store.rels.stream().filter(x -> x.user() == user && x.type() == type);
    }

    // ---- comments ----

    static JsonObject replyList(Req r) {
        r.user();
        long blog = r.id("keyid");
        return list(r, newestFirst(Store.replies.values().stream().filter(x -> x.blog == blog)), Store::replyView);
    }

    /**
     * A comment on a blog (parentid "0") or a reply to the user parentid. Commenting on a service
     * needs a paid order on it (or being its author). Raises type-2 notices for author and parent.
     */
    static JsonObject replyAdd(Req r) {
        User me = r.user();
        Blog b = blog(r.id("keyid"));
        String content = r.need("content");
        long parent = Long.parseLong(r.opt("parentid", "0"));
        boolean bought = Store.orders.values().stream().anyMatch(o -> o.blog_id == b.id && o.client_id == me.id && o.tradetype > 0 && o.returnflag == 0);
        if (b.blog_type.startsWith("1") && b.client_id != me.id && !bought) throw new Fail("403", "未购买服务无法对服务评价");
        if (content.length() > MAX_CONTENT) throw new Fail("101", "内容太多");
        Reply x = new Reply();
        x.id = Store.nextId();
        x.client_id = me.id;
        x.blog = b.id;
        x.parent = parent;
        x.content = content;
        Store.replies.put(x.id, x);
        if (b.client_id != me.id) Store.notice(b.client_id, 2, b.id, me, content);
        if (parent != 0 && parent != me.id && parent != b.client_id && Store.users.containsKey(parent)) Store.notice(parent, 2, b.id, me, content);
        return one("评论成功", obj("reply_id", "" + x.id));
    }

    // ---- letters and notices ----

    /** A letter; refused (403) when the recipient blacklisted the sender or blocks their letters. */
    static JsonObject msgAdd(Req r) {
        User me = r.user(), to = Store.users.get(r.id("to_id"));
        if (to == null) throw new Fail("106");
        if (to.id == me.id) throw new Fail("101", "不能给自己发私信");
        if (Store.rel(to.id, Store.BLACK, me.id) || Store.rel(to.id, Store.BLOCK_MSG, me.id)) throw new Fail("403", "对方已屏蔽您的私信");
        Letter l = new Letter();
        l.id = Store.nextId();
        l.client_id = me.id;
        l.to_id = to.id;
        l.msgtype = r.opt("msgtype", "1");
        l.content = r.need("content");
        Store.letters.add(l);
        // One letter notice per conversation, refreshed and moved to the top by each letter.
        Store.notices.removeIf(n -> n.owner == to.id && n.keytype == 3 && n.from_id.equals("" + me.id));
        Store.notice(to.id, 3, me.id, me, l.content);
        return ok("发送成功");
    }

    /**
     * The letters between me and to_id, page 0 the newest; each page is sent oldest first, so the
     * client's stable sort by regdate (whole seconds) keeps letters of one second in order.
     * Reading them marks their notice read.
     */
    static JsonObject msgList(Req r) {
        User me = r.user();
        long other = r.id("to_id");
        Store.notices.stream().filter(n -> n.owner == me.id && n.keytype == 3 && n.from_id.equals("" + other)).forEach(n -> n.looktype = 2);
        JsonObject page = list(r, newestFirst(Store.letters.stream().filter(l -> l.client_id == me.id && l.to_id == other || l.client_id == other && l.to_id == me.id)),
                Store::letterView);
        JsonArray items = page.getAsJsonObject("infor").getAsJsonArray("listItems"), oldestFirst = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) oldestFirst.add(items.get(i));
        page.getAsJsonObject("infor").add("listItems", oldestFirst);
        return page;
    }

    static JsonObject noticeList(Req r) {
        User me = r.user();
        int type = (int) r.id("noticetype");
        return list(r, newestFirst(Store.notices.stream().filter(n -> n.owner == me.id && n.keytype == type)), Store.GSON::toJsonTree);
    }

    /** operatetype 1: mark notice id read; 3: delete it; 4: delete every notice of type keytype. */
    static JsonObject noticeSaveoperate(Req r) {
        User me = r.user();
        String op = r.need("operatetype");
        if ("4".equals(op)) {
            int type = (int) r.id("keytype");
            Store.notices.removeIf(n -> n.owner == me.id && n.keytype == type);
            return ok();
        }
        long id = r.id("id");
        List<Notice> mine = Store.notices.stream().filter(n -> n.owner == me.id && n.id == id).collect(Collectors.toList());
        if (mine.isEmpty()) throw new Fail("404", "消息不存在");
        if ("1".equals(op)) mine.forEach(n -> n.looktype = 2);
        else if ("3".equals(op)) Store.notices.removeAll(mine);
        else throw new Fail("101", "参数错误：operatetype");
        return ok();
    }
}
