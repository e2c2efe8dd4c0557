package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

/** J22, J23: the artists of a category from home, and more artists with their pop-ups. */
@RunWith(AppTestRunner.class)
public class ArtistListTest {

    @After
    public void unlocate() {
        Browse.unlocate();
    }

    private static Phone viewer(String tel) {
        Server.register(tel, "secret12");
        Browse.locate();
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        phone.shown(IndexActivity.class);
        return phone;
    }

    /** My artists in the order the list shows them. */
    private static List<String> order(Phone phone, String... mine) {
        return Browse.names(phone).stream().filter(Arrays.asList(mine)::contains).collect(Collectors.toList());
    }

    @Test
    public void aCategoryListsItsArtistsInKmAndSortsThemByDistanceAndLevel() {
        String near = Browse.artist("10810000001", "微近A", "3", "36.67", "117.0");
        Browse.rate(near, "10810000011", 1, 5);
        String far = Browse.artist("10810000002", "微远B", "3", "39.9", "116.4");
        Browse.rate(far, "10810000012", 4, 5);
        Phone phone = viewer("10810000003");
        phone.click(R.id.btn_movie);
        phone.top(ArtistActivity.class);
        List<String> texts = phone.visibleTexts();
        assertEquals("微电影", texts.get(0));
        assertEquals("1.11 km", texts.get(texts.indexOf("微近A") + 1));
        assertEquals("364.06 km", texts.get(texts.indexOf("微远B") + 1));

        phone.click(R.id.btn_distance);
        assertEquals(Arrays.asList("微近A", "微远B"), order(phone, "微近A", "微远B"));
        phone.click(R.id.btn_degree);
        assertEquals(Arrays.asList("微远B", "微近A"), order(phone, "微近A", "微远B"));

        phone.clickItem("微近A");
        phone.top(HomePageActivity_.class);
        assertTrue(phone.visibleTexts().contains("微近A"));
    }

    @Test
    public void theDistanceAndLevelButtonsCycleThroughTheirSortCodes() {
        // P near with art value 5, Q far with 5, R in between with none: each code orders them apart
        String p = Browse.artist("10810000031", "序近P", "3", "36.67", "117.0");
        Browse.rate(p, "10810000041", 1, 5);
        String q = Browse.artist("10810000032", "序远Q", "3", "39.9", "116.4");
        Browse.rate(q, "10810000042", 1, 5);
        Browse.artist("10810000033", "序中R", "3", "37.56", "117.0");
        Phone phone = viewer("10810000034");
        phone.click(R.id.btn_movie);
        String[] mine = {"序近P", "序远Q", "序中R"};
        assertEquals("1 combined", Arrays.asList("序近P", "序远Q", "序中R"), order(phone, mine));
        phone.click(R.id.btn_distance);
        assertEquals("4 nearest", Arrays.asList("序近P", "序中R", "序远Q"), order(phone, mine));
        phone.click(R.id.btn_distance);
        assertEquals("5 farthest", Arrays.asList("序远Q", "序中R", "序近P"), order(phone, mine));
        // the level button starts again from high to low after the distance button was used
        phone.click(R.id.btn_degree);
        assertEquals("2 level down", Arrays.asList("序远Q", "序近P", "序中R"), order(phone, mine));
        phone.click(R.id.btn_degree);
        assertEquals("3 level up", Arrays.asList("序中R", "序远Q", "序近P"), order(phone, mine));
        phone.click(R.id.btn_degree);
        assertEquals("1 combined", Arrays.asList("序近P", "序远Q", "序中R"), order(phone, mine));
        phone.click(R.id.btn_distance);
        assertEquals("4 nearest", Arrays.asList("序近P", "序中R", "序远Q"), order(phone, mine));
    }

    @Test
    public void pullingPastTheEndKeepsEachArtistOnceAndASortStartsAgainFromTheFirstPage() {
        for (int i = 0; i < 11; i++) {
            Browse.artist("108100001" + (10 + i), "页" + i, "2", null, null);
        }
        Phone phone = viewer("10810000130");
        String token = Server.logIn("10810000130", "secret12");
        int all = 0;
        for (int page = 0; ; page++) {
            int size = Server.ok("client_list", "token", token, "keytype", "4", "keyid", "0", "lat", "无", "lng", "无",
                    "keyword", "无", "order", "1", "page", "" + page).getAsJsonArray("listItems").size();
            if (size == 0) {
                break;
            }
            all += size;
        }
        phone.click(R.id.btn_video);
        assertEquals("摄影", phone.visibleTexts().get(0));
        assertEquals(10, Browse.rows(phone));
        phone.pull(true);
        assertEquals(Math.min(20, all), Browse.rows(phone));
        List<String> names = Browse.names(phone);
        phone.pull(true);
        phone.pull(true);
        assertEquals(all, Browse.rows(phone));
        assertEquals(all, new HashSet<>(names).size());

        phone.click(R.id.btn_degree);
        JsonArray first = Server.ok("client_list", "token", token, "keytype", "4", "keyid", "0", "lat", Browse.LAT,
                "lng", Browse.LNG, "keyword", "无", "order", "2", "page", "0").getAsJsonArray("listItems");
        assertEquals(first.size(), Browse.rows(phone));
        phone.pull(false);
        assertEquals(10, Browse.rows(phone));
    }

    @Test
    public void moreArtistsFilterByCategoryAndSortNearestFirst() {
        // the home page offers more artists when over six of the recommended names are artists
        JsonArray recommended = Server.ok("recommend_artist_list", "lat", "无", "lng", "无").getAsJsonArray("listItems");
        List<String> there = recommended.asList().stream().map(u -> u.getAsJsonObject().get("nickname").getAsString())
                .collect(Collectors.toList());
        String[] names = {"小鹿摄影", "光影工作室", "阿杰摄像", "微影团队", "拾光", "北北", "路人甲"};
        for (int i = 0; i < names.length; i++) {
            if (!there.contains(names[i])) {
                Server.artist("1085000000" + i, "secret12", names[i], "1");
            }
        }
        Browse.artist("10810000201", "更多M", "3", Browse.LAT, Browse.LNG);
        Phone phone = viewer("10810000202");
        phone.click(R.id.btn_artist_list);
        phone.clickText("查看更多");
        phone.top(MoreArtistActivity.class);
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("更多艺术家", "全部", "综合排序")));

        phone.click(R.id.category);
        phone.clickItem("微电影");
        assertEquals("微电影", phone.text(R.id.category));
        List<String> movie = Browse.names(phone);
        assertTrue(movie.contains("更多M"));
        assertFalse(movie.contains("小鹿摄影"));

        phone.click(R.id.multiple_sort);
        phone.clickItem("距离最近");
        assertEquals("距离最近", phone.text(R.id.multiple_sort));
        assertEquals("更多M", Browse.names(phone).get(0));
        assertEquals("0.00 km", phone.visibleTexts().get(phone.visibleTexts().indexOf("更多M") + 1));
    }
}
