/*
 * Stand-in for the AMap route-planning service SDK: one step of a public-transport path, a walk
 * and/or a bus ride.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a step's walk with its bus line; the parcel holds the walk first, and CREATOR reads both
 * back in that order.
 */
public class BusStep implements Parcelable {

    private final RouteBusWalkItem walk;
    private final RouteBusLineItem busLine;

    BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
        this.walk = walk;
        this.busLine = busLine;
    }

    public RouteBusLineItem getBusLine() {
        return busLine;
    }

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(walk, flags);
        dest.writeParcelable(busLine, flags);
    }

    public static final Creator<BusStep> CREATOR = new Creator<BusStep>() {
        @Override
        public BusStep createFromParcel(Parcel source) {
            RouteBusWalkItem walk = source.readParcelable(RouteBusWalkItem.class.getClassLoader());
            return new BusStep(walk, (RouteBusLineItem) source.readParcelable(RouteBusLineItem.class.getClassLoader()));
        }

        @Override
        public BusStep[] newArray(int size) {
            return new BusStep[size];
        }
    };
}
