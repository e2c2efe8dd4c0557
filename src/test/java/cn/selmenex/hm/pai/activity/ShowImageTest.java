/*
 * Covers the 晒图 feed and its detail screen. The feed has two tabs, all and same city, ordered
 * newest first, and each row acts on likes, share, reply, avatar and image. The detail shows
 * likers and comments, the same-city tab falls back when no city is located or picked, and the
 * feed reloads from its first page after a detail. Posts and artists are made through the Server
 * by artist and post, which other tests in the package reuse. A fake location is passed through
 * system properties that noFix clears after every test. Rows are found by walking view texts, so
 * only rows currently laid out can be matched.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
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
public class ShowImageTest {

    @After
    public void noFix() {
        // Clearing after each test keeps a located city from leaking into later tests; the
        // same-city fallback test depends on no location being set.
        System.clearProperty("hm.location.lat");
        System.clearProperty("hm.location.lng");
        System.clearProperty("hm.location.city");
    }

    /** An artist of the city; returns a token. */
    static String artist(String tel, String nickname, String city) {
        String token = Server.artist(tel, "secret12", nickname, "1");
        Server.ok("client_save", "token", token, "nickname", nickname, "sex", "男", "district_name", city, "selfsign", "你好");
        return token;
    }

    /** A 晒图 post as the publishing screen sends it, with one image when asked; returns its id. */
    static String post(String token, String content, boolean image) {
        // Every field the publishing screen sends is filled, with 无 or zero for the unused ones,
        // and the new id is read from blog_id.
        String id = Server.ok("blog_add", "token", token, "id", "无", "blog_type", "0", "price", "0.0", "name", "无",
                "nearbytype", "无", "videourl", "无", "products", "无", "tel", "无", "company_address", "无",
                "lat", "0.0", "lng", "0.0", "content", content).get("blog_id").getAsString();
        if (image) {
            // The image is uploaded after blog_add because the upload needs the new blog's id.
            Server.upload(token, 2, id, 0);
        }
        return id;
    }

    private static void locateIn(String city) {
        System.setProperty("hm.location.lat", "39.9");
        System.setProperty("hm.location.lng", "116.4");
        System.setProperty("hm.location.city", city);
    }

    private static void assertBefore(List<String> texts, String first, String second) {
        // The contains check is needed because indexOf gives -1 for a missing text, which would
        // otherwise sort before anything. A missing second text also gives -1 and fails the
        // comparison.
        assertTrue(texts.toString(), texts.contains(first) && texts.indexOf(first) < texts.indexOf(second));
    }

    @Test
    public void feedShowsAllAndTheLocatedCityNewestFirstWithItsActions() {
        String beijing = artist("10900000101", "京城摄影", "北京市");
        String jinan = artist("10900000102", "泉城摄影", "济南市");
        String first = post(beijing, "J29京城一", true);
        post(jinan, "J29泉城", false);
        post(beijing, "J29京城二", false);
        Server.register("10900000103", "secret12");
        locateIn("北京市");
        Phone phone = new Phone();
        phone.logIn("10900000103", "secret12");
        phone.click(R.id.btn_tab_show_image);
        List<String> found = texts(page(phone, 0));
        // Posted in the order 一, 泉城, 二, the all tab must list 二, then 泉城, then 一.
        assertBefore(found, "J29京城二", "J29泉城");
        assertBefore(found, "J29泉城", "J29京城一");
        List<String> sameCity = texts(page(phone, 1));
        assertBefore(sameCity, "J29京城二", "J29京城一");
        // With the location set to 北京市, the same-city tab keeps both Beijing posts and drops the
        // 济南市 one.
        assertFalse(sameCity.contains("J29泉城"));

        // the row of the post with an image (each return to the feed reloads the rows)
        phone.click(row(phone, "J29京城一").findViewById(R.id.btn_like));
        assertEquals("1", ((TextView) row(phone, "J29京城一").findViewById(R.id.tv_like_num)).getText().toString());
        // The server's goodcount is read with another artist's token, so the like is confirmed
        // server-side and not only in the row.
        assertEquals(1, Server.ok("blog_get", "token", jinan, "id", first).get("goodcount").getAsInt());
        phone.click(row(phone, "J29京城一").findViewById(R.id.btn_share));
        assertTrue(OnekeyShare.getLastShownForTest().get("titleUrl").endsWith("share/sdk.php?id=" + first));
        phone.click(row(phone, "J29京城一").findViewById(R.id.btn_replay));
        // The reply button opens MoreCommentActivity with the tapped Blog passed as the "data"
        // extra.
        assertEquals(Long.parseLong(first), ((Blog) phone.top(MoreCommentActivity.class).getIntent().getSerializableExtra("data")).getId());
        phone.back();
        phone.click(row(phone, "J29京城一").findViewById(R.id.img_avatar));
        phone.top(HomePageActivity_.class);
        assertTrue(phone.visibleTexts().contains("京城摄影"));
        phone.back();
        // The like count survives the feed reload that follows returning from the home page.
        assertEquals("1", ((TextView) row(phone, "J29京城一").findViewById(R.id.tv_like_num)).getText().toString());
        phone.click(row(phone, "J29京城一").findViewById(R.id.pic));
        phone.top(ShowImageDetailActivity.class);
        assertTrue(phone.visibleTexts().contains("J29京城一"));
    }

    @Test
    public void detailShowsLikersAndCommentsAndLikes() {
        String author = artist("10900000111", "阿周", "北京市");
        String id = post(author, "J30一张图", true);
        String gone = post(author, "丙图已删", false);
        String fan = Server.register("10900000112", "secret12");
        Server.ok("follow_collect_operator", "token", fan, "keytype", "5", "keyid", id, "oper", "1");
        Server.ok("reply_add", "token", fan, "keytype", "2", "keyid", id, "content", "拍得真好", "parentid", "0");
        Server.register("10900000113", "secret12");
        Phone phone = new Phone();
        phone.logIn("10900000113", "secret12");
        phone.click(R.id.btn_tab_show_image);
        phone.shown(ShowImageActivity.class);
        // removed after the feed showed it: its detail never loads; avatar, likers and share stay put
        Server.ok("blog_saveoperate", "token", author, "keytype", "1", "id", gone);
        phone.clickItem("丙图已删");
        phone.click(R.id.icon_trade_type);
        phone.click(R.id.ll_like);
        phone.click(R.id.lbtn_share);
        phone.top(ShowImageDetailActivity.class);
        phone.back();
        phone.clickItem("J30一张图");
        phone.top(ShowImageDetailActivity.class);
        assertTrue(phone.visibleTexts().contains("拍得真好"));

        phone.click(R.id.ll_like);
        // Opening the likers shows the fan's like alone.
        assertEquals(1, likers(phone));
        // The viewer's own like raises the count to 2, both on screen and on the server.
        phone.click(R.id.lbtn_like);
        assertEquals("2", phone.text(R.id.tv_like_count));
        assertEquals(2, likers(phone));
        assertEquals(2, Server.ok("blog_get", "token", author, "id", id).get("goodcount").getAsInt());
        phone.click(R.id.ll_comment);
        assertTrue(phone.visibleTexts().contains("拍得真好"));
    }

    @Test
    public void sameCityTabTakesThePickedCityElseJinan() {
        post(artist("10900000121", "沪上摄影", "上海市"), "J29沪上", false);
        // The artist's district is saved as 济南 without 市; with no location and no picked city, the
        // same-city tab shows this post and not the 上海市 one.
        post(artist("10900000122", "济南摄影", "济南"), "J29济南", false);
        Server.register("10900000123", "secret12");

        Phone phone = new Phone();
        phone.logIn("10900000123", "secret12");
        phone.click(R.id.btn_tab_show_image);
        List<String> sameCity = texts(page(phone, 1));
        assertTrue(sameCity.contains("J29济南"));
        assertFalse(sameCity.contains("J29沪上"));

        // started again, still logged in
        phone = new Phone();
        // A new Phone launched with the saved login goes straight to the tabs.
        phone.launch();
        // The city label reads 无 while no city is picked; tapping it opens CitiesActivity.
        phone.clickText("无");
        phone.top(CitiesActivity.class);
        phone.clickItem("上海市");
        phone.click(R.id.btn_tab_show_image);
        sameCity = texts(page(phone, 1));
        assertTrue(sameCity.contains("J29沪上"));
        assertFalse(sameCity.contains("J29济南"));
    }

    @Test
    public void theFeedComesBackFromItsFirstPageAfterADetail() {
        String token = artist("11927000011", "戊辰摄影", "北京市");
        // Eleven posts make 戊辰11 the newest, so it must be in the list whenever the feed restarts
        // from its first page.
        for (int i = 1; i <= 11; i++) {
            post(token, "戊辰" + i, false);
        }
        Server.register("11927000012", "secret12");
        Phone phone = new Phone();
        phone.logIn("11927000012", "secret12");
        phone.click(R.id.btn_tab_show_image);
        phone.pull(true);
        phone.clickItem("戊辰摄影");
        phone.top(ShowImageDetailActivity.class);
        phone.back();
        ListView list = ((PullToRefreshListView) page(phone, 0).findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<String> contents = new ArrayList<>();
        // The adapter can hold items that are not Blog, so only Blog items contribute content.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Blog) {
                contents.add(((Blog) list.getAdapter().getItem(i)).getContent());
            }
        }
        assertTrue(contents.toString(), contents.contains("戊辰11"));
    }

    /** The texts of a view and its children, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view of the feed's tab: 0 发现, 1 同城 (FragmentPagerAdapter tags its pages by position). */
    private static View page(Phone phone, int position) {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" format;
        // using another adapter would make this lookup return null.
        return phone.shown(ShowImageActivity.class).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position).getView();
    }

    /** The feed row that shows this text. */
    private static ViewGroup row(Phone phone, String text) {
        ListView list = ((PullToRefreshListView) page(phone, 0).findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Only laid-out children are searched, so a row scrolled out of view is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static int likers(Phone phone) {
        // The likers container holds rows of avatars; the count is the sum of each row's children,
        // so three avatars split over two rows still count 3.
        ViewGroup rows = (ViewGroup) phone.find(R.id.con_layout);
        int count = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            count += ((ViewGroup) rows.getChildAt(i)).getChildCount();
        }
        return count;
    }
}
