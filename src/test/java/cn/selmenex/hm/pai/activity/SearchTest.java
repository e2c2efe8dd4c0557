/*
 * Tests keyword search from the home bar and from the nearby tab against the server, including the
 * history kept in SearchHistoryDB per user id. The helpers act like a user: they open the search
 * screen through the bar's img_right field, focus and type into a box and fire the keyboard's
 * search action, switch between service and artist mode with a pop-up, and read results or history
 * rows from adapter views. The @After hook clears only lat and lng, the two properties the nearby
 * test sets.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.db.SearchHistoryDB;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.widget.HMActionBar;

/** Search by keyword from home (J35) and the nearby search (J36). */
@RunWith(AppTestRunner.class)
public class SearchTest {

    /**
     * The same password HomeTest uses for its accounts.
     */
    private static final String PWD = HomeTest.PWD;
    private static final String SHOP = "光影冲印店";

    @After
    public void noLocation() {
        System.clearProperty("hm.location.lat");
        System.clearProperty("hm.location.lng");
    }

    /** Opens the search screen with the search icon of the home screen's bar. */
    private static void openSearch(Phone phone) {
        HMActionBar bar = (HMActionBar) phone.shown().findViewById(R.id.action_bar);
        // CityTest.field reads the bar's img_right view by field name, and the click on it opens
        // the search screen.
        phone.click(CityTest.<View>field(bar, "img_right"));
    }

    /**
     * Taps the box (Robolectric keeps the focused view only as the shadow's current focus), types
     * the keyword and presses the keyboard's search key.
     */
    private static void search(Phone phone, int box, String keyword) {
        TextView view = (TextView) phone.find(box);
        view.requestFocus();
        shadowOf(phone.top()).setCurrentFocus(view);
        phone.type(box, keyword);
        phone.settle();
        // Firing IME_ACTION_SEARCH runs the box's editor action. The settle after it lets the
        // result screen start before the caller checks it.
        view.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.settle();
    }

    private static void mode(Phone phone, int choice) {
        phone.click(R.id.popup);
        // The popupWindow field is read after the click on R.id.popup, so it exists by the time
        // its content is searched for the choice.
        PopupWindow popup = CityTest.field(phone.top(SearchActivity.class), "popupWindow");
        phone.click(popup.getContentView().findViewById(choice));
    }

