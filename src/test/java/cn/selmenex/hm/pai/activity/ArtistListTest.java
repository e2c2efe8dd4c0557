/*
 * Checks the artist lists reached from the home screen. Artists are created through Browse with a
 * type and a position, and a viewer logs in standing at Browse.LAT, LNG. The tests then open a
 * category or the more-artists screen and read the rows back. Names and distances are read only
 * after pulling the list up to its end, so sort and paging assertions see every loaded row. Each
 * test uses its own fixed phone numbers, so its artists don't collide with those of the other
 * tests.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

/** J22, J23: the artists of a category from home, and more artists with their pop-ups. */
@RunWith(AppTestRunner.class)
public class ArtistListTest {

    /**
     * Counts data rows only; Browse unwraps the adapter, so the loading rows don't count.
     */
    private static int rows(Phone phone) {
        return Browse.rows(phone, R.id.pull_refresh_list);
    }

    /** The last letters of the artists named 序近P, 序远Q and 序中R, in the order the list shows them. */
    private static String order(Phone phone) {
        // Artists without the 序 prefix are dropped, and substring(2) removes the two-character
        // prefix, so 序近P becomes P.
        return Browse.names(phone, R.id.pull_refresh_list).stream().filter(n -> n.startsWith("序"))
                .map(n -> n.substring(2)).collect(Collectors.joining());
    }

    /** Each row's name and distance, after pulling up to the end. */
    private static List<String> distances(Phone phone) {
        List<String> distances = new ArrayList<>();
        // Browse.all pulls up first, so rows from later pages are included too.
        for (View row : Browse.all(phone, R.id.pull_refresh_list)) {
            distances.add(((TextView) row.findViewById(R.id.tv_nickname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_distance)).getText());
        }
        return distances;
    }

    @Test
    public void aCategoryListsItsArtistsWithTheirDistanceInKm() {
        // 0.01 degree of latitude north of the viewer at 36.66, 117.0, which the list shows as
        // 1.11 km.
        Browse.artist("10810000001", "微近A", "3", "36.67", "117.0");
        Browse.artist("10810000002", "微远B", "3", "39.9", "116.4");
        Phone phone = Browse.viewer("10810000003", null);
        phone.click(R.id.btn_movie);
        phone.top(ArtistActivity.class);
        assertEquals("微电影", phone.visibleTexts().get(0));
        phone.clickItem("微近A");
        phone.top(HomePageActivity_.class);
        assertTrue(phone.visibleTexts().contains("微近A"));
        phone.back();
        // containsAll rather than equals, because other type-3 artists may be listed too.
        assertTrue(distances(phone).containsAll(Arrays.asList("微近A 1.11 km", "微远B 364.06 km")));
    }

    @Test
    public void theDistanceAndLevelButtonsCycleThroughTheirSortCodes() {
        // P near with art value 5, Q far with 5, R in between with none: each code orders them apart
        Browse.rate(Browse.artist("10810000031", "序近P", "3", "36.67", "117.0"), "10810000041", 1, 5);
        // One order rated 5 stars gives each of P and Q an art value of 1 * 5 = 5.
        Browse.rate(Browse.artist("10810000032", "序远Q", "3", "39.9", "116.4"), "10810000042", 1, 5);
        // R's latitude of 37.56 lies between P's and Q's, and R has no rating.
        Browse.artist("10810000033", "序中R", "3", "37.56", "117.0");
        Phone phone = Browse.viewer("10810000034", null);
        phone.click(R.id.btn_movie);
        assertEquals("1 combined", "PQR", order(phone));
        // Each click on the distance button switches between nearest first and farthest first.
        phone.click(R.id.btn_distance);
        assertEquals("4 nearest", "PRQ", order(phone));
        phone.click(R.id.btn_distance);
        assertEquals("5 farthest", "QRP", order(phone));
        // the level button starts again from high to low after the distance button was used
        phone.click(R.id.btn_degree);
        assertEquals("2 level down", "QPR", order(phone));
        phone.click(R.id.btn_degree);
        assertEquals("3 level up", "RQP", order(phone));
        phone.click(R.id.btn_degree);
        assertEquals("1 combined", "PQR", order(phone));
        phone.click(R.id.btn_distance);
        assertEquals("4 nearest", "PRQ", order(phone));
    }

    @Test
    public void pullingPastTheEndKeepsEachArtistOnceAndASortStartsAgainFromTheFirstPage() {
        for (int i = 0; i < 11; i++) {
            // Phone numbers run from 10810000110 to 10810000120, and artists 页0 to 页10 get no
            // position: eleven artists of type 2.
            Browse.artist("108100001" + (10 + i), "页" + i, "2", null, null);
        }
        Phone phone = Browse.viewer("10810000130", null);
        phone.click(R.id.btn_video);
        assertEquals("摄影", phone.visibleTexts().get(0));
        // The first page holds ten rows.
        assertEquals(10, rows(phone));
        phone.pull(true);
        // The category may also hold artists from other tests, so the only sure fact is that there
        // are more than ten distinct names.
        int all = new HashSet<>(Browse.names(phone, R.id.pull_refresh_list)).size();
        assertTrue(all > 10);
        // Pulling again past the end adds nothing, so no artist is loaded twice.
        phone.pull(true);
        assertEquals(all, rows(phone));
        // A new sort reloads from the first page, and one pull adds at most ten more rows.
        phone.click(R.id.btn_degree);
        assertEquals(10, rows(phone));
        phone.pull(true);
        assertEquals(Math.min(20, all), rows(phone));
        // Pulling down returns the list to its first page.
        phone.pull(false);
        assertEquals(10, rows(phone));
    }

    @Test
    public void moreArtistsFilterByCategoryAndSortNearestFirst() {
        // the home page offers more artists when over six of the recommended names are artists
        String there = Server.call("recommend_artist_list", "lat", "无", "lng", "无").toString();
        String[] names = {"小鹿摄影", "光影工作室", "阿杰摄像", "微影团队", "拾光", "北北", "路人甲"};
        for (int i = 0; i < names.length; i++) {
            if (!there.contains("\"" + names[i] + "\"")) {
                // The numbers run from 10850000000 upward, one per index.
                Server.artist("1085000000" + i, "secret12", names[i], "1");
            }
        }
        // Placed at the viewer's own position, so its distance is 0.00 km and it comes first when
        // sorted nearest first.
        Browse.artist("10810000201", "更多M", "3", Browse.LAT, Browse.LNG);
        Phone phone = Browse.viewer("10810000202", null);
        phone.click(R.id.btn_artist_list);
        phone.clickText("查看更多");
        phone.top(MoreArtistActivity.class);
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("更多艺术家", "全部", "综合排序")));

        phone.click(R.id.category);
        phone.clickItem("微电影");
        assertEquals("微电影", phone.text(R.id.category));
        List<String> movie = Browse.names(phone, R.id.pull_refresh_list);
        assertTrue(movie.contains("更多M"));
        // The photography names are registered with type 1, so the 微电影 filter drops them.
        assertFalse(movie.contains("小鹿摄影"));

        phone.click(R.id.multiple_sort);
        phone.clickItem("距离最近");
        assertEquals("距离最近", phone.text(R.id.multiple_sort));
        assertEquals("更多M 0.00 km", distances(phone).get(0));
    }
}
