/*
 * Tests the nearby-merchants tab against the server. The helpers fix the phone's location through
 * system properties, create merchants at chosen coordinates, log a second user in on the tab, and
 * then read the order of the list or pick a category. Each test places its phone and merchants on
 * its own longitude, so merchants made by other tests stay far away and out of the assertions. The
 * @After hook clears the location properties, and RouteTest calls the same helpers and the same
 * hook.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.entity.Blog;
import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(AppTestRunner.class)
public class RoundTest {

    /**
     * Runs after every test, failing ones included. Without it the next test would start with this
     * test's fix, and a test that expects no location would see one.
     */
    @After
    public void noFix() {
        System.clearProperty("hm.location.lat");
        System.clearProperty("hm.location.lng");
        System.clearProperty("hm.location.citycode");
    }

    /** A phone fixed at 30.0, lng (each test has its own place, far from the others' merchants). */
    static void locate(String lng) {
        // The latitude is always 30.0, so when a merchant shares the longitude its distance comes
        // only from its latitude: 0.005 degrees is about 0.56 km.
        System.setProperty("hm.location.lat", "30.0");
        System.setProperty("hm.location.lng", lng);
        System.setProperty("hm.location.citycode", "0871");
    }

    /** A nearby merchant (blog_type 3 of the server) of the type, at lat, lng, with two images; returns its id. */
    static String shop(String token, String name, String nearbytype, String lat, String lng) {
        // Reads the new merchant's id from the blog_id field of the blog_add response. The name
        // also builds the address and the content texts that the detail test expects.
        String id = Server.ok("blog_add", "token", token, "id", "无", "blog_type", "3", "price", "0.0", "name", name,
                "nearbytype", nearbytype, "videourl", "无", "products", "婚纱摄影", "tel", "087165550000",
                "company_address", name + "路1号", "lat", lat, "lng", lng, "content", name + "欢迎您").get("blog_id").getAsString();
        // Two uploads for the same id with indexes 0 and 1; the detail test counts these two
        // images plus the main one.
        Server.upload(token, 2, id, 0);
        Server.upload(token, 2, id, 1);
        return id;
    }

    /** Logs in, located at 30.0, lng, and opens the 周边 tab. */
    static Phone nearby(String tel, String lng) {
        Server.register(tel, "secret12");
        // The location is set before the Phone is created and logs in, so the app has a fix from
        // its start.
        locate(lng);
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        phone.click(R.id.rb_round);
        phone.shown(RoundActivity.class);
        return phone;
    }

    /** The names of the given shops in the order of the list's rows. */
    private static List<String> order(Phone phone, String... names) {
        // The pull-to-refresh wrapper holds the real ListView. Its rows can include items that are
        // not merchants, so the loop below filters them.
        ListView list = ((PullToRefreshListView) phone.find(R.id.pull_refresh_list)).getRefreshableView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only Blog rows whose name is one of the given names are kept, in row order.
            // Merchants left by other tests and header rows never change the result.
            if (item instanceof Blog && Arrays.asList(names).contains(((Blog) item).name)) {
                shown.add(((Blog) item).name);
            }
        }
        return shown;
    }

    /** Picks a category in the pop-up of the category button. */
    private static void category(Phone phone, String name) {
        phone.click(R.id.btn_category);
        // The category pop-up's content is a ListView of plain names, matched with equals.
        ListView list = (ListView) phone.shown(RoundActivity.class).popupWindow.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                // The click passes a null view. settle lets the list reload before the caller
                // asserts on it.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                phone.settle();
                return;
            }
        }
        // Fails the test when no row of the pop-up has that name.
        throw new AssertionError("no category " + name);
    }

    @Test
    public void nearbyMerchantsByDistanceAndCategory() {
        String owner = Server.register("10900000201", "secret12");
        // The three merchants sit at 30.02, 30.005 and 30.08 on the phone's longitude, which is
        // about 2.2, 0.56 and 8.9 km north of it.
        shop(owner, "J31中店", "1", "30.02", "100.0");
        shop(owner, "J31近店", "2", "30.005", "100.0");
        shop(owner, "J31远店", "1", "30.08", "100.0");
        Phone phone = nearby("10900000202", "100.0");
        List<String> texts = phone.visibleTexts();
        // The text right after a merchant's name is its distance; 0.005 degrees of latitude gives
        // 0.56 km.
        assertEquals("0.56 km", texts.get(texts.indexOf("J31近店") + 1));

        phone.click(R.id.btn_distance);
        assertEquals(List.of("J31近店", "J31中店", "J31远店"), order(phone, "J31近店", "J31中店", "J31远店"));
        category(phone, "影楼");
        assertEquals("影楼", phone.text(R.id.tv_category));
        // Only the two merchants with nearbytype 1 remain, and the nearest-first order set by the
        // tap above is kept.
        assertEquals(List.of("J31中店", "J31远店"), order(phone, "J31近店", "J31中店", "J31远店"));
        phone.clickItem("J31中店");
        phone.top(RoundDetailActivity.class);
        assertEquals("J31中店", phone.text(R.id.tv_name));
    }

    @Test
    public void distanceToggleCyclesUpDownMultipleAndACategoryRestartsIt() {
        String owner = Server.register("10900000211", "secret12");
        // All three share nearbytype 3, so the 器材 category below lists all of them.
        String near = shop(owner, "J31a近", "3", "30.005", "101.0");
        shop(owner, "J31a中", "3", "30.02", "101.0");
        shop(owner, "J31a远", "3", "30.08", "101.0");
        // the near one is liked, so 综合 puts it first; newest first is 远, 中, 近
        Server.ok("follow_collect_operator", "token", owner, "keytype", "5", "keyid", near, "oper", "1");
        Phone phone = nearby("10900000212", "101.0");
        String[] shops = {"J31a近", "J31a中", "J31a远"};
        category(phone, "器材");
        // Before any tap the category lists newest first, which puts the last one made first.
        assertEquals(List.of("J31a远", "J31a中", "J31a近"), order(phone, shops));
        phone.click(R.id.btn_distance);
        assertEquals(List.of("J31a近", "J31a中", "J31a远"), order(phone, shops));
        phone.click(R.id.btn_distance);
        assertEquals(List.of("J31a远", "J31a中", "J31a近"), order(phone, shops));
        phone.click(R.id.btn_distance);
        // The third tap gives 综合: the liked near shop first, then the others newest first. The
        // fourth tap starts the cycle again with nearest first.
        assertEquals(List.of("J31a近", "J31a远", "J31a中"), order(phone, shops));
        phone.click(R.id.btn_distance);
        assertEquals(List.of("J31a近", "J31a中", "J31a远"), order(phone, shops));
        // This fifth tap sets farthest first.
        phone.click(R.id.btn_distance);

        // farthest first now; a category keeps that order, but the next tap sorts nearest first again
        category(phone, "器材");
        assertEquals(List.of("J31a远", "J31a中", "J31a近"), order(phone, shops));
        phone.click(R.id.btn_distance);
        assertEquals(List.of("J31a近", "J31a中", "J31a远"), order(phone, shops));
    }

    @Test
    public void merchantShowsImagesAndCallsCollectsShares() {
        String owner = Server.register("10900000221", "secret12");
        // One merchant 0.01 degrees north, about 1.11 km away.
        String id = shop(owner, "J32影楼", "1", "30.01", "102.0");
        Phone phone = nearby("10900000222", "102.0");
        phone.clickItem("J32影楼");
        phone.top(RoundDetailActivity.class);
        // subList(1, 5) skips the first visible text and takes name, products line, address and
        // content.
        assertEquals(List.of("J32影楼", "主营：婚纱摄影", "J32影楼路1号", "J32影楼欢迎您"),
                phone.visibleTexts().subList(1, 5));

        // the two images and the main image last
        ViewPager pager = (ViewPager) phone.find(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping the image on the first page opens ImagePagerActivity with the URLs of all three
        // pages.
        phone.click(((ViewGroup) pager.getChildAt(0)).getChildAt(0));
        assertEquals(3, phone.top(ImagePagerActivity.class).getIntent().getStringArrayListExtra("image_urls").size());
        phone.back();

        phone.click(R.id.btn_call_button);
        // outside gathers intents sent out of the app. It stays empty until the dial prompt is
        // confirmed with 拨打.
        assertTrue(phone.outside.isEmpty());
        phone.clickText("拨打");
        // The newest outside intent is the call, placed with the merchant's tel from shop.
        Intent dial = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:087165550000", dial.getDataString());

        // The bar's img_right2 collects the merchant. The result is checked on the server through
        // the viewer's collect list of keytype 3.
        phone.click(phone.barPart(R.id.round_actionbar, "img_right2"));
        String me = Server.logIn("10900000222", "secret12");
        boolean collected = false;
        for (JsonElement item : Server.ok("follow_collect_list", "token", me, "keytype", "3", "page", "0").getAsJsonArray("listItems")) {
            // With |= a match anywhere in the list counts, so the order of the list doesn't
            // matter.
            collected |= id.equals(item.getAsJsonObject().get("blog_id").getAsString());
        }
        assertTrue(collected);
        phone.click(phone.barPart(R.id.round_actionbar, "img_right"));
        // The share URL ends with the share path and the merchant's id, and the share title is the
        // merchant's name.
        assertTrue(OnekeyShare.getLastShownForTest().get("titleUrl").endsWith("share/sdk.php?id=" + id));
        assertEquals("J32影楼", OnekeyShare.getLastShownForTest().get("title"));
    }
}
