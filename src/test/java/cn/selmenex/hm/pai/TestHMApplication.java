/*
 * Gives Robolectric's TelephonyManager a fixed device id before HMApplication.onCreate runs, so
 * start-up code already sees it.
 */
package cn.selmenex.hm.pai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The app under Robolectric, on a phone that has its identity (sent as device_sn) before the app
 * starts, as a real phone does.
 */
public class TestHMApplication extends HMApplication {

    @Override
    public void onCreate() {
        shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        super.onCreate();
    }
}
