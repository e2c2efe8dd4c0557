/*
 * Tests likes, collections and batch removal of collections against the test server, reading the
 * state back through blog_get with flag after each tap. Each test seeds posts with Two.blog, logs
 * the user in and drives the screens by their view ids. It also checks the failures: items deleted
 * on the server after a list showed them, a collect the server refuses, a CollectionActivity that
 * is recreated, grid cells that reuse views after scrolling, and a session ended on the server.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

@RunWith(AppTestRunner.class)
public class CollectTest {

    /**
     * Reads one field of the post as the user's token sees it, as a string, for example "1" for
     * goodflag after a like.
     */
    private static String flag(Two two, String blog, String name) {
        return Server.ok("blog_get", "token", two.userToken, "id", blog).get(name).getAsString();
    }

    @Test
    public void likeAndUnlikeAPost() {
        Two two = new Two("21", "点赞艺人", "点赞用户");
        String post = two.blog("0", "");
        Phone phone = two.logIn();
        two.openArtist(phone);
        AdapterView<?> grid = ((PullToRefreshGridView) phone.find(R.id.pull_refresh_grid)).getRefreshableView();
        // The first grid cell is tapped directly on the grid's own view, as the grid has only this
        // one post.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        phone.top(ShowImageDetailActivity.class);
        phone.click(R.id.lbtn_like);
        assertEquals("1", phone.text(R.id.tv_like_num));
        // One like shows count 1 and sets the server's goodflag; the second tap undoes both, so
        // the count returns to 0.
        assertEquals("1", flag(two, post, "goodflag"));
        phone.click(R.id.lbtn_like);
        assertEquals("0", phone.text(R.id.tv_like_num));
        assertEquals("0", flag(two, post, "goodcount"));
    }

    @Test
    public void collectAndUncollectAService() {
        Two two = new Two("22", "收藏艺人", "收藏用户");
        String service = two.blog("11", "证件照", "price", "50");
        Phone phone = two.logIn();
        two.openArtist(phone);
        phone.click(R.id.btn_camera_icon);
        phone.click(R.id.tv_tab_text2);
        phone.clickItem("证件照");
        phone.top(ServiceDetailActivity.class);
        // img_right2 on the action bar toggles the collection, and the server's collectflag
        // follows it: "1", then "0".
        phone.click(phone.barPart(R.id.action_bar, "img_right2"));
        assertEquals("1", flag(two, service, "collectflag"));
        phone.click(phone.barPart(R.id.action_bar, "img_right2"));
        assertEquals("0", flag(two, service, "collectflag"));
    }

    @Test
    public void collectAndUncollectANearbyMerchant() {
        Two two = new Two("23", "小店店主", "小店顾客");
        // Both posts are created with nearbytype "1", and the test expects them in the list that
        // rb_round opens.
        String shop = two.blog("3", "街角影楼", "products", "写真", "tel", "0531", "company_address", "泉城路", "nearbytype", "1");
        String gone = two.blog("3", "丙号暗房", "nearbytype", "1");
        Phone phone = two.logIn();
        phone.click(R.id.rb_round);
        phone.shown(RoundActivity.class);
        // removed after the list showed it: its detail never loads, and collect and share do nothing
        Server.ok("blog_saveoperate", "token", two.artistToken, "keytype", "1", "id", gone);
        phone.clickItem("丙号暗房");
        phone.click(phone.barPart(R.id.round_actionbar, "img_right2"));
        phone.click(phone.barPart(R.id.round_actionbar, "img_right"));
        phone.top(RoundDetailActivity.class);
        phone.back();

        phone.clickItem("街角影楼");
        phone.top(RoundDetailActivity.class);
        phone.click(phone.barPart(R.id.round_actionbar, "img_right2"));
        assertEquals("1", flag(two, shop, "collectflag"));
        phone.click(phone.barPart(R.id.round_actionbar, "img_right2"));
        assertEquals("0", flag(two, shop, "collectflag"));
        // a collect that the server refuses (the shop is gone) leaves the icon uncollected
        Server.ok("blog_saveoperate", "token", two.artistToken, "keytype", "1", "id", shop);
        phone.click(phone.barPart(R.id.round_actionbar, "img_right2"));
        // The drawable still comes from icon_attention, read through the Robolectric shadow, so
        // the refused collect did not change the icon.
        assertEquals(R.drawable.icon_attention,
                shadowOf(((ImageView) phone.barPart(R.id.round_actionbar, "img_right2")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void manageCollectionsWithBatchRemoval() {
        Two two = new Two("24", "藏品艺人", "藏品用户");
        // Posts of type "11" are collected with keytype "2" and the type "3" post with keytype
        // "3"; the first tab lists the former, and tv_tab_text2 the latter, as the later clicks
        // show.
        for (String[] b : new String[][] {{"11", "全家福"}, {"11", "毕业照"}, {"3", "老街照相馆"}}) {
            Server.ok("follow_collect_operator", "token", two.userToken, "keytype", "11".equals(b[0]) ? "2" : "3",
                    "keyid", two.blog(b[0], b[1], "products", "照相"), "oper", "1");
        }
        Phone phone = two.logIn();
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_collection);
        phone.top(CollectionActivity.class);
        phone.clickItem("全家福");
        assertEquals("全家福", phone.text(R.id.tv_name));
        phone.back();

        // Edit mode, check all and delete remove both collected services from the first tab.
        phone.click(R.id.btn_edit);
        phone.click(R.id.cb_check_all);
        phone.click(R.id.btn_delete);
        assertFalse(phone.visibleTexts().contains("全家福") || phone.visibleTexts().contains("毕业照"));
        phone.click(R.id.tv_tab_text2);
        phone.click(R.id.btn_edit);
        phone.click(phone.row("老街照相馆").findViewById(R.id.checkbox));
        phone.click(R.id.btn_delete);
        assertFalse(phone.visibleTexts().contains("老街照相馆"));
        // turned (recreated), the screen still edits, checks and deletes the restored list
        Server.ok("follow_collect_operator", "token", two.userToken, "keytype", "2", "keyid",
                two.blog("11", "乙旋转照", "products", "照相"), "oper", "1");
        // A second CollectionActivity is built and set up apart from the phone; settle lets its
        // list load before the recreate.
        ActivityController<CollectionActivity> turned = Robolectric.buildActivity(CollectionActivity.class).setup();
        phone.settle();
        turned.recreate();
        for (int id : new int[] {R.id.btn_edit, R.id.cb_check_all, R.id.btn_delete}) {
            phone.settle();
            // Clicks go to the recreated instance, and settle before each lets its loading and the
            // previous step finish.
            turned.get().findViewById(id).performClick();
        }
        phone.settle();
        // Both kinds of collection are empty on the server at the end, so the removals went
        // through.
        for (String keytype : new String[] {"2", "3"}) {
            assertTrue(Server.ok("follow_collect_list", "token", two.userToken, "keytype", keytype, "keyid", two.userId,
                    "page", "0").getAsJsonArray("listItems").isEmpty());
        }
    }

    @Test
    public void theServiceCheckedBeforeScrollingIsTheOneRemoved() {
        Two two = new Two("91", "戊艺人", "戊藏家");
        // Ten collected services are enough that the grid must scroll to show them all.
        for (int i = 0; i < 10; i++) {
            Server.ok("follow_collect_operator", "token", two.userToken, "keytype", "2",
                    "keyid", two.blog("11", "戊藏" + i, "price", "50"), "oper", "1");
        }
        Phone phone = two.logIn();
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_collection);
        phone.click(R.id.btn_edit);
        phone.click(phone.row("戊藏9").findViewById(R.id.check));
        // to the end of the grid, whose cells take over the views of the cells scrolled away
        phone.pull(true);
        // Only 戊藏9 was checked, so the delete removes it and keeps 戊藏8, even though its cell's
        // view may now show another service.
        phone.click(R.id.btn_delete);
        String left = Server.ok("follow_collect_list", "token", two.userToken, "keytype", "2", "keyid", two.userId,
                "page", "0").getAsJsonArray("listItems").toString();
        assertTrue(left, !left.contains("戊藏9") && left.contains("戊藏8"));

        // a removal that the server refuses, as the session has ended there
        phone.click(phone.row("戊藏0").findViewById(R.id.check));
        // The current token is logged out on the server, so the next delete fails and the re-login
        // dialog appears.
        Server.ok("client_loginout", "token", HMApplication.getCurrentUser().getToken());
        phone.click(R.id.btn_delete);
        assertTrue(phone.dialogTexts().contains("您与服务器失联了，请重新登录。"));
    }
}
