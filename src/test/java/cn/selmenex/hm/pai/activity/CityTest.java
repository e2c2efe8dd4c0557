/*
 * Tests how the current city is set, either by a location fix taken from the hm.location.* system
 * properties or by hand in the city picker, and how it shows on the home bar and in forms.
 * locateIn sets the properties before a Phone starts, and noLocation clears them after every test
 * so the next test starts with no fix. field reads private members by reflection; barCity and pick
 * use it to reach the bar's text and a picker section, and pick taps the District with the given
 * name. The checks cover the ids and order of the server's city list and the order of the picker's
 * history.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.entity.District;
import cn.selmenex.hm.pai.widget.HMActionBar;

/** The current city: located by the phone (J20) or chosen by hand in the city picker (J21). */
@RunWith(AppTestRunner.class)
public class CityTest {

    private static final String PWD = HomeTest.PWD;

    @After
    public void noLocation() {
        // citycode is cleared as well, although locateIn never sets it, so no value of it can
        // reach the next test.
        for (String key : new String[] {"lat", "lng", "city", "citycode"}) {
            System.clearProperty("hm.location." + key);
        }
    }

    private static void locateIn(String lat, String lng, String city) {
        System.setProperty("hm.location.lat", lat);
        System.setProperty("hm.location.lng", lng);
        System.setProperty("hm.location.city", city);
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses; the unchecked
     * cast makes a wrong type fail at the caller, and a missing field or failed access becomes an
     * AssertionError that fails the test.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The city shown at the left of the home screen's bar. */
    private static TextView barCity(Phone phone) {
        // Reads the private tv_left field of the HMActionBar found on the IndexActivity that is
        // shown.
        return field((HMActionBar) phone.shown(IndexActivity.class).findViewById(R.id.action_bar), "tv_left");
    }

    /**
     * Null items are skipped, so the list holds only District names in adapter order.
     */
    private static List<String> names(AdapterView<?> view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            if (item != null) {
                names.add(((District) item).getName());
            }
        }
        return names;
    }

