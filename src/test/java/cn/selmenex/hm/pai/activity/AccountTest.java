/*
 * Exercises the account screens end to end against the live web service. Each test drives a Phone
 * through the real activities, and creates accounts that are only preconditions directly through
 * Server. Every test uses its own phone number, so accounts left on the server by other tests
 * never collide. Toasts and dialogs are read through Robolectric shadows. Tests that change
 * process-wide state (the security manager, ShareSDK's test user, the killed-process record) reset
 * it before they end.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import backend.Sms;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

/** Registration, log in and out, passwords, leaving the app (jobs J1 to J15). */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts with a new Phone.
     */
    private final Phone phone = new Phone();

    @Test
    public void registerThenLogInLandsOnTheFourTabs() {
        phone.launch();
        phone.signUp("10600000001", "secret12");
        // An account registered through the screens has 无 as its nickname.
        assertEquals("无", HMApplication.getCurrentUser().getNickname());

        phone.logIn("10600000001", "secret12");
        phone.shown(IndexActivity.class);
        phone.click(R.id.btn_tab_show_image);
        phone.shown(ShowImageActivity.class);
        phone.click(R.id.rb_round);
        phone.shown(RoundActivity.class);
        phone.click(R.id.rb_mine);
        phone.shown(MineActivity.class);
    }

    @Test
    public void theSavedUserIsLoggedInAgainOnStart() {
        // The account is created through the service. The first phone's login saves the user, so a
        // second Phone launched afterwards goes straight to the tab host.
        Server.register("10600000002", "secret12");
        phone.logIn("10600000002", "secret12");
        Phone again = new Phone();
        again.launch();
        again.top(HMTabHostActivity.class);
    }

    @Test
    public void registrationChecksTheNumberTheCodeAndThePassword() {
        Server.register("10600000003", "secret12");
        phone.launch();
        phone.click(R.id.bt_register);
        // Ten digits: the format check rejects the number with a toast before any request is sent.
        phone.type(R.id.et_telephone, "1060000000");
        phone.click(R.id.btn_captcha);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        // The number registered at the start of this test is refused with a dialog, which must be
        // dismissed before continuing.
        phone.type(R.id.et_telephone, "10600000003");
        phone.click(R.id.btn_captcha);
        assertTrue(phone.dialogTexts().contains("手机号已被注册！"));
        phone.clickText("确定");

        phone.type(R.id.et_telephone, "10600000004");
        phone.click(R.id.btn_captcha);
        // A new, valid number gets a code. The message masks its middle digits, and the button
        // stays disabled while the countdown reads 59.
        assertEquals("验证码已发送到 106***0004", phone.text(R.id.tv_message));
        assertFalse(phone.find(R.id.btn_captcha).isEnabled());
        assertEquals("59", phone.text(R.id.tv_time));

        // Chooses a code that must differ from the real one: 111111 if the real code is 000000,
        // and 000000 otherwise.
        phone.type(R.id.et_captcha, "000000".equals(Sms.lastCode("10600000004")) ? "111111" : "000000");
        // The agreement box starts ticked, so this click unticks it and 下一步 is blocked with a
        // toast. The second click ticks it again, letting the wrong code reach the server.
        phone.click(R.id.cb_agreeprotocol);
        phone.clickText("下一步");
        assertEquals("您不同意注册协议？", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.cb_agreeprotocol);
        phone.clickText("下一步");
        assertTrue(phone.dialogTexts().toString(), phone.dialogTexts().contains("随机验证码错误！"));
        phone.clickText("确定");

        phone.type(R.id.et_captcha, Sms.lastCode("10600000004"));
        phone.clickText("下一步");
        // Five characters fall below the 6-16 length rule named in the first dialog text.
        phone.type(R.id.et_password, "12345");
        phone.type(R.id.et_new_password, "12345");
        phone.click(R.id.btn_submit);
        assertTrue(phone.dialogTexts().toString(), phone.dialogTexts().get(0).contains("6-16"));
    }

    @Test
    public void theAgreementPageIsTheServersProtocol() {
        phone.launch();
        phone.click(R.id.bt_register);
        phone.click(R.id.tv_protocol);
        WebView page = (WebView) phone.top(RegisterProtocolActivity.class).findViewById(R.id.wv_content);
        // The agreement page loads the service's webview path with parm protocal, spelled as the
        // path has it.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("index.php/webservice/index/webview/parm/protocal"));
    }

    @Test
    public void aWrongPasswordAndAnUnknownNumberAreRefused() {
        Server.register("10600000005", "secret12");
        phone.launch();
        phone.type(R.id.et_telephone, "10600000005");
        phone.type(R.id.et_password, "wrong123");
        phone.click(R.id.btn_login);
        // The dialog holds only its message and its button.
        assertEquals("[密码错误！, 确定]", phone.dialogTexts().toString());
        phone.clickText("确定");

        // The password field still holds wrong123. An unknown number gets a dialog whose 注册 button
        // opens registration.
        phone.type(R.id.et_telephone, "10600000006");
        phone.click(R.id.btn_login);
        assertTrue(phone.dialogTexts().contains("用户账号不存在！"));
        phone.clickText("注册");
        phone.top(RegisterActivity.class);
    }

    @Test
    public void logOutReturnsToLoginAndForgetsTheSavedUser() {
        Server.register("10600000007", "secret12");
        phone.logIn("10600000007", "secret12");
        phone.click(R.id.rb_mine);
        // The settings screen opens from the left image in the Mine tab's action bar.
        phone.click(phone.barPart(R.id.action_bar, "img_left"));
        phone.top(SettingActivity_.class);
        phone.click(R.id.btn_client_logout);
        phone.clickText("确定");
        phone.top(LoginActivity.class);
        // Logging out clears the saved password, so a relaunch stops at the login screen.
        assertEquals("", HMApplication.getInstance().getSpUtil().getPassword());
        Phone again = new Phone();
        again.launch();
        again.top(LoginActivity.class);
    }

    @Test
    public void aTokenTheServerNoLongerKnowsAsksToLogInAgain() {
        Server.register("10600000008", "secret12");
        phone.logIn("10600000008", "secret12");
        // Logging the token out on the server leaves the app holding a stale token. The Mine tab's
        // next request then brings up the lost-connection dialog.
        Server.ok("client_loginout", "token", HMApplication.getCurrentUser().getToken());
        phone.click(R.id.rb_mine);
        assertEquals("[您与服务器失联了，请重新登录。, 确定]", phone.dialogTexts().toString());
        phone.clickText("确定");
        phone.top(LoginActivity.class);
    }

    @Test
    public void thirdPartySignInFailsWithoutAnAccountAndLandsOnTheTabsWithOne() {
        phone.launch();
        phone.click(R.id.bt_oauth2);
        phone.clickText("QQ");
        // Before any QQ test user is set, authorization fails with a toast.
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());

        HashMap<String, Object> profile = new HashMap<>();
        profile.put("figureurl_qq_2", "");
        profile.put("nickname", "阿青");
        profile.put("gender", "女");
        // With a user id and profile set for QQ, the same two clicks reach the tab host, and the
        // profile's nickname becomes the current user's.
        ShareSDK.setUserForTest(QQ.NAME, "qq-10600000009", profile);
        phone.click(R.id.bt_oauth2);
        phone.clickText("QQ");
        phone.top(HMTabHostActivity.class);
        assertEquals("阿青", HMApplication.getCurrentUser().getNickname());
        // Clears the QQ user so later tests see none.
        ShareSDK.setUserForTest(QQ.NAME, null, null);
    }

    @Test
    public void aForgottenPasswordIsResetThenUsed() {
        Server.register("10600000010", "secret12");
        phone.launch();
        phone.click(R.id.bt_forget_password);
        phone.type(R.id.et_phone, "10600000010");
        phone.click(R.id.btn_captcha);
        phone.type(R.id.et_code, Sms.lastCode("10600000010"));
        phone.clickText("下一步");
        phone.type(R.id.et_password, "newpass12");
        phone.type(R.id.et_new_password, "newpass12");
        phone.click(R.id.btn_submit);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // ok throws unless the login succeeds, so this line checks that the new password works.
        Server.logIn("10600000010", "newpass12");
    }

    @Test
    public void theLoginAndPayPasswordsAreChanged() {
        Server.register("10600000011", "secret12");
        phone.logIn("10600000011", "secret12");
        phone.click(R.id.rb_mine);
        // The pay password is changed first, and success returns to the password manager.
        phone.click(R.id.btn_update_password);
        phone.click(R.id.btn_update_cash_password);
        phone.type(R.id.new_password, "pay12345");
        phone.type(R.id.new_password2, "pay12345");
        phone.click(R.id.btn_submit);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        phone.top(PasswordManagerActivity.class);

        phone.click(R.id.btn_update_login_password);
        phone.type(R.id.original_password, "secret12");
        phone.type(R.id.new_password, "changed12");
        // The mismatched confirmation (changed12 against changed1) is caught on the phone with a
        // toast.
        phone.type(R.id.new_password2, "changed1");
        phone.click(R.id.btn_submit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.new_password2, "changed12");
        phone.click(R.id.btn_submit);
        // A changed login password sends the user back to the login screen.
        phone.top(LoginActivity.class);
        Server.logIn("10600000011", "changed12");
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsLeavesTheApp() {
        Server.register("10600000012", "secret12");
        phone.logIn("10600000012", "secret12");
        IndexActivity index = phone.shown(IndexActivity.class);
        // The first back press only warns with a toast and leaves the activity running.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // The second press calls System.exit, which would stop the JVM. This manager turns the
        // exit into a SecurityException carrying the status, and allows every other permission.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if no exit was attempted.
            throw new AssertionError("the app stayed");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally, so the rest of the run has no exit trap.
            System.setSecurityManager(before);
        }
        // Because the exit call threw, the activity was finished before exit was called.
        assertTrue(index.isFinishing());
    }

    @Test
    public void theCloseButtonOnTheLoginScreenEndsTheProcess() {
        phone.launch();
        phone.click(R.id.btn_close);
        // Robolectric records the kill instead of ending the JVM. Clearing the record keeps it out
        // of later tests.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }
}
