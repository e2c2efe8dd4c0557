/*
 * Displays a planned route on an AMap 2D map and shows the device's position as the my-location
 * dot. The intent's "type" extra picks the branch. "bus" expects a RouteListItem and also installs
 * a RouteDetailListFragment for the step list. "driver" and "walk" expect a full route result,
 * draw its first path and hide the pull-down panel. The MapView is forwarded the lifecycle calls.
 * Location updates start when the map calls activate and stop in onPause through deactivate, and
 * mAMapLocationManager and mListener are shared between these methods and onLocationChanged.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.RouteListItem;
import cn.selmenex.hm.pai.fragment.RouteDetailListFragment;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class RouteShowWithMap2Activity extends BaseActivity implements
        RouteSearch.OnRouteSearchListener, LocationSource, AMapLocationListener, View.OnClickListener {

    private static String tag = RouteShowWithMap2Activity.class.getSimpleName();

    private AMap aMap;
    private MapView mapView;

    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Null means no updates are requested; it is created on demand by activate or the locate
     * handler and released by deactivate.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * The map's callback received in activate; cleared in deactivate so fixes that come in
     * afterwards are dropped.
     */
    private OnLocationChangedListener mListener;


    private ImageView btn_back;


    private RouteDetailListFragment routeDetailListFragment;

    private LinearLayout pull_pop_content;
    private LinearLayout list_content;
    private LinearLayout con_names;

    private ImageView push_pop;

    /**
     * 0 while the detail list is shown, 1 while it is hidden; only onPushPopClickHandler changes
     * it.
     */
    int flag = 0;

    private Context context;

    private RouteListItem routeListItem;
    WalkRouteResult walkRouteResult;
    DriveRouteResult driveRouteResult;

    private View line;

    private ImageView btn_locate;

    private HMActionBar mActionBar;

    private void setUpMap() {

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // Makes this activity the map's location source, so enabling my-location below leads the
        // map to call activate.
        aMap.setLocationSource(this);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        aMap.setMyLocationEnabled(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_detail);
        context = this;

        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets onCreate with the saved state before getMap and before any overlay is
        // drawn.
        mapView.onCreate(savedInstanceState);


        aMap = mapView.getMap();

        setUpMap();


        findViews();

        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString("type");
        // The caller must supply "type"; a value other than the three listed leaves the map
        // without a route and the panel visible.
        if (type.equals("bus")) {
            routeListItem = bundle.getParcelable("data");

            // The route is drawn first, then the step list fragment is installed into
            // list_content.
            loadBusPathLine();

            repalceBusFragment();

        } else if (type.equals("driver")) {

            driveRouteResult = bundle.getParcelable("data");
            loadDriverPathLine();

            pull_pop_content.setVisibility(View.GONE);
        } else if (type.equals("walk")) {
            walkRouteResult = bundle.getParcelable("data");
            loadWalkPathLine();

            pull_pop_content.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Enabling my-location again makes the map call activate(), which restarts the updates
        // that onPause stopped.
        aMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // deactivate removes the updates and destroys the manager, so no location work continues
        // while the screen is paused.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    public void repalceBusFragment() {
        Bundle data = new Bundle();
        // The fragment gets the item, its BusPath and the source "bus"; con_names is handed over
        // directly so the fragment can fill the name bar.
        data.putParcelable("routeitem", routeListItem);
        data.putParcelable("data", routeListItem.busPath);
        data.putString("from", "bus");
        routeDetailListFragment = new RouteDetailListFragment();
        routeDetailListFragment.setNameBar(con_names);
        routeDetailListFragment.setArguments(data);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.list_content, routeDetailListFragment);
        ft.commit();
    }


    public void loadBusPathLine() {
        BusRouteOverlay overlay = new BusRouteOverlay(this, aMap, routeListItem.busPath, routeListItem.busRouteResult.getStartPos(), routeListItem.busRouteResult.getTargetPos());
        // removeFromMap clears this overlay's elements before addToMap draws them, and zoomToSpan
        // then moves the camera to fit the route.
        overlay.removeFromMap();
        overlay.addToMap();
        overlay.zoomToSpan();
    }


    public void loadDriverPathLine() {
        // Only the first path is drawn; the list screen opens this activity only when the result
        // has at least one path.
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(this, aMap, driveRouteResult.getPaths().get(0), driveRouteResult.getStartPos(),
                driveRouteResult.getTargetPos());
        overlay.removeFromMap();
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    public void loadWalkPathLine() {
        WalkRouteOverlay overlay = new WalkRouteOverlay(this, aMap, walkRouteResult.getPaths().get(0), walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
        overlay.removeFromMap();
        overlay.addToMap();
        overlay.zoomToSpan();

    }


    private void findViews() {

        setActionBar();

        push_pop = (ImageView) findViewById(R.id.push_pop);
        pull_pop_content = (LinearLayout) findViewById(R.id.pull_pop_content);
        list_content = (LinearLayout) findViewById(R.id.list_content);

        btn_back = (ImageView) findViewById(R.id.btn_back);

        con_names = (LinearLayout) findViewById(R.id.con_names);
        btn_locate = (ImageView) findViewById(R.id.btn_locate);
        // The locate button starts hidden, though setListeners still registers its click handler.
        btn_locate.setVisibility(View.GONE);
        line = findViewById(R.id.line);

        setListeners();
    }


    public void onPushPopClickHandler() {
        if (flag == 0) {
            flag = 1;

            YoYo.with(Techniques.SlideOutUp).duration(700).playOn(findViewById(R.id.list_content));


            list_content.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            flag = 0;
            list_content.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            // The list is made visible before the slide-in animation plays on it.
            YoYo.with(Techniques.SlideInDown).duration(700).playOn(findViewById(R.id.list_content));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_locate:
                onLocateBtnClickHandler();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.push_pop:
                onPushPopClickHandler();
                break;
        }
    }


    public void onLocateBtnClickHandler() {

        // Reuses the manager if activate already created one; updates come from the "lbs" provider
        // at most every 60 000 ms or 10 metres.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(context);
        }
        mAMapLocationManager.requestLocationData(
                "lbs", 60 * 1000, 10, this);
    }


    public void setListeners() {
        push_pop.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_locate.setOnClickListener(this);
    }


    private void setActionBar() {
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }


    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // Only the first activation creates the manager and requests updates; while it exists, a
        // repeat call just replaces the listener.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationData(
                    "lbs", 60 * 1000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        // Updates are removed before the manager is destroyed, and the field is nulled so the next
        // activate builds a new one.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix is forwarded only while a listener is set and only when its error code is 0.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            }
        }
    }

    /**
     * The plain Android Location overload does nothing; the fixes that are shown come through the
     * AMapLocation overload above.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
