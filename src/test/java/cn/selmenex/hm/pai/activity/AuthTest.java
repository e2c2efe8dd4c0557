/*
 * Checks the artist-application form and its progress screen. identity() logs in and taps the
 * identity entry, which leads a plain user to the form and an artist to the progress screen.
 * fillIn() and photos() complete the form. Results are read back from the progress texts, from the
 * upload lines the app writes to the log, and from the artist_type the server returns for the
 * current user. The validation test submits after each step so that each refusal shows in turn.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

@RunWith(AppTestRunner.class)
public class AuthTest {

    /** 我的 → 艺术家认证. */
    static void identity(Phone phone, String tel) {
        phone.logIn(tel, "secret12");
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_identity);
    }

    static void fillIn(Phone phone, String tel) {
        phone.type(R.id.et_name, "林小姐");
        phone.click(R.id.et_sex);
        phone.clickText("女");
        phone.click(R.id.et_district_name);
        // The region is picked with PublishTest.tapItem rather than clickItem.
        PublishTest.tapItem(phone, "北京市");
        phone.type(R.id.et_telephone, tel);
        phone.type(R.id.et_seftsign, "擅长人像");
    }

    static void photos(Phone phone, int... slots) {
        for (int slot : slots) {
            phone.click(slot);
            // Each slot opens a chooser, and 拍照 takes the photo for that slot.
            phone.photo("拍照");
        }
    }

    /** What the app's file uploads sent so far, as "keytype:keyid". */
    static List<String> uploads() {
        List<String> uploads = new ArrayList<>();
        // Uploads are known only from the app's log under tag TAG, so this depends on the format
        // of that log line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            if (item.msg.startsWith("上传文件操作，请求的URL")) {
                // Captures keyid and keytype, where keytype ends at a comma or ], and rewrites the
                // line as keytype:keyid, so a line with keyid=7, keytype=11] becomes 11:7.
                uploads.add(item.msg.replaceAll(".*keyid=([^,]*).*keytype=([^,\\]]*).*", "$2:$1"));
            }
        }
        return uploads;
    }

    /** The steps the progress screen lists, newest first. */
    static List<String> progress(Phone phone) {
        // Keeps only the two step texts, in the order they are shown.
        return phone.visibleTexts().stream().filter(t -> t.matches("认证申请已提交|认证审核通过")).collect(Collectors.toList());
    }

    static String artistType(String token) {
        // Takes the user id from the app, so it only works after the login in identity().
        return Server.ok("client_get", "token", token, "id", "" + HMApplication.getCurrentUser().getId())
                .get("artist_type").getAsString();
    }

    @Test
    public void aUserAppliesToBeAnArtistAndSeesTheProgress() {
        String token = Server.register("11000000201", "secret12");
        Phone phone = new Phone();
        identity(phone, "11000000201");
        phone.top(AuthActivity.class);
        fillIn(phone, "11000000201");
        assertEquals("4", phone.text(R.id.tv_num));
        phone.click(R.id.cb_video);
        // the works first and the ID photos out of order: the uploads still go ID photos first
        photos(phone, R.id.imgv_work1, R.id.imgv_idcard_back, R.id.imgv_idcard, R.id.imgv_work2, R.id.imgv_idcard_for);
        phone.clickText("提交");
        phone.clickText("查看进度");
        phone.top(AuthProgressActivity.class);
        // Newest first: the approval is listed above the submission.
        assertEquals(Arrays.asList("认证审核通过", "认证申请已提交"), progress(phone));
        List<String> uploads = uploads();
        // Drops three characters, a two-digit keytype and its colon, leaving the application id
        // that all five uploads share.
        String authid = uploads.get(0).substring(3);
        assertEquals(Arrays.asList("11:" + authid, "14:" + authid, "15:" + authid, "12:" + authid, "12:" + authid), uploads);
        assertEquals("2", artistType(token));
    }

    @Test
    public void anArtistReappliesFromTheProgressScreenForATypeNotHeld() {
        String token = Server.artist("11000000202", "secret12", "申请者", "1");
        Phone phone = new Phone();
        identity(phone, "11000000202");
        phone.top(AuthProgressActivity.class);
        // An artist's progress screen already shows one submission and its approval.
        assertEquals(2, progress(phone).size());
        phone.clickText("重新申请");
        phone.top(AuthActivity.class);
        // The checkbox for the type the artist already holds is disabled.
        assertFalse(phone.find(R.id.cb_camera).isClickable());
        assertTrue(phone.find(R.id.cb_video).isClickable() && phone.find(R.id.cb_movie).isClickable());
        fillIn(phone, "11000000202");
        phone.click(R.id.cb_movie);
        photos(phone, R.id.imgv_idcard, R.id.imgv_idcard_for, R.id.imgv_idcard_back);
        phone.clickText("提交");
        phone.clickText("返回");
        phone.top(AuthProgressActivity.class);
        // The new submission and approval are listed above the first pair.
        assertEquals(Arrays.asList("认证审核通过", "认证申请已提交", "认证审核通过", "认证申请已提交"), progress(phone));
        // The type already held stays, and the new type follows it, separated by a comma.
        assertEquals("1,3", artistType(token));
    }

    @Test
    public void anApplicationNeedsTheInformationTheIdPhotosAndAType() {
        String token = Server.register("11000000203", "secret12");
        Phone phone = new Phone();
        identity(phone, "11000000203");
        // An empty form is refused first.
        phone.clickText("提交");
        assertEquals("请补全个人信息", ShadowToast.getTextOfLatestToast());
        fillIn(phone, "11000000203");
        phone.clickText("提交");
        assertEquals("请上传个人与身份证合影照", ShadowToast.getTextOfLatestToast());
        // Two of the three ID photos are still refused.
        photos(phone, R.id.imgv_idcard, R.id.imgv_idcard_for);
        phone.clickText("提交");
        assertEquals("请上传身份证正反面", ShadowToast.getTextOfLatestToast());
        // No application reached the server while the form was being refused.
        assertEquals(0, Server.ok("auth_list", "token", token, "page", "0").getAsJsonArray("listItems").size());
        photos(phone, R.id.imgv_idcard_back);
        phone.clickText("提交");
        // A missing type is reported in a dialog rather than a toast.
        assertNotNull(PublishTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请选择认证类型"));
        phone.top(AuthActivity.class);
        // A refused form uploads no file.
        assertTrue(uploads().isEmpty());
        // with no current user the form is refused
        HMApplication.setCurrentUser("");
        phone.clickText("提交");
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        phone.top(AuthActivity.class);
    }
}
