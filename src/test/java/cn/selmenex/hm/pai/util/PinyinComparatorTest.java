/*
 * Checks that PinyinComparator returns 0 for two Districts whose charindex is the same special
 * value #, instead of ordering one before the other.
 */
package cn.selmenex.hm.pai.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.entity.District;

@RunWith(AppTestRunner.class)
public class PinyinComparatorTest {

    @Test
    public void equalSpecialIndexesCompareEqual() {
        District a = new District(), b = new District();
        a.setCharindex("#");
        b.setCharindex("#");
        assertEquals(0, new PinyinComparator().compare(a, b));
    }
}
