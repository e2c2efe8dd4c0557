/*
 * Stand-in for the AMap route-planning service SDK: the bus ride of a bus route step. The stand-in
 * knows no real bus lines: its one line, 1路, runs straight from a station at the query's start to
 * one near its end, passing one station per started kilometre. The members are those the app and
 * map2d's BusRouteOverlay read.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteBusLineItem implements Parcelable {

    private final String busLineName;
    private final int passStationNum;
    private final BusStationItem departureBusStation;
    private final BusStationItem arrivalBusStation;
    private final List<LatLonPoint> polyline;

    RouteBusLineItem(LatLonPoint from, LatLonPoint to) {
        departureBusStation = new BusStationItem("起点站", from);
        arrivalBusStation = new BusStationItem("终点站", to);
        busLineName = "1路(" + departureBusStation.getBusStationName() + "--" + arrivalBusStation.getBusStationName() + ")";
        // A ride of 2.3 km passes ceil(2.3) = 3 stations; one between two equal points has 0 m and
        // still passes 1.
        passStationNum = Math.max(1, (int) Math.ceil(WalkStep.distanceBetween(from, to) / 1000));
        polyline = new ArrayList<LatLonPoint>();
        polyline.add(from);
        polyline.add(to);
    }

    private RouteBusLineItem(Parcel source) {
        busLineName = source.readString();
        passStationNum = source.readInt();
        departureBusStation = source.readParcelable(BusStationItem.class.getClassLoader());
        arrivalBusStation = source.readParcelable(BusStationItem.class.getClassLoader());
        polyline = source.createTypedArrayList(LatLonPoint.CREATOR);
    }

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

    /** The ride's points in order: its departure and its arrival station. */
    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busLineName);
        dest.writeInt(passStationNum);
        dest.writeParcelable(departureBusStation, flags);
        dest.writeParcelable(arrivalBusStation, flags);
        dest.writeTypedList(polyline);
    }

    public static final Creator<RouteBusLineItem> CREATOR = new Creator<RouteBusLineItem>() {
        @Override
        public RouteBusLineItem createFromParcel(Parcel source) {
            return new RouteBusLineItem(source);
        }

        @Override
        public RouteBusLineItem[] newArray(int size) {
            return new RouteBusLineItem[size];
        }
    };
}
