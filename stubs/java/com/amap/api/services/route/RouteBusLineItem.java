/*
 * Stand-in for the AMap route-planning service SDK: the bus ride of a bus route step. The
 * stand-in plans no bus lines (BusStep.getBusLine() is always null), so it never makes one; the
 * members are those the app and map2d's BusRouteOverlay read.
 */
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteBusLineItem {

    private String busLineName;
    private int passStationNum;
    private BusStationItem departureBusStation;
    private BusStationItem arrivalBusStation;
    private List<LatLonPoint> polyline;

    public String getBusLineName() {
        return busLineName;
    }

    public int getPassStationNum() {
        return passStationNum;
    }

    public BusStationItem getDepartureBusStation() {
        return departureBusStation;
    }

    public BusStationItem getArrivalBusStation() {
        return arrivalBusStation;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
