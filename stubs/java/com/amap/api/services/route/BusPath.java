/*
 * Stand-in for the AMap route-planning service SDK: a public-transport path, its steps in order.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class BusPath extends RoutePath<BusStep> {

    BusPath(List<BusStep> steps) {
        super(steps);
    }

    public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel source) {
            return new BusPath(source.createTypedArrayList(BusStep.CREATOR));
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
