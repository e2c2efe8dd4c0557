/*
 * Checks that UserUtil.setStars fills a LinearLayout with one view per symbol of a score. It also
 * checks that the row is emptied for a score below 5, even when it still holds views from an
 * earlier call.
 */
package cn.selmenex.hm.pai.butil;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.selmenex.hm.pai.AppTestRunner;

@RunWith(AppTestRunner.class)
public class UserUtilTest {

    @Test
    public void aRowShowsOneMoonAndTheStarsLeftAndIsClearedForALowScore() {
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        // 640 is 5 * 2^7: five steps make a moon, the other two are stars
        UserUtil.setStars(row.getContext(), row, 640L);
        assertEquals(3, row.getChildCount());
        // the same row reused for a score below 5
        UserUtil.setStars(row.getContext(), row, 4L);
        // Zero children shows that the earlier views were removed, not left in place.
        assertEquals(0, row.getChildCount());
    }
}
