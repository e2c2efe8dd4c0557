/*
 * Tests the comment screen of a work and of a service. For a work, a third account's comment is
 * seeded, the user opens the comments, posts a comment, then picks the seeded comment and replies
 * to it; the notice lists of the commenter and of the artist are read back to check who was told
 * of what. For a service the user never bought, the server's refusal shows as a toast and the
 * comment is not added.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

@RunWith(AppTestRunner.class)
public class CommentTest {

    @Test
    public void readTheCommentsOfAWorkCommentAndReplyToOne() {
        Two two = new Two("01", "评论艺人", "评论用户");
        String work = two.blog("21", "晨光作品");
        // A third account with its own profile, so its nickname 路人评论 appears in the reply's
        // prefix.
        String other = Server.register("11100000103", Two.PASSWORD);
        Server.ok("client_save", "token", other, "nickname", "路人评论", "sex", "男", "district_name", "北京市", "selfsign", "无");
        // parentid "0" makes this a top-level comment on the work.
        Server.ok("reply_add", "token", other, "keytype", "2", "keyid", work, "content", "光线真好", "parentid", "0");
        Phone phone = two.logIn();
        two.openArtist(phone);
        phone.click(R.id.btn_camera_icon);
        phone.clickItem("晨光作品");
        phone.top(WorkDetailActivity.class);
        phone.click(R.id.lbtn_replay);
        phone.top(MoreCommentActivity.class);
        assertTrue(phone.visibleTexts().contains("光线真好"));
        // a tap on the blank space below the comments does nothing
        ListView list = ((PullToRefreshListView) phone.find(R.id.pull_refresh_list)).getRefreshableView();
        // The footer is the last row; getChildAt takes an index among the visible children, so the
        // first visible position is subtracted, for example 4 rows from position 0 give child 3.
        int footer = list.getCount() - 1;
        list.performItemClick(list.getChildAt(footer - list.getFirstVisiblePosition()), footer, list.getItemIdAtPosition(footer));

        phone.type(R.id.et_sendmessage, "构图不错");
        phone.click(R.id.btn_send);
        assertTrue(phone.visibleTexts().contains("构图不错"));
        // sending closes the keyboard, which was not shown, so it stays hidden
        assertFalse(shadowOf((InputMethodManager) phone.top().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // Tapping the comment makes it the reply target, so the next send is shown as "回复
        // 路人评论：同感".
        phone.clickItem("光线真好");
        phone.type(R.id.et_sendmessage, "同感");
        phone.click(R.id.btn_send);
        assertTrue(phone.visibleTexts().contains("回复 路人评论：同感"));

        // the reply names the replied user as its parent: he and the author get a comment notice
        String replies = Server.ok("notice_list", "token", other, "noticetype", "2", "page", "0").toString();
        // The commenter's notices hold only the reply, while the artist's below hold both the
        // comment and the reply.
        assertTrue(replies, replies.contains("回复 路人评论：同感") && !replies.contains("构图不错"));
        String author = Server.ok("notice_list", "token", two.artistToken, "noticetype", "2", "page", "0").toString();
        assertTrue(author, author.contains("构图不错") && author.contains("回复 路人评论：同感"));
    }

    @Test
    public void aServiceNotBoughtCannotBeCommented() {
        Two two = new Two("02", "服务评论艺人", "服务评论用户");
        two.blog("11", "婚纱套餐", "price", "300");
        Phone phone = two.logIn();
        two.openArtist(phone);
        phone.click(R.id.btn_camera_icon);
        phone.click(R.id.tv_tab_text2);
        phone.clickItem("婚纱套餐");
        phone.top(ServiceDetailActivity.class);
        // btn_evaluation and then btn_more lead to the full comment list of the service.
        phone.click(R.id.btn_evaluation);
        phone.click(R.id.btn_more);
        phone.top(MoreCommentActivity.class);
        phone.type(R.id.et_sendmessage, "还没买");
        phone.click(R.id.btn_send);
        assertEquals("未购买服务无法对服务评价", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.visibleTexts().contains("还没买"));
    }
}
