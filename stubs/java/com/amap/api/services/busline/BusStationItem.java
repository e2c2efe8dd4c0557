/*
 * Stand-in for the AMap route-planning service SDK: a bus station of a bus line. The stand-in's
 * bus plans know no real stations: a ride starts at a station named 起点站 on the query's start
 * and ends at 终点站 near its end. The members are those the app and map2d's BusRouteOverlay read.
 */
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class BusStationItem implements Parcelable {

    private final String busStationName;
    private final LatLonPoint latLonPoint;

    /** Made by the stand-in's route search only. */
    public BusStationItem(String busStationName, LatLonPoint latLonPoint) {
        this.busStationName = busStationName;
        this.latLonPoint = latLonPoint;
    }

    public String getBusStationName() {
        return busStationName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busStationName);
        dest.writeParcelable(latLonPoint, flags);
    }

    public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
        @Override
        public BusStationItem createFromParcel(Parcel source) {
            return new BusStationItem(source.readString(),
                    (LatLonPoint) source.readParcelable(LatLonPoint.class.getClassLoader()));
        }

        @Override
        public BusStationItem[] newArray(int size) {
            return new BusStationItem[size];
        }
    };
}
