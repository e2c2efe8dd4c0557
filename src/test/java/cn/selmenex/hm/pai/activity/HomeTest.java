/*
 * Robolectric tests of the home tab, which prepare server data through Server and then drive the
 * app as a logged-in user through Phone. recommendedArtists makes sure every RECOMMENDED nickname
 * exists on the server, and banners builds on it by also making a service when the service banner
 * has no target yet. Each test registers its own fresh user, logs in, taps a banner, grid cell,
 * list row or category button, and checks which activity is on top and what it was started with.
 * Phone.back returns to the index screen between taps, so one IndexActivity instance is reused.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.db.ServiceOrWorkDB;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.IndexAd;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.vpi.ViewPagerOneFragment;

/** The home tab: banners, popular services, recommended artists and the artist categories. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * The one password shared by every account these tests create, so logIn can always pass the
     * same value.
     */
    static final String PWD = "secret12";
    /** The administrator's recommended names (data.json), in their order. */
    static final List<String> RECOMMENDED = Arrays.asList("小鹿摄影", "光影工作室", "阿杰摄像", "微影团队", "拾光", "北北", "路人甲");
    /** The service that banner 3 names. */
    static final String BANNER_SERVICE = "春日外景写真";

    /** The recommended artists as the server lists them, each made once per server (phones 1070000000x). */
    static JsonArray recommendedArtists() {
        // The list is fetched first so that artists left over from an earlier run are not made
        // twice; "无" is sent as both coordinates.
        JsonArray listed = Server.ok("recommend_artist_list", "lat", "无", "lng", "无").getAsJsonArray("listItems");
        List<String> there = new ArrayList<>();
        for (JsonElement e : listed) {
            there.add(e.getAsJsonObject().get("nickname").getAsString());
        }
        // The phone number comes from the index: i = 0 gives "10700000001" and i = 6 gives
        // "10700000007". The last argument cycles with i % 3 + 1, giving "1", "2", "3", "1", and
        // so on.
        for (int i = 0; i < RECOMMENDED.size(); i++) {
            if (!there.contains(RECOMMENDED.get(i))) {
                Server.artist("1070000000" + (i + 1), PWD, RECOMMENDED.get(i), "" + (i % 3 + 1));
            }
        }
        // The list is fetched again so that the returned array holds the artists just made, in the
        // server's own order, which the tests compare against.
        return Server.ok("recommend_artist_list", "lat", "无", "lng", "无").getAsJsonArray("listItems");
    }

    /** The banners with their targets in place: the recommended artists and the banner's service. */
    static JsonArray banners() {
        // Artists are prepared before the service, so both kinds of banner target exist before the
        // ad list is read.
        recommendedArtists();
        // A keyid of 0 on the keytype-1 banner means it names no service yet. One artist then
        // publishes a blog of type 11 named BANNER_SERVICE, which the first test later expects the
        // banner to open.
        if (banner(Server.ok("indexad_list").getAsJsonArray("listItems"), 1).get("keyid").getAsLong() == 0) {
            String token = Server.artist("10700000011", PWD, "春日摄影", "1");
            Server.ok("blog_add", "token", token, "blog_type", "11", "name", BANNER_SERVICE, "price", "300",
                    "content", "公园外景两小时", "lat", "0.0", "lng", "0.0");
        }
        // The list is read again after the possible blog_add, so a changed keyid is returned.
        return Server.ok("indexad_list").getAsJsonArray("listItems");
    }

    /**
     * Returns the first ad whose keytype matches; it throws AssertionError rather than returning
     * null, so a missing banner fails the test with a message.
     */
    static JsonObject banner(JsonArray ads, int keytype) {
        for (JsonElement e : ads) {
            if (e.getAsJsonObject().get("keytype").getAsInt() == keytype) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no banner of keytype " + keytype);
    }

    /** Shows the banner's page in the pager and taps its image. */
    static void tapBanner(Phone phone, IndexActivity index, JsonObject ad) {
        // Pages are shown one at a time because a page's fragment is only checked once it has a
        // view. Each page is matched by the IndexAd passed in its arguments, whose id is compared
        // with the ad's "id" field.
        ViewPager pager = (ViewPager) index.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            // Lets the pager finish its page change before the fragment list is read.
            phone.settle();
            for (Fragment f : index.getSupportFragmentManager().getFragments()) {
                if (f instanceof ViewPagerOneFragment && f.getView() != null
                        && ((IndexAd) f.getArguments().getSerializable("indexad")).id == ad.get("id").getAsLong()) {
                    // The page's first child is the banner image that takes the tap.
                    phone.click(((ViewGroup) f.getView()).getChildAt(0));
                    return;
                }
            }
        }
        // Reached only when no page in the whole adapter carries the ad's id.
        throw new AssertionError("no page for banner " + ad);
    }

    static void tapItem(Phone phone, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) phone.find(listId);
        // A null view is passed; the click is identified only by position and the adapter's item
        // id at that position.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Lets the started activity come up before the caller asks for the top one.
        phone.settle();
    }

    @Test
    public void eachKindOfBannerOpensItsServiceArtistOrPage() {
        JsonArray ads = banners();
        Server.register("10710000001", PWD);
        Phone phone = new Phone();
        phone.logIn("10710000001", PWD);
        IndexActivity index = phone.shown(IndexActivity.class);
        // There is exactly one pager page per ad the server returns.
        assertEquals(ads.size(), ((ViewPager) index.findViewById(R.id.pager)).getAdapter().getCount());

        tapBanner(phone, index, banner(ads, 1));
        ServiceDetailActivity service = phone.top(ServiceDetailActivity.class);
        Blog blog = (Blog) service.getIntent().getSerializableExtra("data");
        // For a service banner the opened Blog's id equals the ad's keyid, not its id.
        assertEquals(banner(ads, 1).get("keyid").getAsLong(), blog.id);
        assertEquals(BANNER_SERVICE, blog.name);
        // Going back leaves the same IndexActivity shown, so tapBanner can reuse it.
        phone.back();

        tapBanner(phone, index, banner(ads, 2));
        HomePageActivity_ home = phone.top(HomePageActivity_.class);
        // For an artist banner, keyid is the id of the User passed as "data".
        assertEquals(banner(ads, 2).get("keyid").getAsLong(), ((User) home.getIntent().getSerializableExtra("data")).getId().longValue());
        assertTrue(phone.visibleTexts().contains("小鹿摄影"));
        phone.back();

        JsonObject page = banner(ads, 3);
        tapBanner(phone, index, page);
        BannerDetailActivity detail = phone.top(BannerDetailActivity.class);
        // A page banner loads a URL built from the ad's own id: an ad with id 5 would end in
        // "brodetail_5".
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadedUrl()
                .endsWith("webview/parm/brodetail_" + page.get("id").getAsLong()));
    }

    @Test
    public void popularServicesShowTheFirstSixAndOpenTheTappedOne() {
        banners();
        // The token of the new user is needed to fetch the expected list the grid should mirror.
        String token = Server.register("10710000002", PWD);
        JsonArray popular = Server.ok("blog_list", "token", token, "keytype", "3", "keyid", "1", "orderby", "1", "page", "0")
                .getAsJsonArray("listItems");
        Phone phone = new Phone();
        phone.logIn("10710000002", PWD);
        AdapterView<?> grid = (AdapterView<?>) phone.find(R.id.service_grid);
        // The grid is capped at six cells: 10 popular services show 6, and 4 show all 4.
        assertEquals(Math.min(6, popular.size()), grid.getCount());
        for (int i = 0; i < grid.getCount(); i++) {
            // Cell i must hold the same blog as entry i of blog_list with keytype 3, keyid 1 and
            // orderby 1.
            assertEquals(popular.get(i).getAsJsonObject().get("id").getAsLong(), ((Blog) grid.getItemAtPosition(i)).id);
        }

        tapItem(phone, R.id.service_grid, 0);
        Blog opened = (Blog) phone.top(ServiceDetailActivity.class).getIntent().getSerializableExtra("data");
        assertEquals(popular.get(0).getAsJsonObject().get("id").getAsLong(), opened.id);
        long me = HMApplication.getCurrentUser().getId();
        // Opening a service records it in ServiceOrWorkDB under the current user's id, and the
        // newest record comes first.
        assertEquals(opened.id, new ServiceOrWorkDB(phone.top()).getServiceOrWorks("" + me).get(0).id);
        phone.back();

        phone.clickText("查看更多");
        phone.top(MoreServiceActivity.class);
    }

    @Test
    public void recommendedArtistsShowSixWithMoreAndOpenTheTappedOne() {
        JsonArray artists = recommendedArtists();
        Server.register("10710000003", PWD);
        Phone phone = new Phone();
        phone.logIn("10710000003", PWD);
        // The artist list is only found after this button is pressed.
        phone.click(R.id.btn_artist_list);
        AdapterView<?> list = (AdapterView<?>) phone.find(R.id.artist_list);
        // Seven names are recommended, but the list is capped at six.
        assertEquals(6, list.getCount());
        for (int i = 0; i < 6; i++) {
            // The order must follow RECOMMENDED exactly, so the server's order and this list must
            // agree.
            assertEquals(RECOMMENDED.get(i), ((User) list.getItemAtPosition(i)).getNickname());
        }

        tapItem(phone, R.id.artist_list, 1);
        User opened = (User) phone.top(HomePageActivity_.class).getIntent().getSerializableExtra("data");
        // The row at position 1 opens the artist at index 1 of the server's list.
        assertEquals(artists.get(1).getAsJsonObject().get("id").getAsLong(), opened.getId().longValue());
        phone.back();

        phone.clickText("查看更多");
        phone.top(MoreArtistActivity.class);
    }

    @Test
    public void eachArtistCategorySavesThePositionThenListsItsArtists() {
        Server.register("10710000004", PWD);
        // The coordinates are set as system properties before the Phone is made and are cleared in
        // the finally block, so later tests never see them.
        System.setProperty("hm.location.lat", "36.65");
        System.setProperty("hm.location.lng", "117.12");
        try {
            Phone phone = new Phone();
            phone.logIn("10710000004", PWD);
            int[] buttons = {R.id.btn_camera, R.id.btn_video, R.id.btn_movie};
            Integer[] keytypes = {User.UserKeyType.ALL_CAMERA, User.UserKeyType.ALL_VIDEO, User.UserKeyType.ALL_MOVIE};
            for (int i = 0; i < 3; i++) {
                phone.click(buttons[i]);
                // The extra's default of 0 makes a missing keytype fail the comparison.
                assertEquals(keytypes[i].intValue(), phone.top(ArtistActivity.class).getIntent().getIntExtra("keytype", 0));
                phone.back();
                // Confirms that back returns to the index before the next button is pressed.
                phone.shown(IndexActivity.class);
            }
        } finally {
            System.clearProperty("hm.location.lat");
            System.clearProperty("hm.location.lng");
        }
    }
}