    /** Taps the city of that name in the picker's section (gv_history, gv_popular or lv_cities). */
    private static void pick(Phone phone, String section, String name) {
        // The section is looked up by field name on the CitiesActivity on top; the click passes a
        // null view, and settle lets the picker close and the calling screen update before the
        // caller checks it.
        AdapterView<?> view = field(phone.top(CitiesActivity.class), section);
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            if (item != null && name.equals(((District) item).getName())) {
                view.performItemClick(null, i, view.getItemIdAtPosition(i));
                phone.settle();
                return;
            }
        }
        // The message lists the names the section did hold, so a wrong name or section shows at
        // once.
        throw new AssertionError("no " + name + " in " + section + ": " + names(view));
    }

    @Test
    public void theLocatedCityIsStoredAsItsEntryInTheCityList() {
        String token = Server.register("10720000001", PWD);
        Server.ok("client_save", "token", token, "district_name", "青岛市");
        locateIn("39.9042", "116.4074", "北京市");
        Phone phone = new Phone();
        phone.logIn("10720000001", PWD);
        phone.shown(IndexActivity.class);
        // The fix's latitude is kept exactly, within 1e-9 of the value set by locateIn.
        assertEquals(39.9042, HMApplication.getLocationInstance().getLatitude(), 1e-9);
        District city = HMApplication.getCurrentCity();
        assertEquals("北京市", city.getName());
        // The located city is the list's own entry for 北京市, id 2 and charindex B, not a District
        // built only from the fix's name.
        assertEquals(2, city.getId());
        assertEquals("B", city.getCharindex());
        // created and resumed, the screen asked for the location once, so one fix came
        assertEquals(1, ShadowLog.getLogsForTag("TAG").stream().filter(log -> log.msg.startsWith("获取城市列表，")).count());
        // the bar shows the user's own city; the located one goes to the 同城 feed
        assertEquals("青岛市", barCity(phone).getText().toString());
    }

    @Test
    public void noFixKeepsNoCityAndACityOutsideTheListKeepsTheDefault() {
        Server.register("10720000002", PWD);
        Phone phone = new Phone();
        phone.logIn("10720000002", PWD);
        phone.shown(IndexActivity.class);
        // No location properties are set here, so both the location and the current city stay
        // null.
        assertNull(HMApplication.getLocationInstance());
        assertNull(HMApplication.getCurrentCity());

        locateIn("29.65", "91.13", "拉萨市");
        phone = new Phone();
        phone.launch();
        phone.shown(IndexActivity.class);
        District city = HMApplication.getCurrentCity();
        // 拉萨市 is not in the list, so the current city falls back to 济南 with id 0, a name without
        // the 市 that the list's entry has.
        assertEquals("济南", city.getName());
        assertEquals(0, city.getId());
    }

    @Test
    public void aCityChosenByHandIsShownOnReturn() {
        Server.register("10720000003", PWD);
        // the phone is located elsewhere; the fix that comes on return keeps the picked city
        locateIn("39.9042", "116.4074", "北京市");
        Phone phone = new Phone();
        phone.logIn("10720000003", PWD);
        phone.click(barCity(phone));
        CitiesActivity picker = phone.top(CitiesActivity.class);
        // A fresh account has no history, so that section is hidden; the full list is ordered by
        // initial, B, G, J, Q, S.
        assertEquals(View.GONE, ((View) field(picker, "gv_history")).getVisibility());
        assertEquals(Arrays.asList("济南市", "北京市", "上海市"), names((AdapterView<?>) field(picker, "gv_popular")));
        assertEquals(Arrays.asList("北京市", "广州市", "济南市", "青岛市", "上海市"), names((ListView) field(picker, "lv_cities")));

        pick(phone, "lv_cities", "青岛市");
        assertEquals("青岛市", barCity(phone).getText().toString());
        // The pick replaces the city located as 北京市, and 青岛市 carries id 4 in the list.
        assertEquals(4, HMApplication.getCurrentCity().getId());
    }

    @Test
    public void theHistoryPutsTheLatestPickFirstOnceAndBackChangesNothing() {
        Server.register("10720000004", PWD);
        Phone phone = new Phone();
        phone.logIn("10720000004", PWD);
        phone.click(barCity(phone));
        pick(phone, "lv_cities", "青岛市");
        phone.click(barCity(phone));
        pick(phone, "gv_popular", "上海市");
        phone.click(barCity(phone));
        // The history is newest first: 上海市 was picked last, so it leads.
        assertEquals(Arrays.asList("上海市", "青岛市"), names((AdapterView<?>) field(phone.top(CitiesActivity.class), "gv_history")));
        pick(phone, "gv_history", "青岛市");
        assertEquals("青岛市", barCity(phone).getText().toString());

        phone.click(barCity(phone));
        // Picking 青岛市 from the history moves it to the front without a second copy.
        assertEquals(Arrays.asList("青岛市", "上海市"), names((AdapterView<?>) field(phone.top(CitiesActivity.class), "gv_history")));
        // Leaving the picker with back keeps the city chosen before.
        phone.back();
        assertEquals("青岛市", barCity(phone).getText().toString());
        assertEquals("青岛市", HMApplication.getCurrentCity().getName());
    }

    @Test
    public void theSamePickerFillsTheProfileAndTheVerificationForm() {
        Phone phone = new Phone();
        phone.launch();
        phone.signUp("10720000005", PWD);
        // The signup form's district field opens the same picker, and the pick fills that field.
        phone.click(R.id.et_district_name);
        pick(phone, "lv_cities", "北京市");
        assertEquals("北京市", phone.text(R.id.et_district_name));

        phone = new Phone();
        phone.logIn("10720000005", PWD);
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_identity);
        Activity form = phone.top(AuthActivity.class);
        phone.click(R.id.et_district_name);
        pick(phone, "gv_popular", "上海市");
        // After the pick the same AuthActivity instance is on top again, so the picker returns to
        // its caller.
        assertEquals(form, phone.top());
        assertEquals("上海市", phone.text(R.id.et_district_name));
    }
}
