/*
 * Tests the route screens reached from a merchant's detail: the bus plan list, the map for bus,
 * car and walk, swapping start and end, and the case with no fix. Every test builds on RoundTest's
 * helpers, with the merchant at 30.01 and the phone at 30.0 on one longitude of its own. The
 * @After hook reuses RoundTest's cleanup so no location survives into the next test.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.entity.RouteListItem;

@RunWith(AppTestRunner.class)
public class RouteTest {

    @After
    public void noFix() {
        // noFix is an instance method, so a fresh RoundTest is made just to clear the same three
        // properties.
        new RoundTest().noFix();
    }

    /** From the start to the routes of a merchant at 30.01, lng, 1.11 km north of the phone. */
    private static Phone routes(String tel, String shop, String lng) {
        // The owner's number is tel plus "1" and the viewer's is tel plus "2", so one prefix
        // yields two distinct accounts.
        RoundTest.shop(Server.register(tel + "1", "secret12"), shop, "1", "30.01", lng);
        Phone phone = RoundTest.nearby(tel + "2", lng);
        phone.clickItem(shop);
        phone.top(RoundDetailActivity.class);
        // btn_locate on the detail opens the route list; the test fails if
        // RouteShowWithListActivity is not on top.
        phone.click(R.id.btn_locate);
        phone.top(RouteShowWithListActivity.class);
        return phone;
    }

    /** The markers on the map of the route screen, by title ("起点", "终点", a bus line). */
    private static Map<String, LatLonPoint> markers(Phone phone) {
        Map<String, LatLonPoint> markers = new HashMap<>();
        // top asserts the map screen is showing. Markers are keyed by title, so two markers with
        // the same title keep only the last.
        for (Marker marker : ((MapView) phone.top(RouteShowWithMap2Activity.class).findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            markers.put(marker.getTitle(), new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude));
        }
        return markers;
    }

    @Test
    public void busPlansCarAndWalkToAMerchantOnTheMap() {
        Phone phone = routes("1090000030", "J33影楼", "103.0");
        // The route list shows the title, the start and end labels, the plan number 01 and its bus
        // line.
        assertEquals(List.of("查看路线", "我的位置", "J33影楼路1号", "01", "1路"), phone.visibleTexts());

        phone.clickItem("01");
        assertEquals("bus", phone.top(RouteShowWithMap2Activity.class).getIntent().getStringExtra("type"));
        assertEquals(List.of("1路", "乘坐1路(起点站--终点站),经过2站，到达终点站", "步行55米"), phone.visibleTexts());
        Map<String, LatLonPoint> markers = markers(phone);
        // The start is the phone's fix, the end is the merchant, and the bus line's marker sits at
        // the start as well.
        assertEquals(new LatLonPoint(30.0, 103.0), markers.get("起点"));
        assertEquals(new LatLonPoint(30.01, 103.0), markers.get("终点"));
        assertEquals(new LatLonPoint(30.0, 103.0), markers.get("1路(起点站--终点站)"));
        // push_pop toggles the step list: the first tap leaves only the line name, and the second
        // brings back all three texts.
        phone.click(R.id.push_pop);
        assertEquals(List.of("1路"), phone.visibleTexts());
        phone.click(R.id.push_pop);
        assertEquals(3, phone.visibleTexts().size());
        phone.back();

        // After going back to the route list, the car and walk buttons open the same map screen,
        // told apart by the type extra.
        phone.click(R.id.btn_car);
        assertEquals("driver", phone.top(RouteShowWithMap2Activity.class).getIntent().getStringExtra("type"));
        assertEquals(new LatLonPoint(30.0, 103.0), markers(phone).get("起点"));
        phone.back();
        phone.click(R.id.btn_walk);
        assertEquals("walk", phone.top(RouteShowWithMap2Activity.class).getIntent().getStringExtra("type"));
        assertEquals(new LatLonPoint(30.0, 103.0), markers(phone).get("起点"));
    }

    @Test
    public void swapPlansFromTheMerchantAndHoldsOnReturn() {
        String owner = Server.register("11925000001", "secret12");
        // A second merchant at the same place, which is removed further down while the nearby list
        // still shows it.
        String gone = RoundTest.shop(owner, "丙号照相馆", "1", "30.01", "104.0");
        Phone phone = routes("1090000031", "J33a影楼", "104.0");
        // img_direction swaps the ends, so the merchant's address comes first and 我的位置 second.
        phone.click(R.id.img_direction);
        assertEquals(List.of("J33a影楼路1号", "我的位置"), phone.visibleTexts().subList(1, 3));
        // Repeated twice to show the swapped start and target survive a trip to the map and back.
        for (int i = 0; i < 2; i++) {
            phone.clickItem("01");
            RouteListItem plan = phone.top(RouteShowWithMap2Activity.class).getIntent().getParcelableExtra("data");
            assertEquals(new LatLonPoint(30.01, 104.0), plan.busRouteResult.getStartPos());
            assertEquals(new LatLonPoint(30.0, 104.0), plan.busRouteResult.getTargetPos());
            phone.back();
        }
        phone.click(R.id.btn_car);
        DriveRouteResult car = phone.top(RouteShowWithMap2Activity.class).getIntent().getParcelableExtra("data");
        assertEquals(new LatLonPoint(30.01, 104.0), car.getStartPos());
        phone.back();
        // A second tap swaps back, and the bus plan starts at the phone again.
        phone.click(R.id.img_direction);
        assertEquals(List.of("我的位置", "J33a影楼路1号"), phone.visibleTexts().subList(1, 3));
        phone.clickItem("01");
        RouteListItem plan = phone.top(RouteShowWithMap2Activity.class).getIntent().getParcelableExtra("data");
        assertEquals(new LatLonPoint(30.0, 104.0), plan.busRouteResult.getStartPos());

        // a merchant removed after the list showed it has no detail, so no route to open
        for (int i = 0; i < 3; i++) {
            // Three backs leave the map, the route list and the detail, back to the nearby list.
            phone.back();
        }
        Server.ok("blog_saveoperate", "token", owner, "keytype", "1", "id", gone);
        phone.clickItem("丙号照相馆");
        // The detail opens from the stale row, but btn_locate leaves RoundDetailActivity on top.
        phone.click(R.id.btn_locate);
        phone.top(RoundDetailActivity.class);
    }

    @Test
    public void withoutAFixTheMerchantsListButTheMapAsksForLocation() {
        // No location property is set here; the @After of the previous test cleared them.
        RoundTest.shop(Server.register("10900000321", "secret12"), "J33b影楼", "1", "30.01", "105.0");
        Server.register("10900000322", "secret12");
        Phone phone = new Phone();
        phone.logIn("10900000322", "secret12");
        phone.click(R.id.rb_round);
        phone.clickItem("J33b影楼");
        phone.click(R.id.btn_locate);
        phone.top(RoundDetailActivity.class);
        // The merchant still lists without a fix, but the route button only shows this toast and
        // stays on the detail.
        assertEquals("使用地图请先开启定位", ShadowToast.getTextOfLatestToast());
    }
}
