/*
 * Tests a person's home page: what an artist's page shows and offers, the works and services of
 * one category, and a work's detail with its text, link, images, comments, likes and likers.
 * openArtist logs in a viewer through Browse and opens the artist from a category list sorted by
 * distance; Browse.artist places each artist at Browse.LAT and Browse.LNG. Server helpers seed
 * profiles, ratings, uploads, posts and comments, and the checks read visible texts, child counts
 * and the share fields OnekeyShare records for tests. Each test ends with an edge case: a page
 * whose user never loads, a deleted work, or a liker's page.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** J26, J27, J28: an artist's or user's page, an artist's works and services, a work. */
@RunWith(AppTestRunner.class)
public class HomePageTest {

    /** Logs the viewer in (named so) and opens the artist (standing by the phone) from the category, nearest first. */
    private static Phone openArtist(String tel, String nickname, int category, String artist) {
        // The category button opens its list, btn_distance sorts it nearest first, and the tap on
        // the artist's name must leave HomePageActivity_ on top.
        Phone phone = Browse.viewer(tel, nickname);
        phone.click(category);
        phone.click(R.id.btn_distance);
        phone.clickItem(artist);
        phone.top(HomePageActivity_.class);
        return phone;
    }

    @Test
    public void anArtistsPageShowsLevelIntroductionAndShowImagesAndOffersFollowLetterShareAndTabs() {
        String artist = Browse.artist("10830000001", "主页W", "1", Browse.LAT, Browse.LNG);
        Server.ok("client_save", "token", artist, "nickname", "主页W", "sex", "女", "district_name", "济南市",
                "selfsign", "专注婚礼摄影十年");
        Server.upload(artist, 1, "0", 0);
        Browse.rate(artist, "10830000002", 4, 5);
        Server.blog(artist, "0", "无", 0, "无", "晒图一W", 1);
        Server.blog(artist, "0", "无", 0, "无", "晒图二W", 1);
        Phone phone = openArtist("10830000003", "访客W", R.id.btn_camera, "主页W");
        // The page joins gender and city as "女，济南市".
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("主页W", "女，济南市", "专注婚礼摄影十年", "关注", "私信", "分享")));
        assertEquals("2", phone.text(R.id.tv_count_imgshow));
        // an art value of 20 is two stars
        assertEquals(2, ((ViewGroup) phone.find(R.id.con_score)).getChildCount());

        phone.click(R.id.imgbtn_expand);
        // Expanding lifts the line limit to Integer.MAX_VALUE, so the whole self-sign shows.
        assertEquals(Integer.MAX_VALUE, ((TextView) phone.find(R.id.tv_seftsign)).getMaxLines());

        GridView grid = ((PullToRefreshGridView) phone.find(R.id.pull_refresh_grid)).getRefreshableView();
        // Two show images are listed; the first cell holds 晒图二W, the one posted last.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        phone.top(ShowImageDetailActivity.class);
        assertTrue(phone.visibleTexts().contains("晒图二W"));
        phone.back();

        phone.click(R.id.btn_follow);
        assertEquals("取消关注", phone.text(R.id.btn_follow));
        phone.click(R.id.btn_tab_like);
        phone.top(MyFansActivity.class);
        assertTrue(phone.visibleTexts().contains("访客W"));
        phone.back();
        phone.click(R.id.btn_tab_follow);
        phone.top(MyAttentionActivity.class);
        phone.back();
        phone.click(R.id.btn_letter);
        phone.top(ChatActivity.class);
        phone.back();

        String id = Server.ok("client_login", "username", "10830000001", "password", "secret12").get("id").getAsString();
        JsonObject seen = Server.ok("client_get", "token", Server.logIn("10830000003", "secret12"), "id", id);
        // followflag "1" for the viewer confirms on the server the follow made from the page.
        assertEquals("1", seen.get("followflag").getAsString());
        phone.click(R.id.btn_share);
        Map<String, String> shared = OnekeyShare.getLastShownForTest();
        // The share takes its title and text from the nickname and self-sign, its image from the
        // avatar, and its link from hm.sys.root plus plugins/share/sdk2.php?id= and the artist's
        // id.
        assertEquals(Arrays.asList("主页W", "专注婚礼摄影十年", seen.get("avatar").getAsString(),
                System.getProperty("hm.sys.root") + "plugins/share/sdk2.php?id=" + id),
                Arrays.asList(shared.get("title"), shared.get("text"), shared.get("imageUrl"), shared.get("titleUrl")));

        phone.click(R.id.img_avatar);
        phone.top(ImagePagerActivity.class);
        // One avatar makes the pager show only "1/1".
        assertEquals(Arrays.asList("1/1"), phone.visibleTexts());

        // a page whose user never loads (the session ended on the server) ignores the taps that need him
        phone.back();
        phone.back();
        Server.ok("client_loginout", "token", HMApplication.getCurrentUser().getToken());
        phone.clickItem("主页W");
        // Every tap must leave the page on top, so none of them opens a screen or acts.
        for (int tap : new int[] {R.id.img_avatar, R.id.btn_follow, R.id.btn_letter, R.id.btn_share, R.id.btn_tab_follow,
                R.id.btn_tab_like}) {
            phone.click(tap);
            phone.top(HomePageActivity_.class);
        }
    }

    @Test
    public void anArtistsWorksAndServicesOfOneCategoryEachOpen() {
        String artist = Browse.artist("10830000011", "作品Y", "2", Browse.LAT, Browse.LNG);
        // Posts of types "22" and "12" show in the list opened from btn_video, while "21" and "11"
        // do not; the price 99 shows as "99.00".
        Server.blog(artist, "22", "山间写真Y", 0, "无", "山间", 1);
        Server.blog(artist, "21", "旧作Y", 0, "无", "旧作", 1);
        Server.blog(artist, "12", "写真服务Y", 99, "无", "写真", 1);
        Server.blog(artist, "11", "跟拍服务Y", 10, "无", "跟拍", 1);
        String gone = Server.blog(artist, "22", "丙作已删", 0, "无", "已删", 1);
        Phone phone = openArtist("10830000012", "访客Y", R.id.btn_video, "作品Y");
        phone.click(R.id.btn_video_icon);
        phone.top(WorkAndServiceEditableActivity.class);
        List<String> texts = phone.visibleTexts();
        assertTrue(texts.containsAll(Arrays.asList("作品", "服务", "山间写真Y", "写真服务Y", "99.00")));
        assertFalse(texts.contains("旧作Y") || texts.contains("跟拍服务Y"));

        // pulling the works past their end, then coming back from a work, keeps the works
        phone.pull(true);
        phone.pull(true);
        phone.clickItem("山间写真Y");
        phone.top(WorkDetailActivity.class);
        phone.back();
        assertTrue(phone.visibleTexts().contains("山间写真Y"));
        // a work removed after the list showed it: its likers still load by its id
        Server.ok("blog_saveoperate", "token", artist, "keytype", "1", "id", gone);
        phone.clickItem("丙作已删");
        phone.click(R.id.ll_like);
        phone.top(WorkDetailActivity.class);
        phone.back();

        phone.click(R.id.tv_tab_text2);
        phone.clickItem("写真服务Y");
        phone.top(ServiceDetailActivity.class);
        assertTrue(phone.visibleTexts().contains("写真服务Y"));
    }

    @Test
    public void aWorkShowsTextVideoLinkImagesCommentsAndLikesWithTheLikers() {
        String artist = Browse.artist("10830000021", "作者Z", "1", Browse.LAT, Browse.LNG);
        String work = Server.blog(artist, "21", "海边Z", 0, "http://v.example.com/z", "海边作品Z", 3);
        for (int i = 1; i <= 2; i++) {
            Server.ok("reply_add", "token", artist, "keytype", "2", "keyid", work, "content", "作评" + i, "parentid", "0");
        }
        String other = Server.register("10830000022", "secret12");
        Server.ok("client_save", "token", other, "nickname", "路人Z", "sex", "女", "district_name", "济南市", "selfsign", "无");
        Server.ok("follow_collect_operator", "token", other, "keytype", "5", "keyid", work, "oper", "1");
        Phone phone = openArtist("10830000023", "访客Z", R.id.btn_camera, "作者Z");
        phone.click(R.id.btn_camera_icon);
        phone.clickItem("海边Z");
        phone.top(WorkDetailActivity.class);
        // The work shows its title, the artist, the video link, its text and both comments.
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("海边Z", "作者Z", "http://v.example.com/z", "海边作品Z", "作评2", "作评1")));
        URLSpan[] links = ((TextView) phone.find(R.id.con_content)).getUrls();
        assertEquals("http://v.example.com/z", links[0].getURL());

        LinearLayout images = Browse.images(phone, R.id.con_images, 3);
        phone.click(images.getChildAt(1));
        // Tapping the second of three images opens the pager at "2/3".
        assertEquals(Arrays.asList("2/3"), phone.visibleTexts());
        phone.back();

        phone.click(R.id.lbtn_like);
        // The viewer's like joins the one seeded by 路人Z, so the count is 2 and the likers row has
        // two avatars.
        assertEquals("2", phone.text(R.id.tv_like_num));
        ViewGroup likers = (ViewGroup) ((ViewGroup) phone.find(R.id.con_layout)).getChildAt(0);
        assertEquals(2, likers.getChildCount());
        phone.click(R.id.lbtn_share);
        assertEquals("海边Z", OnekeyShare.getLastShownForTest().get("title"));

        // a liker's avatar opens their page: a user's, with no share and no category icons
        phone.click(likers.getChildAt(0));
        phone.top(HomePageActivity_.class);
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("路人Z", "女，济南市", "关注", "私信")));
        assertEquals(View.GONE, phone.find(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, phone.find(R.id.btn_camera_icon).getVisibility());
        phone.back();

        // ll_comment shows the comments in place, and lbtn_replay opens the full comment list.
        phone.click(R.id.ll_comment);
        assertTrue(phone.visibleTexts().contains("作评2"));
        phone.click(R.id.lbtn_replay);
        phone.top(MoreCommentActivity.class);
    }
}
