/*
 * Stand-in for the AMap route-planning service SDK: a walking path, its steps in order.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class WalkPath extends RoutePath<WalkStep> {

    WalkPath(List<WalkStep> steps) {
        super(steps);
    }

    public static final Creator<WalkPath> CREATOR = new Creator<WalkPath>() {
        @Override
        public WalkPath createFromParcel(Parcel source) {
            return new WalkPath(source.createTypedArrayList(WalkStep.CREATOR));
        }

        @Override
        public WalkPath[] newArray(int size) {
            return new WalkPath[size];
        }
    };
}