    /** The items of the result screen's pull-to-refresh list or grid. */
    private static List<Object> results(Phone phone, int id) {
        // Works for both the grid and the list, since either is an AdapterView inside the
        // pull-to-refresh wrapper.
        AdapterView<?> list = (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) phone.find(id)).getRefreshableView();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Positions that return null are skipped, so only real items are compared.
            if (list.getItemAtPosition(i) != null) {
                items.add(list.getItemAtPosition(i));
            }
        }
        return items;
    }

    /** Taps the first row of the result screen's pull-to-refresh list. */
    private static void tapFirst(Phone phone, int id) {
        ListView list = (ListView) ((PullToRefreshAdapterViewBase<?>) phone.find(id)).getRefreshableView();
        // The first data row comes after the header views, so its position equals the header
        // count.
        int position = list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        phone.settle();
    }

    /** The history list (list_content) on the top screen. */
    private static AdapterView<?> historyList(Phone phone) {
        // Searches the top activity's whole view tree for the list_content AdapterView.
        AdapterView<?> list = findList(phone.top().getWindow().getDecorView());
        if (list == null) {
            throw new AssertionError("no history list on " + phone.top().getClass().getSimpleName());
        }
        return list;
    }

    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView && view.getId() == R.id.list_content) {
            return (AdapterView<?>) view;
        }
        // The condition checks for a ViewGroup on every pass, so a leaf view ends the loop at
        // once; the first match in depth-first order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> rows(Phone phone) {
        AdapterView<?> list = historyList(phone);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every row, the 清除历史记录 action included, is a SearchHistoryItem, and its content is
            // the shown text.
            rows.add(((SearchHistoryDB.SearchHistoryItem) list.getItemAtPosition(i)).content);
        }
        return rows;
    }

    private static void tapRow(Phone phone, String content) {
        AdapterView<?> list = historyList(phone);
        int position = rows(phone).indexOf(content);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        phone.settle();
    }

    @Test
    public void recommendedNamesAndAKeywordSearchOpenArtistsAndServices() {
        // The service named HomeTest.BANNER_SERVICE must exist for the result check of the keyword
        // 春日 below.
        HomeTest.banners();
        Server.register("10730000001", PWD);
        Phone phone = new Phone();
        phone.logIn("10730000001", PWD);
        openSearch(phone);
        phone.top(SearchActivity.class);
        List<String> names = new ArrayList<>();
        // The seven recommended name slots are read in order and compared with
        // HomeTest.RECOMMENDED as a list.
        for (int id : new int[] {R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3, R.id.tv_name_4, R.id.tv_name_5, R.id.tv_name_6, R.id.tv_name_7}) {
            names.add(phone.text(id));
        }
        assertEquals(HomeTest.RECOMMENDED, names);
        // The third name opens the artist's home page with that User in the data extra.
        phone.click(R.id.tv_name_3);
        assertEquals("阿杰摄像", ((User) phone.top(HomePageActivity_.class).getIntent().getSerializableExtra("data")).getNickname());
        phone.back();

        // The default mode searches services, which show in a pull-to-refresh grid.
        search(phone, R.id.actv_search_editer, "春日");
        assertEquals("春日", phone.top(SearchServiceResultActivity.class).getIntent().getStringExtra("keyword"));
        assertTrue(results(phone, R.id.pull_refresh_grid).stream().anyMatch(b -> HomeTest.BANNER_SERVICE.equals(((Blog) b).name)));
        phone.back();

        // Artist mode shows its results in a pull-to-refresh list instead.
        mode(phone, R.id.popup_artist);
        search(phone, R.id.actv_search_editer, "小鹿");
        phone.top(SearchArtistResultActivity.class);
        assertEquals("小鹿", phone.text(R.id.tv_keyword));
        tapFirst(phone, R.id.pull_refresh_list);
        assertEquals("小鹿摄影", ((User) phone.top(HomePageActivity_.class).getIntent().getSerializableExtra("data")).getNickname());
    }

    @Test
    public void aKeywordWithoutHitsOpensTheNoResultScreenForArtistsAndServices() {
        Server.register("10730000002", PWD);
        Phone phone = new Phone();
        phone.logIn("10730000002", PWD);
        openSearch(phone);
        search(phone, R.id.actv_search_editer, "无此关键字");
        phone.top(SearchNoResultActivity.class);
        assertTrue(phone.visibleTexts().contains("没有找到相关结果"));
        phone.back();
        mode(phone, R.id.popup_artist);
        search(phone, R.id.actv_search_editer, "无此艺术家");
        phone.top(SearchNoResultActivity.class);
    }

    @Test
    public void theHistoryListsTheLatestFirstFillsTheBoxAndClears() {
        Server.register("10730000003", PWD);
        Phone phone = new Phone();
        phone.logIn("10730000003", PWD);
        openSearch(phone);
        // 婚纱 is searched twice, so the history must show it once and as the latest.
        for (String keyword : new String[] {"婚纱", "写真", "婚纱"}) {
            search(phone, R.id.actv_search_editer, keyword);
            phone.back();
        }
        // Typing 婚 brings up the history, and 写真 is listed too, so the rows are not filtered by
        // the typed text.
        phone.type(R.id.actv_search_editer, "婚");
        phone.settle();
        // Latest first, no duplicate, and the clear action as the last row.
        assertEquals(Arrays.asList("婚纱", "写真", "清除历史记录"), rows(phone));
        tapRow(phone, "写真");
        assertEquals("写真", phone.text(R.id.actv_search_editer));
        tapRow(phone, "清除历史记录");
        assertEquals(Collections.emptyList(), rows(phone));
        // History is stored per user id as a string; after clearing, the database holds nothing
        // for this user.
        String me = "" + HMApplication.getCurrentUser().getId();
        assertEquals(0, new SearchHistoryDB(phone.top()).getSearchHitorys(me).size());
    }

    @Test
    public void anEmptyKeywordIsKeptAndListsEveryService() {
        HomeTest.banners();
        Server.register("10730000004", PWD);
        Phone phone = new Phone();
        phone.logIn("10730000004", PWD);
        openSearch(phone);
        // An empty keyword still searches: it is passed on as "" and saved as the newest history
        // entry.
        search(phone, R.id.actv_search_editer, "");
        assertEquals("", phone.top(SearchServiceResultActivity.class).getIntent().getStringExtra("keyword"));
        assertTrue(results(phone, R.id.pull_refresh_grid).size() > 0);
        String me = "" + HMApplication.getCurrentUser().getId();
        assertEquals("", new SearchHistoryDB(phone.top()).getSearchHitorys(me).get(0).content);
    }

    @Test
    public void nearbySearchListsMatchingShopsAndKeepsItsHistory() {
        String owner = Server.register("10730000005", PWD);
        // This merchant lies about 0.01 degrees north and east of the phone's fix set below.
        Server.ok("blog_add", "token", owner, "blog_type", "3", "name", SHOP, "content", "证件照冲印", "products", "冲印 相框",
                "tel", "0531-80000000", "company_address", "济南市历下区", "nearbytype", "2", "lat", "36.66", "lng", "117.13");
        Server.register("10730000006", PWD);
        // Only lat and lng are set here, and the @After hook clears exactly these two.
        System.setProperty("hm.location.lat", "36.65");
        System.setProperty("hm.location.lng", "117.12");
        Phone phone = new Phone();
        phone.logIn("10730000006", PWD);
        phone.click(R.id.rb_round);
        phone.shown(RoundActivity.class);
        openSearch(phone);
        phone.top(RoundSearchActivity.class);
        // A new user's nearby search starts with no history.
        assertEquals(Collections.emptyList(), rows(phone));

        // Unlike the home search, an empty keyword here stays on RoundSearchActivity and is not
        // kept.
        search(phone, R.id.search_attention, "");
        phone.top(RoundSearchActivity.class);
        search(phone, R.id.search_attention, "冲印");
        assertEquals("冲印", phone.text(R.id.tv_keyword));
        List<Object> shops = results(phone, R.id.pull_refresh_list);
        assertTrue(shops.stream().anyMatch(b -> SHOP.equals(((Blog) b).name)));
        tapFirst(phone, R.id.pull_refresh_list);
        // The first row opens the detail of the first result item, compared by id.
        assertEquals(((Blog) shops.get(0)).id, ((Blog) phone.top(RoundDetailActivity.class).getIntent().getSerializableExtra("data")).id);
        phone.back();
        // Two backs leave the detail and the result screen.
        phone.back();

        phone.top(RoundSearchActivity.class);
        assertEquals(Arrays.asList("冲印", "清除历史记录"), rows(phone));
        // The box is emptied first, so the text checked after the tap comes from the history row.
        phone.type(R.id.search_attention, "");
        tapRow(phone, "冲印");
        assertEquals("冲印", phone.text(R.id.search_attention));
        tapRow(phone, "清除历史记录");
        assertEquals(Collections.emptyList(), rows(phone));
    }
}
