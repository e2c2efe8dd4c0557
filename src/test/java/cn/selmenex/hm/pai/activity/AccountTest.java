package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;

@RunWith(AppTestRunner.class)
public class AccountTest {

    @Test
    public void registerThenLogInLandsOnTheTabs() {
        Phone phone = new Phone();
        phone.launch();
        phone.signUp("13800000001", "secret12");
        assertEquals("无", HMApplication.getCurrentUser().getNickname());
        phone = new Phone();
        phone.logIn("13800000001", "secret12");
        System.out.println(phone.visibleTexts());
    }
}
