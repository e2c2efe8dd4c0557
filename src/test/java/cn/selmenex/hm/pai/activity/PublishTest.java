/*
 * Robolectric tests of publishing, editing and deleting show-image posts, works and services.
 * Blogs are made either through the app's publish screens or directly through post, and the result
 * is checked both on screen and with mine, which queries blog_list for the logged-in user.
 * withText, cell and tapItem find a shown list row by its text and click it; ProfileTest uses
 * tapItem as well. Each test uses its own artist or user account.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

@RunWith(AppTestRunner.class)
public class PublishTest {

    /** Opens one's own page (我的 → 我的主页), a tab of HomePageArtistActivity for an artist. */
    static void ownPage(Phone phone) {
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_home);
        phone.shown(HomePageActivity.class);
    }

    /** Taps the action bar's right image (the "+" on one's own page), then the menu's choice. */
    static void add(Phone phone, String choice) {
        // The "+" is found by position: the second child of the action bar, then that child's
        // third child. A layout change would move it.
        ViewGroup right = (ViewGroup) ((ViewGroup) phone.find(R.id.action_bar)).getChildAt(1);
        phone.click(right.getChildAt(2));
        phone.clickText(choice);
    }

    /**
     * Searches depth first and returns the first shown TextView whose whole text equals the given
     * text, or null when none matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cell or row of the shown list that holds the text. */
    static View cell(Phone phone, String text) {
        // The search starts at the shown activity's decor view, so hidden screens below it are
        // never matched.
        View view = withText(phone.shown().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + phone.visibleTexts());
        }
        // Climbs from the TextView to the child directly under the AdapterView, which is the row
        // itself.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void tapItem(Phone phone, String text) {
        View view = cell(phone, text);
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        // The position comes from the list, so it stays correct after scrolling recycles rows.
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        phone.settle();
    }

    /** A blog made as the app makes it (blog_add, then one photo); returns its id. */
    static String post(String token, String type, String name, String content) {
        // "无" is sent as the id, and the new blog's id is read from "blog_id".
        String id = Server.ok("blog_add", "token", token, "id", "无", "blog_type", type, "name", name, "price", "100",
                "content", content).get("blog_id").getAsString();
        Server.upload(token, 2, id, 0);
        return id;
    }

    /** The logged-in user's blogs of the keytype and keyid, through blog_list. */
    static JsonArray mine(String keytype, String keyid) {
        // The query is filtered by the current user's id, so other accounts' blogs never count.
        return Server.ok("blog_list", "token", HMApplication.getCurrentUser().getToken(), "keytype", keytype, "keyid", keyid,
                "client_id", "" + HMApplication.getCurrentUser().getId()).getAsJsonArray("listItems");
    }

    @Test
    public void anArtistPublishesAShowImagePostWithPhotos() {
        Server.artist("11000000001", "secret12", "晒图者", "2");
        Phone phone = new Phone();
        phone.logIn("11000000001", "secret12");
        phone.click(R.id.btn_publish_picture);
        phone.top(PublishShowImageActivity.class);
        phone.type(R.id.con_content, "今天的片子");
        // The counter shows 5 for the five-character text just typed.
        assertEquals("5", phone.text(R.id.tv_num));
        phone.click(R.id.btn_publish);
        phone.photo("拍照");
        phone.click(R.id.btn_publish);
        phone.photo("从相册选择");
        phone.clickText("发布");
        phone.top(HMTabHostActivity.class);
        phone.click(R.id.btn_tab_show_image);
        phone.shown(ShowImageActivity.class);
        phone.click(cell(phone, "今天的片子").findViewById(R.id.pic));
        phone.top(ShowImageDetailActivity.class);
        // The two photos added, one from each source, both reach the detail screen.
        assertEquals(2, ((ViewGroup) phone.find(R.id.con_images)).getChildCount());
    }

    @Test
    public void anArtistPublishesAWorkAndEditsIt() {
        Server.artist("11000000002", "secret12", "作品者", "1");
        Phone phone = new Phone();
        phone.logIn("11000000002", "secret12");
        ownPage(phone);
        add(phone, "作品");
        phone.top(PublishWorkActivity.class);
        phone.click(R.id.rb_camera);
        phone.type(R.id.et_title, "海边婚纱");
        phone.type(R.id.con_content, "http://v.example/1");
        phone.type(R.id.et_content, "海边拍的");
        phone.click(R.id.imgv_work1);
        phone.photo("拍照");
        // the slot's second photo replaces its first
        phone.click(R.id.imgv_work1);
        phone.photo("从相册选择");
        phone.clickText("发布");
        phone.click(R.id.btn_camera_icon);
        phone.top(WorkAndServiceEditableActivity.class);
        phone.clickText("编辑");
        phone.click(R.id.checkbox);
        // With one work checked, the second edit button is shown and can be tapped.
        assertTrue(phone.find(R.id.btn_edit2).isShown() && phone.find(R.id.btn_edit2).isClickable());
        phone.click(R.id.btn_edit2);
        phone.top(PublishWorkActivity.class);
        assertEquals("海边婚纱", phone.text(R.id.et_title));
        assertEquals("http://v.example/1", phone.text(R.id.con_content));
        // The line is shown only when the screen opens in edit mode.
        assertTrue(phone.find(R.id.line).isShown());
        phone.type(R.id.et_title, "山间婚纱");
        phone.clickText("发布");
        tapItem(phone, "山间婚纱");
        phone.top(WorkDetailActivity.class);
        assertTrue(phone.visibleTexts().containsAll(java.util.Arrays.asList("山间婚纱", "http://v.example/1", "海边拍的")));
        // Two photos went into the same slot, but the server holds one image.
        assertEquals(1, mine("3", "21").get(0).getAsJsonObject().getAsJsonArray("imgItems").size());
    }

    @Test
    public void anArtistPublishesAServiceAndEditsIt() {
        Server.artist("11000000003", "secret12", "服务者", "2");
        Phone phone = new Phone();
        phone.logIn("11000000003", "secret12");
        ownPage(phone);
        add(phone, "服务");
        phone.top(PublishServiceActivity.class);
        assertTrue(phone.find(R.id.rb_video).isClickable());
        // The account was made with "2", and only the video category can be picked.
        assertFalse(phone.find(R.id.rb_camera).isClickable() || phone.find(R.id.rb_movie).isClickable());
        phone.type(R.id.et_name, "婚礼跟拍");
        phone.type(R.id.et_price, "300");
        phone.type(R.id.con_content, "全天跟拍");
        phone.click(R.id.imgbt_service0);
        phone.photo("拍照");
        phone.click(R.id.imgbt_service1);
        phone.photo("从相册选择");
        phone.clickText("发布");
        JsonArray before = mine("3", "12").get(0).getAsJsonObject().getAsJsonArray("imgItems");
        assertEquals(2, before.size());
        phone.click(R.id.btn_video_icon);
        phone.click(R.id.tv_tab_text2);
        // The price is listed with two decimals, 300 as "300.00".
        assertTrue(phone.visibleTexts().contains("300.00"));
        phone.clickText("编辑");
        phone.click(R.id.check);
        phone.click(R.id.btn_edit2);
        phone.top(PublishServiceActivity.class);
        assertEquals("婚礼跟拍", phone.text(R.id.et_name));
        phone.type(R.id.et_price, "350");
        phone.click(R.id.imgbt_service1);
        phone.photo("拍照");
        phone.clickText("发布");
        phone.top(WorkAndServiceEditableActivity.class);
        assertTrue(phone.visibleTexts().contains("350.00"));
        // only the replaced second photo is sent again
        JsonArray after = mine("3", "12").get(0).getAsJsonObject().getAsJsonArray("imgItems");
        assertEquals(2, after.size());
        // The first image is unchanged while the second differs, so the edit re-sent only the slot
        // that was replaced.
        assertEquals(before.get(0), after.get(0));
        assertNotEquals(before.get(1), after.get(1));
    }

    @Test
    public void anArtistDeletesWorksInBulkAndEditsTheServiceSelected() {
        String token = Server.artist("11000000004", "secret12", "批量者", "1");
        // Two works of type 21 and two services of type 11 are made up front, so the bulk screens
        // have rows to check.
        post(token, "21", "作品甲", "无");
        post(token, "21", "作品乙", "无");
        post(token, "11", "服务甲", "甲");
        post(token, "11", "服务乙", "乙");
        Phone phone = new Phone();
        phone.logIn("11000000004", "secret12");
        ownPage(phone);
        phone.click(R.id.btn_camera_icon);
        phone.clickText("编辑");
        // a work checked on an earlier visit counts no more
        phone.click(cell(phone, "作品甲").findViewById(R.id.checkbox));
        phone.back();
        phone.click(R.id.btn_camera_icon);
        phone.clickText("编辑");
        phone.click(cell(phone, "作品乙").findViewById(R.id.checkbox));
        assertTrue(phone.find(R.id.btn_edit2).isClickable());
        phone.click(R.id.cb_check_all);
        assertFalse(phone.find(R.id.btn_edit2).isClickable());
        phone.click(R.id.btn_delete);
        assertFalse(phone.visibleTexts().contains("作品甲") || phone.visibleTexts().contains("作品乙"));
        // Deleting with all checked removes both works on the server as well.
        assertEquals(0, mine("3", "21").size());
        phone.click(R.id.tv_tab_text2);
        phone.clickText("编辑");
        // a service checked and deleted counts no more
        phone.click(cell(phone, "服务甲").findViewById(R.id.check));
        phone.click(R.id.btn_delete);
        phone.click(cell(phone, "服务乙").findViewById(R.id.check));
        assertTrue(phone.find(R.id.btn_edit2).isShown() && phone.find(R.id.btn_edit2).isClickable());
        phone.click(R.id.btn_edit2);
        phone.top(PublishServiceActivity.class);
        // The editor opens with the service still checked, not the deleted one.
        assertEquals("服务乙", phone.text(R.id.et_name));
    }

    @Test
    public void anArtistDeletesTheirShowImagePost() {
        String token = Server.artist("11000000005", "secret12", "删图者", "3");
        post(token, "0", "无", "要删的晒图");
        Phone phone = new Phone();
        phone.logIn("11000000005", "secret12");
        phone.click(R.id.btn_tab_show_image);
        phone.click(cell(phone, "要删的晒图").findViewById(R.id.pic));
        phone.top(ShowImageDetailActivity.class);
        phone.clickText("删除");
        phone.clickText("确定");
        phone.shown(ShowImageActivity.class);
        // The deleted post no longer appears in the server's list.
        assertEquals(0, mine("1", "0").size());
    }

    @Test
    public void onlyAnArtistPublishesAShowImage() {
        Server.register("11000000006", "secret12");
        Phone phone = new Phone();
        phone.logIn("11000000006", "secret12");
        phone.click(R.id.btn_publish_picture);
        // A user who is not an artist gets a toast and stays on the tab host.
        assertEquals("请先认证，成为艺术家在此晒图", ShadowToast.getTextOfLatestToast());
        phone.top(HMTabHostActivity.class);
    }

    @Test
    public void thePublishScreensRefuseEmptyRequiredFieldsAndAFifthPhoto() {
        Server.artist("11000000007", "secret12", "空白者", "1");
        Phone phone = new Phone();
        phone.logIn("11000000007", "secret12");
        phone.click(R.id.btn_publish_picture);
        phone.clickText("发布");
        assertEquals("请填写晒图内容", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.con_content, "只有字");
        phone.clickText("发布");
        assertEquals("请至少上传一张晒图", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            phone.click(R.id.btn_publish);
            phone.photo("拍照");
        }
        // After four photos the add button is hidden, so a fifth cannot be added.
        assertFalse(phone.find(R.id.btn_publish).isShown());
        phone.back();
        ownPage(phone);
        add(phone, "作品");
        phone.clickText("发布");
        assertEquals("请填写作品标题", ShadowToast.getTextOfLatestToast());
        phone.back();
        add(phone, "服务");
        // Each row holds the toast expected on 发布, the field id as text, and the value typed
        // before the next try. A price of "." is still refused, while "99" passes on to the detail
        // check. The last row types nothing and ends at the missing photo.
        String[][] steps = {{"请填写服务名称", "" + R.id.et_name, "跟拍"}, {"请填写服务价格", "" + R.id.et_price, "."},
                {"请填写服务价格", "" + R.id.et_price, "99"}, {"请填写服务详情", "" + R.id.con_content, "半天"},
                {"请至少添加一张图片", null, null}};
        for (String[] step : steps) {
            phone.clickText("发布");
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            if (step[1] != null) {
                phone.type(Integer.parseInt(step[1]), step[2]);
            }
        }
        phone.top(PublishServiceActivity.class);
        // None of the refused attempts created a blog of these three kinds.
        assertEquals(0, mine("1", "0").size() + mine("3", "2").size() + mine("3", "1").size());
    }
}
