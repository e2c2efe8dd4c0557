/*
 * Tests the more-services list with its category filter and sort, a service's detail page and its
 * actions, and the service browsing history under the mine tab. Data comes from Server.artist and
 * Server.blog, and Browse.viewer logs in a second user on home. The moreServices helper keeps the
 * order of taps: open the list, pick a category, then pick a sort.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.widget.AppointmentDialog;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** J24, J25, J86: more services, a service's page, the service browsing history. */
@RunWith(AppTestRunner.class)
public class ServiceBrowseTest {

    /** From home to more services of one category, in one order. */
    private static void moreServices(Phone phone, String category, String sort) {
        // Each pick is made by clicking the button and then the item text in the list that opens.
        phone.clickText("查看更多");
        phone.top(MoreServiceActivity.class);
        phone.click(R.id.category);
        phone.clickItem(category);
        phone.click(R.id.multiple_sort);
        phone.clickItem(sort);
    }

    @Test
    public void moreServicesFilterByCategoryAndSortByPrice() {
        // The services use categories "12" and "11"; the filter below lists the two "12" ones
        // under 摄影 and leaves out the "11" one.
        String artist = Server.artist("10820000001", "secret12", "服务S", "1");
        Server.blog(artist, "12", "摄影写真贵", 300, "无", "棚拍", 1);
        Server.blog(artist, "12", "摄影写真廉", 100, "无", "外景", 1);
        Server.blog(artist, "11", "摄像跟拍S", 50, "无", "跟拍", 1);
        Phone phone = Browse.viewer("10820000002", null);
        phone.clickText("查看更多");
        assertEquals("更多受欢迎", phone.visibleTexts().get(0));

        phone.click(R.id.category);
        phone.clickItem("摄影");
        assertEquals("摄影", phone.text(R.id.category));
        List<String> photo = Browse.names(phone, R.id.pull_refresh_grid);
        assertTrue(photo.containsAll(Arrays.asList("摄影写真贵", "摄影写真廉")));
        assertFalse(photo.contains("摄像跟拍S"));

        phone.click(R.id.multiple_sort);
        phone.clickItem("价格最低");
        assertEquals("价格最低", phone.text(R.id.multiple_sort));
        List<String> cheap = Browse.names(phone, R.id.pull_refresh_grid);
        // Sorted by lowest price, the 100 service comes before the 300 one.
        assertTrue(cheap.indexOf("摄影写真廉") < cheap.indexOf("摄影写真贵"));
    }

