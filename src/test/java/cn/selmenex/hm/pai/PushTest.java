/*
 * Checks how the app handles tapped push notices. Each test builds accounts and content on the
 * server first, then drives the app with a Phone. Notices are handed to the push library as a
 * title and a JSON custom content, where keyType picks the screen and keyID the record it opens.
 */
package cn.selmenex.hm.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import cn.selmenex.hm.pai.activity.ChatActivity;
import cn.selmenex.hm.pai.activity.HMTabHostActivity;
import cn.selmenex.hm.pai.activity.LoginActivity;
import cn.selmenex.hm.pai.activity.MessageActivity;
import cn.selmenex.hm.pai.activity.MineActivity;
import cn.selmenex.hm.pai.activity.ShowImageActivity;
import cn.selmenex.hm.pai.activity.ShowImageDetailActivity;

@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * Shared by every account these tests create; each test uses its own telephone numbers, so the
     * accounts on the shared server do not collide.
     */
    private static final String PASSWORD = "secret12";

    private static void tap(Phone phone, String title, String customContent) {
        // Hands the notice to the push library as a tap on it would, with an empty description;
        // settle then follows whatever screen the app opens.
        PushManager.handInNotificationClick(RuntimeEnvironment.getApplication(), title, "", customContent);
        phone.settle();
    }

    @Test
    public void theDeviceIsSavedAtLoginAndATappedLetterNoticeOpensTheChat() {
        String artist = Server.artist("11100005101", PASSWORD, "推送艺人", "1");
        Server.register("11100005102", PASSWORD);
        String artistId = Server.id("11100005101", PASSWORD), userId = Server.id("11100005102", PASSWORD);
        Phone phone = new Phone();
        phone.logIn("11100005102", PASSWORD);
        // Login alone must have stored a push channel for the user on the backend.
        assertNotNull(Backend.pushChannel(Long.parseLong(userId)));

        Server.ok("msg_add", "token", artist, "to_id", userId, "msgtype", "1", "content", "样片好了");
        // keyType 3 with the sender's id opens the chat with that artist; the chat must show the
        // name in its title and the message sent before.
        tap(phone, "推送艺人", "{\"keyType\":3,\"keyID\":" + artistId + "}");
        phone.top(ChatActivity.class);
        assertEquals("推送艺人", ((TextView) phone.barPart(R.id.action_bar, "tv_title")).getText().toString());
        assertTrue(phone.visibleTexts().contains("样片好了"));
        // opened from a notice, back leads to the tabs
        phone.click(phone.barPart(R.id.action_bar, "img_left"));
        phone.top(HMTabHostActivity.class);
        phone.back();
        phone.back(); // ends the chat's poll
    }

    @Test
    public void aNoticeOpensTheScreenOfItsType() {
        String artist = Server.artist("11100005201", PASSWORD, "推送晒图艺人", "1");
        String post = Server.ok("blog_add", "token", artist, "blog_type", "0", "content", "海边日落").get("blog_id").getAsString();
        Phone phone = new Phone();
        phone.logIn("11100005201", PASSWORD);

        // keyType 2 opens the post with that id.
        tap(phone, "评论", "{\"keyType\":2,\"keyID\":" + post + "}");
        phone.top(ShowImageDetailActivity.class);
        assertTrue(phone.visibleTexts().contains("海边日落"));
        phone.back();
        // keyType 1 opens the message list, and a notice with no custom content does as well.
        tap(phone, "系统消息", "{\"keyType\":1,\"keyID\":0}");
        phone.top(MessageActivity.class);
        assertTrue(phone.visibleTexts().contains("您的认证申请已通过审核"));
        phone.back();
        tap(phone, "系统消息", null);
        phone.top(MessageActivity.class);
    }

    @Test
    public void aNoticeTappedBeforeAnyLoginAsksForOneAndBackLeadsToTheTabs() {
        Phone phone = new Phone();
        phone.launch();
        // With nobody logged in, the notice leads to the login screen instead.
        tap(phone, "系统消息", null);
        phone.top(LoginActivity.class);
        phone.back();
        // After back, the bar's left image reaches the tabs, where both the mine tab and its
        // button to the image screen still work.
        phone.click(phone.barPart(R.id.action_bar, "img_left"));
        phone.click(R.id.rb_mine);
        phone.shown(MineActivity.class);
        phone.click(R.id.btn_tab_show_image);
        phone.shown(ShowImageActivity.class);
    }
}
