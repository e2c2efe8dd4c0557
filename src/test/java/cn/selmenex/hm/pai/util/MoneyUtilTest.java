/*
 * Checks MoneyUtil's two-decimal formatting: spaces are trimmed, 3.456 rounds to 3.46, a blank
 * string gives 0.00 and 12.5 is padded to 12.50.
 */
package cn.selmenex.hm.pai.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import cn.selmenex.hm.pai.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MoneyUtilTest {

    @Test
    public void pricesShowTwoDecimalsAndBlankIsZero() {
        assertEquals("3.46", MoneyUtil.toString(" 3.456 "));
        assertEquals("0.00", MoneyUtil.toString("  "));
        assertEquals("12.50", MoneyUtil.toString(12.5));
    }
}