    @Test
    public void aServiceShowsDetailsImagesNewestCommentsAndArtistAndOffersConsultCollectBookAndShare() {
        String artist = Server.artist("10820000011", "secret12", "详情T", "1");
        // The last argument 2 matches the two images the pager counts later as 2/2.
        String id = Server.blog(artist, "11", "婚礼跟拍T", 300, "无", "全程跟拍八小时", 2);
        // Six replies, added in order 1 to 6. The detail shows the newest five and a link for
        // more.
        for (int i = 1; i <= 6; i++) {
            Server.ok("reply_add", "token", artist, "keytype", "2", "keyid", id, "content", "评论" + i, "parentid", "0");
        }
        Phone phone = Browse.viewer("10820000012", null);
        moreServices(phone, "摄像", "时间最新");
        phone.clickItem("婚礼跟拍T");
        phone.top(ServiceDetailActivity.class);
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("婚礼跟拍T", "300.00", "详情T", "客户口碑 6", "全程跟拍八小时")));
        // The booking bar shows for another user; the next test shows it is hidden for the owner.
        assertEquals(View.VISIBLE, phone.find(R.id.con_bottom).getVisibility());

        // Taps the second image, index 1, of the detail's pager.
        Browse.tapPage(phone, R.id.pager, 1);
        phone.top(ImagePagerActivity.class);
        assertEquals(Arrays.asList("2/2"), phone.visibleTexts());
        phone.back();

        phone.click(R.id.btn_evaluation);
        List<String> texts = phone.visibleTexts();
        assertTrue(texts.containsAll(Arrays.asList("评论6", "评论5", "评论4", "评论3", "评论2", "查看更多评论")));
        assertFalse(texts.contains("评论1"));

        phone.click(R.id.btn_artist_detail);
        phone.top(HomePageActivity_.class);
        assertTrue(phone.visibleTexts().contains("详情T"));
        phone.back();
        phone.click(R.id.btn_consult);
        phone.top(ChatActivity.class);
        phone.back();

        // img_right2 collects the service, and blog_get for the viewer then reports collectflag 1.
        phone.click(phone.barPart(R.id.action_bar, "img_right2"));
        String viewer = Server.logIn("10820000012", "secret12");
        JsonObject blog = Server.ok("blog_get", "token", viewer, "id", id);
        assertEquals(1, blog.get("collectflag").getAsInt());

        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        Map<String, String> shared = OnekeyShare.getLastShownForTest();
        assertEquals("婚礼跟拍T", shared.get("title"));
        assertEquals("全程跟拍八小时", shared.get("text"));
        assertEquals(blog.get("imgurlbig").getAsString(), shared.get("imageUrl"));
        // The share link is built from the hm.sys.root property, the share path and the service
        // id.
        assertEquals(System.getProperty("hm.sys.root") + "plugins/share/sdk.php?id=" + id, shared.get("titleUrl"));

        // btn_appointment shows an AppointmentDialog, the latest dialog.
        phone.click(R.id.btn_appointment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppointmentDialog && dialog.isShowing());
    }

    @Test
    public void theBookingBarIsHiddenOnOnesOwnService() {
        String artist = Server.artist("10820000021", "secret12", "自己V", "1");
        Server.blog(artist, "11", "自己的服务V", 200, "无", "自营", 1);
        Phone phone = new Phone();
        phone.logIn("10820000021", "secret12");
        moreServices(phone, "摄像", "时间最新");
        phone.clickItem("自己的服务V");
        phone.top(ServiceDetailActivity.class);
        // The owner opens their own service, so con_bottom is GONE.
        assertEquals(View.GONE, phone.find(R.id.con_bottom).getVisibility());
    }

    @Test
    public void theServiceListsRecordTheHistoryLatestFirstAndItIsCleared() {
        String artist = Server.artist("10820000031", "secret12", "历史U", "1");
        Server.blog(artist, "11", "历史一", 100, "无", "一", 1);
        Server.blog(artist, "12", "历史二", 200, "无", "二", 1);
        Phone phone = Browse.viewer("10820000032", null);
        moreServices(phone, "摄像", "时间最新");
        phone.clickItem("历史一");
        phone.back();
        // the list starts again from the defaults, and the labels say so
        assertEquals("全部 综合排序", phone.text(R.id.category) + " " + phone.text(R.id.multiple_sort));
        phone.click(R.id.category);
        phone.clickItem("摄影");
        phone.clickItem("历史二");
        phone.back();
        phone.back();
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_browser_history);
        phone.top(ServiceHistoryActivity.class);
        // The history lists the latest service first, each one with its price.
        assertEquals(Arrays.asList("清空", "浏览记录", "历史二", "200.00", "历史一", "100.00"), phone.visibleTexts());

        // opening one again moves it to the front, once
        phone.clickItem("历史一");
        phone.top(ServiceDetailActivity.class);
        phone.back();
        // Opening 历史一 again moves it to the front without adding a second row.
        assertEquals(Arrays.asList("清空", "浏览记录", "历史一", "100.00", "历史二", "200.00"), phone.visibleTexts());

        phone.clickText("清空");
        // Cancel on the confirm dialog keeps the history; confirm then empties it down to the two
        // fixed texts.
        phone.clickText("取消");
        assertTrue(phone.visibleTexts().contains("历史一"));
        phone.clickText("清空");
        phone.clickText("确定");
        assertEquals(Arrays.asList("清空", "浏览记录"), phone.visibleTexts());
    }
}
