/*
 * Stand-in for the AMap route-planning service SDK: a bus station of a bus line. The stand-in
 * plans no bus lines, so it never makes one; the members are those the app and map2d's
 * BusRouteOverlay read.
 */
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

public class BusStationItem {

    private String busStationName;
    private LatLonPoint latLonPoint;

    public String getBusStationName() {
        return busStationName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
