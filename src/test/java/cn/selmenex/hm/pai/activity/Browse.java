/*
 * Helpers shared by the browsing tests. The fixture builders set up users, artists, positions and
 * ratings directly through the server. The phone helpers read pull-to-refresh lists, turn image
 * pagers and wait for images that load in the background. The list helpers always work on the
 * adapter's data rows, and all() and names() pull to the end before reading, so callers see every
 * page.
 */
package cn.selmenex.hm.pai.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

/** What the browsing tests share: fixtures through the server and taps the phone lacks. */
final class Browse {

    /**
     * The viewer's position; an artist placed here is shown at 0.00 km.
     */
    static final String LAT = "36.66", LNG = "117.0";

    private Browse() {
    }

    /**
     * A user named so (unless null) logged in on the tabs, the phone standing at LAT, LNG: the
     * home screen locates it as it opens, and the app keeps that location.
     */
    static Phone viewer(String tel, String nickname) {
        String token = Server.register(tel, "secret12");
        if (nickname != null) {
            // The profile is saved only when a nickname is given.
            Server.ok("client_save", "token", token, "nickname", nickname, "sex", "男", "district_name", "济南市", "selfsign", "无");
        }
        // The location reaches the app through these system properties during the login only;
        // finally clears them even when the login fails, so later phones don't inherit them.
        System.setProperty("hm.location.lat", LAT);
        System.setProperty("hm.location.lng", LNG);
        Phone phone = new Phone();
        try {
            phone.logIn(tel, "secret12");
            phone.shown(IndexActivity.class);
        } finally {
            System.clearProperty("hm.location.lat");
            System.clearProperty("hm.location.lng");
        }
        return phone;
    }

    /** An artist of the type standing at lat, lng (no position when lat is null); returns the token. */
    static String artist(String tel, String nickname, String type, String lat, String lng) {
        String token = Server.artist(tel, "secret12", nickname, type);
        if (lat != null) {
            Server.ok("position_save", "token", token, "lat", lat, "lng", lng);
        }
        return token;
    }

    /**
     * Gives the artist an art value of orders * stars: the buyer books a free service of theirs,
     * pays it from the balance, the artist verifies the consumption code and the buyer rates it.
     */
    static void rate(String artist, String buyerTel, int orders, int stars) {
        String buyer = Server.register(buyerTel, "secret12");
        // Gives the buyer a payment password, which each payment below sends.
        Server.ok("password_save", "token", buyer, "keytype", "2", "old_password", "无", "new_password", "pay123");
        // A free service, so each payment can send total_fee 0.00.
        String service = Server.blog(artist, "13", "评分服务", 0, "无", "无", 0);
        // Each round is one whole booking: order, pay, verify by code, rate; orders rounds of
        // stars each make the art value.
        for (int i = 0; i < orders; i++) {
            String bill = Server.ok("bill_save", "token", buyer, "blog_id", service, "name", "买家", "phone", buyerTel,
                    "memo", "无", "buycount", "1", "payflag", "3").get("bill_ids").getAsString();
            Server.ok("feeaccount_remove", "token", buyer, "keytype", "1", "keyid", bill, "paypassword", "pay123", "total_fee", "0.00");
            String code = Server.ok("bill_get", "token", buyer, "id", bill).get("costcode").getAsString();
            // The artist's token verifies the booking, using the code read from the buyer's copy.
            Server.ok("bill_saveoperate", "token", artist, "keytype", "2", "keyid", bill, "costcode", code, "reason", "无", "handleret", "无");
            Server.ok("star_saveoperate", "token", buyer, "keyid", bill, "stars", "" + stars);
        }
    }

    /** The rows of the shown pull-to-refresh list or grid of this id, without its loading rows. */
    static int rows(Phone phone, int id) {
        return adapter(phone, id).getCount();
    }

    private static ListAdapter adapter(Phone phone, int id) {
        ListAdapter adapter = list(phone, id).getAdapter();
        // The header and footer rows, the loading rows, live in the wrapping adapter; the wrapped
        // one counts data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static AbsListView list(Phone phone, int id) {
        // The id names the pull-to-refresh wrapper, and its refreshable view is the list or grid
        // itself.
        return (AbsListView) ((PullToRefreshAdapterViewBase<?>) phone.find(id)).getRefreshableView();
    }

    /** Turns the image pager to the page and taps its picture. */
    static void tapPage(Phone phone, int pagerId, int position) {
        ViewPager pager = (ViewPager) phone.find(pagerId);
        // Jumps to the page without smooth scrolling, and settle() lets the change take effect.
        pager.setCurrentItem(position, false);
        phone.settle();
        // instantiateItem returns the page's fragment and finishUpdate commits it, so its view
        // exists before it is searched.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        View view = page.getView();
        // Follows first children down to the first view that is not a group, which is taken as the
        // picture.
        while (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        phone.click(view);
    }

    /** The container of images that load one by one in the background, once it holds them all. */
    static LinearLayout images(Phone phone, int id, int count) {
        LinearLayout images = (LinearLayout) phone.find(id);
        // Waits 15 seconds at most; on timeout it returns the container with fewer children than
        // asked, and the caller's assertion fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (images.getChildCount() < count && System.currentTimeMillis() < deadline) {
            phone.settle();
        }
        return images;
    }

    /** The rows of the list or grid, each as drawn, in order, after pulling up to its end. */
    static List<View> all(Phone phone, int id) {
        int before;
        // Pulls until a pull adds no rows, so the last pull always adds nothing.
        do {
            before = rows(phone, id);
            phone.pull(true);
        } while (rows(phone, id) > before);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rows(phone, id); i++) {
            // Builds each row fresh from the adapter with no recycled view, so rows scrolled off
            // screen are included.
            rows.add(adapter(phone, id).getView(i, null, list(phone, id)));
        }
        return rows;
    }

    /** The names (tv_nickname) of the list's or grid's rows, in order, after pulling up to its end. */
    static List<String> names(Phone phone, int id) {
        List<String> names = new ArrayList<>();
        for (View row : all(phone, id)) {
            names.add(((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        }
        return names;
    }
}
