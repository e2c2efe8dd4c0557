/*
 * Robolectric tests of ProfileActivity, opened from 我的 → 我的主页 → 编辑资料. profile logs in and
 * navigates to the editor. fillIn sets the three fields that the first confirm requires. Each test
 * checks the HomePageActivity shown after 确定 and, where needed, the user returned by client_get.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

@RunWith(AppTestRunner.class)
public class ProfileTest {

    /** 我的 → 我的主页 → 编辑资料. */
    static void profile(Phone phone, String tel) {
        // The password is fixed, so the tel must be registered with "secret12".
        phone.logIn(tel, "secret12");
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_home);
        phone.click(R.id.btn_edit_profile);
        phone.top(ProfileActivity.class);
    }

    /** Nickname, contact and city through their editors. */
    static void fillIn(Phone phone, String nickname) {
        phone.click(R.id.btn_nickname);
        phone.type(R.id.et_nickname, nickname);
        phone.clickText("保存");
        phone.click(R.id.btn_contact);
        // The contact editor reuses the et_nickname field id.
        phone.type(R.id.et_nickname, "13900000000");
        phone.clickText("保存");
        phone.click(R.id.btn_district_name);
        // The city is chosen by tapping its row in the shown list.
        PublishTest.tapItem(phone, "广州市");
    }

    @Test
    public void aUserEditsTheirProfileAndSeesItOnTheirPage() {
        String token = Server.register("11000000101", "secret12");
        Phone phone = new Phone();
        profile(phone, "11000000101");
        phone.click(R.id.icon_trade_type);
        // The avatar is taken with the camera choice.
        phone.photo("拍照");
        fillIn(phone, "小林");
        phone.click(R.id.btn_sex);
        phone.clickText("女");
        phone.click(R.id.btn_selfsign);
        phone.type(R.id.et_seftsign, "爱拍照");
        phone.clickText("保存");
        phone.clickText("确定");
        phone.shown(HomePageActivity.class);
        // The page joins sex and city into one text, "女，广州市".
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("小林", "女，广州市", "爱拍照")));
        JsonObject me = Server.ok("client_get", "token", token, "id", "" + HMApplication.getCurrentUser().getId());
        assertEquals("13900000000", me.get("tel").getAsString());
        // The stored large avatar lies under hm.sys.root followed by "upload/".
        assertTrue(me.get("avatarbig").getAsString().startsWith(System.getProperty("hm.sys.root") + "upload/"));
        // the app keeps what it saved: 我的 and the editor show it, and a nickname alone then saves
        phone.back();
        assertEquals("小林", phone.text(R.id.tv_nickname));
        phone.click(R.id.btn_home);
        phone.click(R.id.btn_edit_profile);
        phone.top(ProfileActivity.class);
        assertEquals("13900000000 广州市 爱拍照", phone.text(R.id.et_contact) + " " + phone.text(R.id.et_district_name) + " "
                + phone.text(R.id.et_seftsign));
        phone.click(R.id.btn_nickname);
        phone.type(R.id.et_nickname, "林林");
        phone.clickText("保存");
        phone.clickText("确定");
        // A second save that changes only the nickname is accepted and reported with a toast.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        phone.shown(HomePageActivity.class);
    }

    @Test
    public void theProfileNeedsNicknameContactAndCityAndClosesOnSaveWithoutAnAvatar() {
        Server.register("11000000102", "secret12");
        Phone phone = new Phone();
        profile(phone, "11000000102");
        phone.clickText("确定");
        // Confirming with nothing filled in gives a toast and keeps the editor open.
        assertEquals("请补全个人信息", ShadowToast.getTextOfLatestToast());
        phone.top(ProfileActivity.class);
        fillIn(phone, "小周");
        phone.clickText("确定");
        phone.shown(HomePageActivity.class);
        // With no sex or signature chosen, the page shows "男" and "无".
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("小周", "男，广州市", "无")));
    }
}
