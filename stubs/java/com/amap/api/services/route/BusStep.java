/*
 * Stand-in for the AMap route-planning service SDK: one step of a public-transport path, a walk
 * and/or a bus ride. The stand-in plans no bus lines, so getBusLine() is always null.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

public class BusStep implements Parcelable {

    private final RouteBusWalkItem walk;

    BusStep(RouteBusWalkItem walk) {
        this.walk = walk;
    }

    public RouteBusLineItem getBusLine() {
        return null;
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
    }

    public static final Creator<BusStep> CREATOR = new Creator<BusStep>() {
        @Override
        public BusStep createFromParcel(Parcel source) {
            return new BusStep((RouteBusWalkItem) source.readParcelable(RouteBusWalkItem.class.getClassLoader()));
        }

        @Override
        public BusStep[] newArray(int size) {
            return new BusStep[size];
        }
    };
}
