/*
 * Stand-in for the AMap location SDK (the phone's location: a device). There is no device to ask,
 * so the fix comes from system properties:
 *   hm.location.lat       latitude in degrees (required)
 *   hm.location.lng       longitude in degrees (required)
 *   hm.location.city      city name, e.g. 济南 (optional, "" when absent)
 *   hm.location.citycode  city code, e.g. 0531 (optional, "" when absent)
 * After requestLocationData the fix is delivered once to the listener on the main looper. With
 * lat or lng absent (or not a number) no fix is delivered, as when the phone cannot locate itself.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    public static final String PROPERTY_LAT = "hm.location.lat";
    public static final String PROPERTY_LNG = "hm.location.lng";
    public static final String PROPERTY_CITY = "hm.location.city";
    public static final String PROPERTY_CITY_CODE = "hm.location.citycode";

    private static final String TAG = "LocationManagerProxy";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** Whether GPS may be used as well; the fix here comes from the setting either way. */
    public void setGpsEnable(boolean enable) {
    }

    /**
     * minTime and minDistance are ignored in this stub and the fix is delivered once, unlike the
     * AMap SDK, which keeps delivering fixes at the minTime interval unless minTime is -1.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        final AMapLocation location = readLocation(provider);
        if (location == null || listener == null) {
            return;
        }
        removeUpdates(listener);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                pending.remove(listener);
                listener.onLocationChanged(location);
            }
        };
        pending.put(listener, delivery);
        handler.post(delivery);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable delivery = pending.remove(listener);
        if (delivery != null) {
            handler.removeCallbacks(delivery);
        }
    }

    public void destroy() {
        for (Runnable delivery : pending.values()) {
            handler.removeCallbacks(delivery);
        }
        pending.clear();
    }

    private static AMapLocation readLocation(String provider) {
        String lat = System.getProperty(PROPERTY_LAT);
        String lng = System.getProperty(PROPERTY_LNG);
        if (lat == null || lng == null) {
            return null;
        }
        try {
            return new AMapLocation(provider, Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
                    System.getProperty(PROPERTY_CITY, ""), System.getProperty(PROPERTY_CITY_CODE, ""));
        } catch (NumberFormatException e) {
            Log.w(TAG, "no location: " + PROPERTY_LAT + "/" + PROPERTY_LNG + " is not a number");
            return null;
        }
    }
}
