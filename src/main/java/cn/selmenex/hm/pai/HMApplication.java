/*
 * Application subclass that sets up shared services once per process and exposes them through
 * static accessors. onCreate records the instance first, then configures the image loader, creates
 * the one Volley request queue, starts the initial data load and initializes ShareSDK. Remote URLs
 * are built from the InitInfo held in a static field, which stays null until setInitInfo is
 * called. The current user and city are kept as JSON strings in a shared-preferences file reached
 * through the lazily created SharePreferenceUtil. The latest map location is held on the instance,
 * with static wrappers that go through getInstance.
 */
package cn.selmenex.hm.pai;

import android.app.Application;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;
import cn.selmenex.hm.pai.butil.SystemUitl;
import cn.selmenex.hm.pai.entity.District;
import cn.selmenex.hm.pai.entity.InitInfo;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.CrashHandler;
import cn.selmenex.hm.pai.util.JsonUtil;
import cn.selmenex.hm.pai.util.SharePreferenceUtil;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.amap.api.location.AMapLocation;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class HMApplication extends Application {

    private AMapLocation location;

    public static final String SP_FILE_NAME = "cn.selmenex.hm.pai";
    protected static RequestQueue requestQueue;
    private  static User currentUser;
    private static String currentUserJson;
    private SharePreferenceUtil mSpUtil;
    private static InitInfo initInfo;
    /**
     * Null until onCreate runs; every static helper below that calls getInstance depends on it.
     */
    private static HMApplication baseApplication;
    private static District currentCity;

    public static synchronized HMApplication getInstance(){
        return baseApplication;
    }

    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that code run later in onCreate, including the initial
        // data load, can reach the application through the static helpers.
        baseApplication = this;
        Log.d("onCreate", "onCreateonCreate");

        // Three loader threads at priority 3, one cached bitmap per image in memory whatever its
        // display size, and disk cache files named by the MD5 hash of the image URI.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);
        Log.d("TAG", "ImageLoader初始化完毕");
        requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        Log.d("TAG", "RequestQueue初始化完毕");
        loadInitData();
        Log.d("TAG", "系统初始化数据加载完毕");
        //初始化ShareSDK
        ShareSDK.initSDK(this);
    }

    public void initExHandler(){
        // Replaces the default uncaught-exception handler used by threads that have none of their
        // own; onCreate does not call this.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    public static RequestQueue getRequestQueueInstance() {
        return requestQueue;
    }
    /**
     * The user is stored as a JSON string in shared preferences and parsed once per stored string:
     * every call returns the same object, so what callers set on it lasts until another string is
     * stored (a new login). An empty stored string gives null.
     */
    public static User getCurrentUser(){
        SharePreferenceUtil spUtil = HMApplication.getInstance().getSpUtil();
        String tempUser = spUtil.getUser();
        if(!tempUser.equals(currentUserJson)) {
            currentUserJson = tempUser;
            currentUser = tempUser.equals("") ? null : JsonUtil.getObject(tempUser, User.class);
        }
        return currentUser;
    }

    public static void setCurrentUser(String result) {

        HMApplication.getInstance().getSpUtil().setUser(result);
    }

    public static InitInfo getInitInfo(){
        return initInfo;
    }

    public static void setInitInfo(InitInfo info){
        initInfo=info;
    }

    public void loadInitData(){
        SystemUitl.loadInitData(this, null);
    }

    public static String getRemoteInterfaceUrl(String urlSuffix) {
        String url = null;
        // Without InitInfo the caller gets null after a toast asking to check the network, so
        // callers must test the result for null or empty before using it.
        if(getInitInfo() == null) {
            ToastUtil.simpleToast(HMApplication.getInstance(), "请检查网络");
        } else {
            // Plain concatenation: a base of "A/" and a suffix of "b" give "A/b", so any separator
            // must already be in one of the two parts.
            url = getInitInfo().sys_web_service + urlSuffix;
        }
        return url;
    }
    public static String getRemotePluginsIfUrl(String urlSuffix) {
        String url = null;
        // Same as above but on the plugin base, and without the toast.
        if(getInitInfo() == null) {
            return url;
        } else {
            url = getInitInfo().sys_plugins + urlSuffix;
        }
        return url;
    }

    /**
     * Synchronized so that concurrent first calls build only one SharePreferenceUtil for the file
     * named SP_FILE_NAME.
     */
    public synchronized SharePreferenceUtil getSpUtil() {
        if(mSpUtil == null) {
            mSpUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
        }
        return mSpUtil;
    }
    public static void setCurrentCity(String result) {
        HMApplication.getInstance().getSpUtil().setDistrict(result);
    }

    public static District getCurrentCity() {
        // Unlike the user, the city is not cached here and is parsed from the stored string on
        // every call.
        String result = HMApplication.getInstance().getSpUtil().getDistrict();
        return JsonUtil.getObject(result, District.class);
    }
    public AMapLocation getLocation() {
        return location;
    }

    public void setLocation(AMapLocation location) {
        this.location = location;
    }

    //====================== 静态方法 =====================

    public static AMapLocation getLocationInstance() {
        return HMApplication.getInstance().getLocation();
    }

    public static void setLoactionInstance(AMapLocation location) {
        HMApplication.getInstance().setLocation(location);
    }
}
