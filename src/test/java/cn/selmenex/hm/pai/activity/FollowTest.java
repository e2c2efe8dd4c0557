/*
 * Tests following, blacklisting and blocking letters between the two accounts a Two sets up, and
 * the follow list, fan list and blacklist screens. fans reads the artist's fan count back from
 * client_get, and Server.call is used where an error reply is expected, read from its error_code.
 * The later steps check that reused list rows drop the icons of their previous user, and that
 * requests failing after a logout on the server leave menus and the pull-to-refresh state as they
 * were.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

@RunWith(AppTestRunner.class)
public class FollowTest {

    /**
     * The artist's fan count as the user's token sees it, as a string.
     */
    private static String fans(Two two) {
        return Server.ok("client_get", "token", two.userToken, "id", two.artistId).get("fans_count").getAsString();
    }

    @Test
    public void followAndUnfollowAUser() {
        Two two = new Two("11", "关注艺人", "关注用户");
        Phone phone = two.logIn();
        two.openArtist(phone);
        // btn_follow toggles: its label and the server's count change together, "取消关注" with 1,
        // then "关注" with 0.
        phone.click(R.id.btn_follow);
        assertEquals("取消关注", phone.text(R.id.btn_follow));
        assertEquals("1", fans(two));
        phone.click(R.id.btn_follow);
        assertEquals("关注", phone.text(R.id.btn_follow));
        assertEquals("0", fans(two));
    }

    @Test
    public void blacklistAUserAndBlockTheirLetters() {
        Two two = new Two("12", "拉黑艺人", "拉黑用户");
        Phone phone = two.logIn();
        two.openArtist(phone);
        // The action bar's img_right opens the menu; each choice confirms with a toast of its own.
        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        phone.clickText("加入黑名单");
        assertEquals("加入黑名单", ShadowToast.getTextOfLatestToast());
        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        phone.clickText("不允许ta对我发私信");
        assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast());
        String black = Server.ok("follow_collect_list", "token", two.userToken, "keytype", "4", "keyid", two.userId, "page", "0").toString();
        // The blacklist holds the artist with shieldtag 1, and the artist's letter to the user is
        // refused with 403.
        assertTrue(black, black.contains("拉黑艺人") && black.contains("\"shieldtag\":1"));
        assertEquals("403", Server.call("msg_add", "token", two.artistToken, "to_id", two.userId, "msgtype", "1",
                "content", "在吗").get("error_code").getAsString());

        // the menu now offers the way back
        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        phone.clickText("取消屏蔽");
        assertEquals("取消屏蔽", ShadowToast.getTextOfLatestToast());
        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        phone.clickText("移除黑名单");
        // After unblocking and removal from the blacklist, the same letter goes through.
        Server.ok("msg_add", "token", two.artistToken, "to_id", two.userId, "msgtype", "1", "content", "在吗");
    }

    @Test
    public void seeFollowsAndFansMineAndAnotherUsers() {
        Two two = new Two("13", "粉丝艺人", "粉丝用户");
        String other = Server.artist("11100001303", Two.PASSWORD, "远方艺人", "2");
        Server.ok("follow_collect_operator", "token", two.userToken, "keytype", "1", "keyid", Server.id("11100001303", Two.PASSWORD), "oper", "1");
        Phone phone = two.logIn();
        two.openArtist(phone);
        // the artist's own lists: rows without the menu
        phone.click(R.id.btn_tab_follow);
        phone.top(MyAttentionActivity.class);
        assertTrue(phone.visibleTexts().contains("Ta的关注"));
        // On the artist's own lists the rows hide tv_distance, which on the user's own lists opens
        // the row's menu.
        assertEquals(View.GONE, phone.row("粉丝用户").findViewById(R.id.tv_distance).getVisibility());
        phone.back();
        phone.back();
        phone.back();

        // mine: follows with the name filter, fans with the per-row menu
        phone.click(R.id.btn_tab_follow);
        phone.top(MyAttentionActivity.class);
        assertTrue(phone.visibleTexts().containsAll(java.util.Arrays.asList("我的关注", "远方艺人")));
        // The filter matches by name: 近处 hides 远方艺人, and 远方 brings it back.
        phone.type(R.id.search_attention, "近处");
        assertFalse(phone.visibleTexts().contains("远方艺人"));
        phone.type(R.id.search_attention, "远方");
        // a new follow that matches shows after a pull, without the icons of the row it reuses
        String near = Server.register("11926000101", Two.PASSWORD);
        Server.ok("client_save", "token", near, "nickname", "远方丁桥", "sex", "男", "district_name", "北京市", "selfsign", "无");
        Server.ok("follow_collect_operator", "token", two.userToken, "keytype", "1", "keyid", Server.id("11926000101", Two.PASSWORD), "oper", "1");
        phone.pull(false);
        assertEquals(View.GONE, phone.row("远方丁桥").findViewById(R.id.img_video_icon).getVisibility());
        // Unfollowing from the row menu brings the other artist's fan count to 0.
        phone.click(phone.row("远方艺人").findViewById(R.id.tv_distance));
        phone.clickText("取消关注");
        assertEquals("0", Server.ok("client_get", "token", other, "id", Server.id("11100001303", Two.PASSWORD)).get("fans_count").getAsString());
        phone.back();
        phone.click(R.id.btn_tab_like);
        phone.top(MyFansActivity.class);
        // Following the fan back from its row shows 关注成功, and the artist's count becomes 1.
        phone.click(phone.row("粉丝艺人").findViewById(R.id.tv_distance));
        phone.clickText("关注");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", fans(two));

        // the session ended on the server: failed requests change nothing, and the pull ends
        Server.ok("client_loginout", "token", HMApplication.getCurrentUser().getToken());
        phone.click(phone.row("粉丝艺人").findViewById(R.id.tv_distance));
        phone.clickText("取消关注");
        phone.click(phone.row("粉丝艺人").findViewById(R.id.tv_distance));
        phone.clickText("加入黑名单");
        phone.click(phone.row("粉丝艺人").findViewById(R.id.tv_distance));
        // All these requests fail, so the menu still offers both actions.
        assertTrue(phone.dialogTexts().containsAll(java.util.Arrays.asList("取消关注", "加入黑名单")));
        phone.pull(false);
        // The pull's refresh also fails, and the list stops refreshing anyway.
        assertFalse(((PullToRefreshListView) phone.find(R.id.pull_refresh_list)).isRefreshing());
    }

    @Test
    public void manageTheBlacklist() {
        Two two = new Two("14", "名单艺人", "名单用户");
        String plain = Server.register("11926000102", Two.PASSWORD);
        Server.ok("client_save", "token", plain, "nickname", "丁名单", "sex", "男", "district_name", "北京市", "selfsign", "无");
        // Both the plain user and the artist are put on the blacklist with keytype "4".
        Server.ok("follow_collect_operator", "token", two.userToken, "keytype", "4", "keyid", Server.id("11926000102", Two.PASSWORD), "oper", "1");
        Server.ok("follow_collect_operator", "token", two.userToken, "keytype", "4", "keyid", two.artistId, "oper", "1");
        Phone phone = two.logIn();
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_blacklist);
        phone.top(BlackListActivity.class);
        // A removal takes effect only after 确定 in the dialog.
        phone.click(phone.row("名单艺人").findViewById(R.id.btn_remove));
        phone.clickText("确定");
        assertFalse(phone.visibleTexts().contains("名单艺人"));
        // the artist's row is reused for the plain user, without the artist's icon
        assertEquals(View.GONE, phone.row("丁名单").findViewById(R.id.img_camera_icon).getVisibility());
        phone.click(phone.row("丁名单").findViewById(R.id.btn_remove));
        phone.clickText("确定");
        // With both removed, the server's blacklist is empty.
        assertEquals("[]", Server.ok("follow_collect_list", "token", two.userToken, "keytype", "4", "keyid", two.userId,
                "page", "0").get("listItems").toString());
    }
}
