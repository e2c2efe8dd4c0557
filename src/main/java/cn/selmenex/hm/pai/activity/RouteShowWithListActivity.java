/*
 * Plans routes between the device's current location and the coordinates of a Blog passed in the
 * launching intent, using AMap's RouteSearch. onCreate reads the blog, wires the views, installs a
 * RouteListFragment and starts a bus search. Results arrive asynchronously in the
 * OnRouteSearchListener callbacks. Bus results become numbered RouteListItem rows handed to the
 * fragment, while drive and walk results open RouteShowWithMap2Activity with the whole result. The
 * direction field (0 or 1) decides whether the current location is the origin or the destination,
 * and it is shared by the swap button, onResume and the car and walk buttons.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.RouteListItem;
import cn.selmenex.hm.pai.fragment.RouteListFragment;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.LinkedList;
import java.util.List;

public class RouteShowWithListActivity extends BaseActivity implements
        RouteSearch.OnRouteSearchListener, View.OnClickListener {

    private static String tag = RouteShowWithListActivity.class.getSimpleName();
    private RouteSearch routeSearch;
    /**
     * The three mode values are passed unchanged as the mode argument of the bus, drive and walk
     * queries; nothing in this class assigns them, so every search uses mode 0.
     */
    private int busMode = 0;
    private int driverMode = 0;
    private int walkMode = 0;
    private Context context;
    /**
     * Set once by search() from the current location and the blog; they keep their roles when
     * direction flips, and the swap is done by passing them in reverse order.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;

    private ImageView btn_bus;
    private ImageView btn_car;
    private ImageView btn_walk;
    /**
     * 0 means from the current location to the blog, 1 means from the blog back to the current
     * location; only onDirectionImgClickHandler changes it.
     */
    private int direction = 0;

    private TextView tv_location1;
    private TextView tv_location2;
    private HMActionBar mActionBar;
    private ImageView img_direction;

    private Blog blog;

    /**
     * Codes accepted by searchRouteResult; any other value falls into its default branch and
     * starts no search.
     */
    public static class RouteType {
        public static final int BUS = 1;
        public static final int DRIVER = 2;
        public static final int WALK = 3;
    }

    /**
     * Receives the bus rows through refresh in onBusRouteSearched, so it must be assigned before a
     * bus result can arrive.
     */
    RouteListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_with_list);

        context = this;

        // The launching intent must carry extras with a Serializable Blog under "data"; setEntity,
        // search and research all read blog, so it has to be set before findViews and search run.
        blog = (Blog) getIntent().getExtras().getSerializable("data");

        findViews();

        // The listener is registered before any query is sent, because the asynchronous results
        // are delivered only through it.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        // Runs before search() so the fragment field is already assigned when the bus callback
        // calls refresh on it.
        replaceFragment();

        search();
    }

    public void replaceFragment() {

        Bundle data = new Bundle();
        // The argument bundle is empty; the fragment gets its data later through refresh.
        fragment = new RouteListFragment();
        fragment.setArguments(data);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.list_content, fragment);
        ft.commit();

    }

    public void search() {
        // Uses the position HMApplication holds at this moment; later location changes do not move
        // startPoint.
        AMapLocation location = HMApplication.getLocationInstance();
        startPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
        endPoint = new LatLonPoint(blog.lat, blog.lng);

        Log.d("Location", String.format("startPoint:%s,endPoint:%s", startPoint, endPoint));


        searchRouteResult(startPoint, endPoint, RouteType.BUS);

    }


    @Override
    protected void onResume() {
        super.onResume();

        research();

    }

    /**
     * Builds fresh start and end points from the current location into local variables, so the
     * startPoint and endPoint fields are not updated here; direction 1 swaps the roles, and the
     * search is always by bus.
     */
    public void research() {
        if (direction == 0) {
            AMapLocation location = HMApplication.getLocationInstance();
            LatLonPoint startPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
            LatLonPoint endPoint = new LatLonPoint(blog.lat, blog.lng);

            Log.d("Location", String.format("startPoint:%s,endPoint:%s", startPoint, endPoint));

            searchRouteResult(startPoint, endPoint, RouteType.BUS);
        } else if (direction == 1) {
            AMapLocation location = HMApplication.getLocationInstance();
            LatLonPoint endPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
            LatLonPoint startPoint = new LatLonPoint(blog.lat, blog.lng);

            Log.d("Location", String.format("startPoint:%s,endPoint:%s", startPoint, endPoint));

            searchRouteResult(startPoint, endPoint, RouteType.BUS);
        }
    }

    private void findViews() {

        setActionBar();

        tv_location1 = (TextView) findViewById(R.id.tv_location1);
        tv_location2 = (TextView) findViewById(R.id.tv_location2);
        img_direction = (ImageView) findViewById(R.id.img_direction);
        btn_bus = (ImageView) findViewById(R.id.btn_bus);
        btn_car = (ImageView) findViewById(R.id.btn_car);
        btn_walk = (ImageView) findViewById(R.id.btn_walk);

        setEntity();

        setListeners();

    }

    public void setEntity() {
        // Same labels as the direction 0 branch of onDirectionImgClickHandler, matching the
        // initial direction value.
        tv_location1.setText("我的位置");
        tv_location2.setText(blog.getCompany_address());
    }


    @Override
    public void onClick(View view) {
        // Car and walk search in the direction the screen shows, as the bus search does.
        LatLonPoint from = direction == 0 ? startPoint : endPoint;
        LatLonPoint to = direction == 0 ? endPoint : startPoint;
        switch (view.getId()) {
            case R.id.img_direction:
                onDirectionImgClickHandler();
                break;
            case R.id.btn_car:
                searchRouteResult(from, to, RouteType.DRIVER);
                break;
            case R.id.btn_walk:
                searchRouteResult(from, to, RouteType.WALK);
                break;
            default:
                break;
        }
    }


    public void onDirectionImgClickHandler() {
        // Toggles 0 to 1 and 1 to 0, then relabels the two rows and repeats the bus search in the
        // new order.
        direction = direction == 0 ? 1 : 0;

        if (direction == 0) {
            tv_location1.setText("我的位置");
            tv_location2.setText(blog.getCompany_address());
            // Uses the stored fields from search(), not a fresh location as research() does.
            searchRouteResult(startPoint, endPoint, RouteType.BUS);
        } else if (direction == 1) {
            tv_location1.setText(blog.getCompany_address());
            tv_location2.setText("我的位置");
            searchRouteResult(endPoint, startPoint, RouteType.BUS);
        }


    }


    public void setListeners() {
        img_direction.setOnClickListener(this);
        btn_bus.setOnClickListener(this);
        btn_car.setOnClickListener(this);
        btn_walk.setOnClickListener(this);
    }


    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("查看路线");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }


    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint mStartPoint, LatLonPoint mEndPoint, int routeType) {


        // FromAndTo keeps the points in the order given, so the caller alone decides the
        // direction; each query below is asynchronous and its answer comes back in the matching
        // on...Searched callback.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        switch (routeType) {
            case RouteType.BUS:
                Log.d("TAG", "开始BUS路线查找");
                // The city code is taken from the current location, so bus planning is done in the
                // city the device is in.
                RouteSearch.BusRouteQuery busQuery = new RouteSearch.BusRouteQuery(fromAndTo, busMode,
                        HMApplication.getLocationInstance().getCityCode(), 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
                routeSearch.calculateBusRouteAsyn(busQuery);// 异步路径规划公交模式查询
                break;
            case RouteType.DRIVER:
                Log.d("TAG", "开始DRIVER路线查找");
                RouteSearch.DriveRouteQuery driverQuery = new RouteSearch.DriveRouteQuery(fromAndTo, driverMode, null,
                        null, null);// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                routeSearch.calculateDriveRouteAsyn(driverQuery);// 异步路径规划驾车模式查询
                break;
            case RouteType.WALK:
                Log.d("TAG", "开始WALK路线查找");
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
                routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
                break;
            default:
                break;
        }
    }



    /**
     * Collects the bus line name of each step that has one, in step order; walking-only steps add
     * nothing. For example, steps walk, line A, walk, line B give [A, B], and a path with no bus
     * line gives an empty list.
     */
    public List<String> getPathNameWithList(BusPath busPath) {
        List<String> passBus = new LinkedList<>();
        List<BusStep> busSteps = busPath.getSteps();
        for (BusStep busStep : busSteps) {
            RouteBusLineItem routeBusLineItem = busStep.getBusLine();
            if (routeBusLineItem != null) {
                passBus.add(routeBusLineItem.getBusLineName());
            }
            busStep.getWalk();
        }
        return passBus;

    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
        // a failed search delivers no result
        if (busRouteResult == null || busRouteResult.getPaths() == null) {
            return;
        }
        List<BusPath> busPaths = busRouteResult.getPaths();
        // Row numbers start at 1, in the order the paths came back.
        int index = 1;
        LinkedList<RouteListItem> listItems = new LinkedList<>();
        for (BusPath busPath : busPaths) {
            RouteListItem routeListItem = new RouteListItem();
            // Pads the number to two digits: index 3 gives "03", index 12 gives "12", and index
            // 100 gives "100" with no padding.
            if (("" + index).length() > 1) {
                routeListItem.sequence = "" + index;
            } else {
                routeListItem.sequence = "0" + index;
            }

            index++;
            routeListItem.route_names = getPathNameWithList(busPath);
            routeListItem.busPath = busPath;
            // Each row also keeps the whole result, so the map screen can read the start and
            // target positions from it.
            routeListItem.busRouteResult = busRouteResult;
            listItems.add(routeListItem);
        }
        // An empty paths list still reaches the fragment, as an empty list.
        fragment.refresh(listItems);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        // Only a result with at least one path opens the map; the "driver" type matches a branch
        // in RouteShowWithMap2Activity.onCreate, which draws the first path.
        if (driveRouteResult != null && driveRouteResult.getPaths().size() > 0) {
            Intent intent = new Intent(context, RouteShowWithMap2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "driver");
            bundle.putParcelable("data", driveRouteResult);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
        // Same hand-off as the drive result, under type "walk", which the map screen draws as a
        // walking overlay.
        if (walkRouteResult != null && walkRouteResult.getPaths().size() > 0) {
            Intent intent = new Intent(context, RouteShowWithMap2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "walk");
            bundle.putParcelable("data", walkRouteResult);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
