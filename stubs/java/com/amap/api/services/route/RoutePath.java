/*
 * Stand-in for the AMap route-planning service SDK: what a public-transport, driving and walking
 * path and the walk of a public-transport step share: their steps in order.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

abstract class RoutePath<S extends Parcelable> implements Parcelable {

    private final List<S> steps;

    RoutePath(List<S> steps) {
        this.steps = steps;
    }

    public List<S> getSteps() {
        return steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(steps);
    }
}
