/*
 * Opens WorkAndServiceActivity directly with an Intent carrying flag "0" from the current top
 * screen, since no flow starts it, then checks that tapping 服务 pages the ViewPager to its second
 * page, index 1.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

/** The screens that no job reaches; every other screen of the manifest is opened by its job's test. */
@RunWith(AppTestRunner.class)
public class ScreensTest {

    /** WorkAndServiceActivity: nothing starts it (J34); it opens with its "flag" and pages between its two lists. */
    @Test
    public void theWorksAndServicesScreenOpensWithItsFlag() {
        Server.register("11400000011", "secret12");
        Phone phone = new Phone();
        phone.logIn("11400000011", "secret12");
        phone.top().startActivity(new Intent(phone.top(), WorkAndServiceActivity.class).putExtra("flag", "0"));
        phone.top(WorkAndServiceActivity.class);
        phone.clickText("服务");
        assertEquals(1, ((ViewPager) phone.find(R.id.vPager)).getCurrentItem());
    }
}
