/*
 * Stand-in for the AMap location SDK (the phone's location fix): receives the fixes that
 * LocationManagerProxy.requestLocationData delivers.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
