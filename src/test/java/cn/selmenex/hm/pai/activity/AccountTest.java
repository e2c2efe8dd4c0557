package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;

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
        phone.shown(IndexActivity.class);
        phone.click(R.id.rb_mine);
        phone.shown(MineActivity.class);
        System.out.println(phone.visibleTexts());
    }

    @Test
    public void anArtistMadeThroughTheServerLogsIn() {
        cn.selmenex.hm.pai.Server.artist("13800000002", "secret12", "小王", "1");
        Phone phone = new Phone();
        phone.logIn("13800000002", "secret12");
        assertEquals("1", HMApplication.getCurrentUser().getArtist_type());
    }
}
