/*
 * Robolectric tests of the message screen and its tabs, with data prepared on the server through a
 * Two pair of accounts, an artist and a user. The server calls first make replies, comments and
 * letters, and one side then logs in and opens the screen from the bell on the 我的 action bar.
 * After each action the tests check both the rows shown on screen and what notice_list or
 * client_get reports on the server. Tab switches go through R.id.et_comment, R.id.system_notice
 * and R.id.personal_letter.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

@RunWith(AppTestRunner.class)
public class MessageTest {

    /**
     * Returns the resource id the bell's drawable was created from, so the unread state can be
     * told by which icon is shown.
     */
    private static int bell(Phone phone) {
        return shadowOf(((ImageView) phone.barPart(R.id.action_bar, "img_right")).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the whole JSON reply as text, so tests can search it for a content string or a field
     * value.
     */
    private static String notices(String token, String type) {
        return Server.ok("notice_list", "token", token, "noticetype", type, "page", "0").toString();
    }

    @Test
    public void readNotificationsByTabAndOpenThem() {
        Two two = new Two("41", "通知艺人", "通知用户");
        // the artist answers the user under his work, service and post, and writes to him
        String[][] blogs = {{"21", "夜景作品", "作品回复"}, {"11", "夜景套餐", "服务回复"}, {"0", "夜景晒图", "晒图回复"}};
        for (String[] blog : blogs) {
            // Each reply goes under a blog of the given type made by the artist, with the user's
            // id as parent. Types "21", "11" and "0" line up with the screens listed at the later
            // loop.
            Server.ok("reply_add", "token", two.artistToken, "keytype", "2", "keyid", two.blog(blog[0], blog[1]),
                    "content", "回复 通知用户：" + blog[2], "parentid", two.userId);
        }
        Server.ok("msg_add", "token", two.artistToken, "to_id", two.userId, "msgtype", "1", "content", "约拍吗");
        Phone phone = two.logIn();
        phone.click(R.id.rb_mine);
        // With unread replies and a letter waiting, the bell shows icon_bell2.
        assertEquals(R.drawable.icon_bell2, bell(phone));
        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        phone.top(MessageActivity.class);

        assertTrue(phone.visibleTexts().contains("约拍吗"));
        // The screen opens on the letters tab, so a reply is not shown there.
        assertFalse(phone.visibleTexts().contains("回复 通知用户：作品回复"));
        phone.clickItem("约拍吗");
        phone.top(ChatActivity.class);
        assertTrue(phone.visibleTexts().contains("约拍吗"));
        phone.back();
        // Reading the letter in ChatActivity clears its row's unread indicator.
        assertEquals(View.GONE, phone.row("约拍吗").findViewById(R.id.img_indicator).getVisibility());

        // Switches to the comment tab, where the letter is gone and a reply is still marked
        // unread.
        phone.click(R.id.et_comment);
        assertFalse(phone.visibleTexts().contains("约拍吗"));
        assertEquals(View.VISIBLE, phone.row("回复 通知用户：作品回复").findViewById(R.id.img_indicator).getVisibility());
        Class<?>[] screens = {WorkDetailActivity.class, ServiceDetailActivity.class, ShowImageDetailActivity.class};
        for (int i = 0; i < blogs.length; i++) {
            phone.clickItem("回复 通知用户：" + blogs[i][2]);
            assertEquals(screens[i], phone.top().getClass());
            // The visible texts are passed as the failure message, so a missing "…的介绍" shows what
            // the screen did hold.
            assertTrue(phone.visibleTexts().toString(), phone.visibleTexts().contains(blogs[i][1] + "的介绍"));
            phone.back();
        }
        // nothing unread is left for the bell
        assertEquals(0, Server.ok("client_get", "token", two.userToken, "id", two.userId).get("newmsgcount").getAsInt());
    }

    @Test
    public void markAllReadSwipeDeleteAndClearActOnTheShownTab() {
        Two two = new Two("42", "清空艺人", "清空用户");
        String work = two.blog("21", "雪景作品");
        for (int i = 0; i < 10; i++) {
            // Twelve comments go on the artist's work in all: ten older ones, then the two the
            // test acts on, so the list runs past its first page.
            Server.ok("reply_add", "token", two.userToken, "keytype", "2", "keyid", work, "content", "早先评论" + i, "parentid", "0");
        }
        for (String comment : new String[] {"第一条评论", "第二条评论"}) {
            Server.ok("reply_add", "token", two.userToken, "keytype", "2", "keyid", work, "content", comment, "parentid", "0");
        }
        Server.ok("msg_add", "token", two.userToken, "to_id", two.artistId, "msgtype", "1", "content", "约拍吗");
        Phone phone = new Phone();
        phone.logIn(two.artistTel, Two.PASSWORD);
        phone.click(R.id.rb_mine);
        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        phone.click(R.id.system_notice);
        // The system tab holds the notice of the artist's approved application.
        assertTrue(phone.visibleTexts().contains("您的认证申请已通过审核"));
        phone.click(R.id.et_comment);
        // from the second page to a comment's work and back: the list starts again at the first page
        phone.pull(true);
        phone.clickItem("早先评论2");
        phone.top(WorkDetailActivity.class);
        phone.back();

        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        // The menu acts only on the comment tab shown at that moment.
        phone.clickText("全部设置为已读");
        assertEquals(View.GONE, phone.row("第一条评论").findViewById(R.id.img_indicator).getVisibility());
        // After this, type 2 notices hold no "looktype":1, while type 3 notices still hold some,
        // so the other tab was left alone.
        assertFalse(notices(two.artistToken, "2").contains("\"looktype\":1"));
        assertTrue(notices(two.artistToken, "3").contains("\"looktype\":1"));

        SwipeLayout row = (SwipeLayout) phone.row("第一条评论");
        // Opening the SwipeLayout without animation reveals the trash button at once.
        row.open(false);
        phone.click(row.findViewById(R.id.btn_trash));
        assertFalse(phone.visibleTexts().contains("第一条评论"));
        // A swiped delete removes the notice on the server too, not just the row.
        assertFalse(notices(two.artistToken, "2").contains("第一条评论"));

        phone.click(phone.barPart(R.id.action_bar, "img_right"));
        phone.clickText("全部清空");
        assertFalse(phone.visibleTexts().contains("第二条评论"));
        assertFalse(notices(two.artistToken, "2").contains("第二条评论"));
        phone.click(R.id.personal_letter);
        // Clearing all empties only the comment tab, so the letter is still there.
        assertTrue(phone.visibleTexts().contains("约拍吗"));
    }
}
