/*
 * Checks sharing and full-screen images against data that start seeds through the Server. An
 * artist gets a 晒图 post with two images and a reply carrying one image, plus a shop-type blog with
 * two images. A second user then views them on the phone. start fills ids with the post id, the
 * merchant id and the viewer's token, in that order. shared() reads the last payload OnekeyShare
 * recorded, and expected() builds the payload it should match from the server's copy of the blog.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** J84, J85: sharing a post or a merchant; images full screen from posts, merchants and comments. */
@RunWith(AppTestRunner.class)
public class ShareAndImagesTest {

    /** A post with two images and a comment with one, and a merchant with two; the phone logged in. */
    private static Phone start(String tel, String nickname, String[] ids) {
        // The artist takes tel + "1" and the viewer tel + "2", so each test's prefix keeps its
        // accounts apart.
        String artist = Server.artist(tel + "1", "secret12", nickname, "1");
        ids[0] = Server.blog(artist, "0", "无", 0, "无", "晒图" + nickname, 2);
        String reply = Server.ok("reply_add", "token", artist, "keytype", "2", "keyid", ids[0], "content", "带图评论",
                "parentid", "0").get("reply_id").getAsString();
        // The image is attached to the reply, which is what gives the comment grid on the detail
        // screen its one item.
        Server.upload(artist, 13, reply, 0);
        ids[1] = Server.blog(artist, "3", "影楼" + nickname, 0, "无", "老字号" + nickname, 2);
        Phone phone = Browse.viewer(tel + "2", null);
        // The viewer is already logged in on the phone; this server-side login only yields a token
        // for blog_get calls in expected.
        ids[2] = Server.logIn(tel + "2", "secret12");
        return phone;
    }

    private static List<String> shared() {
        Map<String, String> shared = OnekeyShare.getLastShownForTest();
        return Arrays.asList(shared.get("title"), shared.get("text"), shared.get("imageUrl"), shared.get("titleUrl"),
                shared.get("url"), shared.get("site"));
    }

    private static List<String> expected(String token, String id, String title, String text) {
        JsonObject blog = Server.ok("blog_get", "token", token, "id", id);
        // Both titleUrl and url are expected to carry the same share link, built from the server
        // root and the blog id.
        String link = System.getProperty("hm.sys.root") + "plugins/share/sdk.php?id=" + id;
        return Arrays.asList(title, text, blog.get("imgurlbig").getAsString(), link, link, "虾拍");
    }

    @Test
    public void aPostAndAMerchantAreSharedWithTheirTitleTextImageAndLink() {
        String[] ids = new String[3];
        Phone phone = start("1084000000", "分享G", ids);
        phone.click(R.id.btn_tab_show_image);
        phone.shown(ShowImageActivity.class);
        phone.click(phone.row("晒图分享G").findViewById(R.id.btn_share));
        // a post has no name, so its title is empty
        assertEquals(expected(ids[2], ids[0], "", "晒图分享G"), shared());

        phone.click(R.id.rb_round);
        phone.clickItem("影楼分享G");
        phone.top(RoundDetailActivity.class);
        phone.click(phone.barPart(R.id.round_actionbar, "img_right"));
        assertEquals(expected(ids[2], ids[1], "影楼分享G", "老字号分享G"), shared());
    }

    @Test
    public void imagesOpenFullScreenFromAPostItsCommentsAndAMerchant() {
        String[] ids = new String[3];
        Phone phone = start("1084000001", "看图H", ids);
        phone.click(R.id.btn_tab_show_image);
        phone.click(phone.row("晒图看图H").findViewById(R.id.pic));
        phone.top(ShowImageDetailActivity.class);
        // Tapping the second of the post's two images opens the pager at 2/2.
        phone.click(Browse.images(phone, R.id.con_images, 2).getChildAt(1));
        phone.top(ImagePagerActivity.class);
        assertEquals(Arrays.asList("2/2"), phone.visibleTexts());
        phone.back();
        GridView commentImages = (GridView) phone.find(R.id.gv_imgitems);
        // The item click is performed on the grid directly, with position 0, so the single comment
        // image opens as 1/1.
        commentImages.performItemClick(commentImages.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("1/1"), phone.visibleTexts());
        phone.back();
        // The two backs leave the pager and then the detail, returning to the tabs.
        phone.back();

        // a merchant's pager shows its images and then its main image again
        phone.click(R.id.rb_round);
        phone.clickItem("影楼看图H");
        Browse.tapPage(phone, R.id.pager, 1);
        phone.top(ImagePagerActivity.class);
        // Two images plus the main image again make three pages; tapping page index 1 shows 2/3.
        assertEquals(Arrays.asList("2/3"), phone.visibleTexts());
    }
}
