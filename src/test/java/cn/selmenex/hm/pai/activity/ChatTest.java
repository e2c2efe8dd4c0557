/*
 * Exercises the private-letter screen against the test server, reading the chat back from its list
 * rather than from the server. Letters are seeded through msg_add with letter, the user logs in
 * and opens the chat from the artist's page, and the test then checks paging by pull, sending, the
 * poll that brings in the artist's reply, and a send refused once the artist has blocked the user.
 * The one-second sleeps give later letters a later server second, because the client orders and
 * merges letters by time.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.entity.ChatMessage;

@RunWith(AppTestRunner.class)
public class ChatTest {

    /** The letters the chat holds, oldest first. */
    private static String letters(Phone phone) {
        // Only items that are ChatMessage instances are kept, so any row whose item is something
        // else, such as a header or footer, is skipped.
        ListView list = ((PullToRefreshListView) phone.find(R.id.pull_refresh_list)).getRefreshableView();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ChatMessage) {
                texts.append(((ChatMessage) list.getItemAtPosition(i)).getContent()).append(' ');
            }
        }
        // Each content is followed by a space, and trim drops the last one, so two letters give
        // "第1封 第2封".
        return texts.toString().trim();
    }

    /**
     * fromArtist picks the sender's token and the other side as recipient: true sends from the
     * artist to the user, false from the user to the artist.
     */
    private static void letter(Two two, boolean fromArtist, String content) {
        Server.ok("msg_add", "token", fromArtist ? two.artistToken : two.userToken, "to_id", fromArtist ? two.userId : two.artistId,
                "msgtype", "1", "content", content);
    }

    @Test
    public void chatPrivatelyWithAUser() throws InterruptedException {
        Two two = new Two("31", "私信艺人", "私信用户");
        letter(two, true, "第1封");
        letter(two, false, "第2封");
        // the client merges pages by time: older letters need an older second
        Thread.sleep(1100);
        // Odd numbers come from the artist and even ones from the user, so twelve letters exist in
        // all, ten of them after the pause.
        for (int i = 3; i <= 12; i++) {
            letter(two, i % 2 == 1, "第" + i + "封");
        }
        Phone phone = two.logIn();
        two.openArtist(phone);
        phone.click(R.id.btn_letter);
        phone.top(ChatActivity.class);
        assertEquals("私信艺人", ((TextView) phone.barPart(R.id.action_bar, "tv_title")).getText().toString());
        // The first page ends with 第12封 but lacks 第2封, so it holds only the newest letters; the
        // pull below loads the older page.
        assertFalse(letters(phone).contains("第2封"));
        assertTrue(letters(phone).endsWith("第12封"));

        phone.pull(false);
        assertTrue(letters(phone).startsWith("第1封 第2封 第3封"));
        // Splitting on spaces counts letters, which holds only because no letter here contains a
        // space: twelve seeded letters give twelve parts.
        assertEquals(12, letters(phone).split(" ").length);

        phone.type(R.id.et_sendmessage, "档期还有吗");
        phone.click(R.id.btn_send);
        assertTrue(letters(phone).endsWith("第12封 档期还有吗"));
        Thread.sleep(1100);
        letter(two, true, "周六有空");
        // The reply arrives only through the client's poll, so the loop settles the phone until it
        // shows or fifteen seconds of wall time pass.
        long end = System.currentTimeMillis() + 15000;
        while (!letters(phone).endsWith("周六有空") && System.currentTimeMillis() < end) {
            phone.settle();
        }
        assertTrue("the 10 s poll", letters(phone).endsWith("档期还有吗 周六有空"));

        // blocked letters: the server's refusal is shown and nothing is added
        Server.ok("follow_collect_operator", "token", two.artistToken, "keytype", "6", "keyid", two.userId, "oper", "1");
        phone.type(R.id.et_sendmessage, "再问一下");
        phone.click(R.id.btn_send);
        assertEquals("对方已屏蔽您的私信", ShadowToast.getTextOfLatestToast());
        assertFalse(letters(phone).contains("再问一下"));
        phone.back(); // ends the poll
    }
}
