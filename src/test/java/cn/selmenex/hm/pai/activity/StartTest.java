/*
 * With no saved login, a launch loads the init settings into HMApplication and ends on
 * LoginActivity; the printed texts are only output for the log.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void withNoSavedUserTheStartLoadsTheSettingsAndOpensLogin() {
        Phone phone = new Phone();
        phone.launch();
        phone.top(LoginActivity.class);
        assertNotNull(HMApplication.getInitInfo());
        System.out.println(phone.visibleTexts());
    }
}
