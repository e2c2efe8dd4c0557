/*
 * Stand-in for the AMap route-planning service SDK: what the answers to a public-transport, driving
 * and walking route query share: its start, its end and the paths found.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

abstract class RouteResult<P extends Parcelable> implements Parcelable {

    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;
    private final List<P> paths;

    RouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<P> paths) {
        this.startPos = startPos;
        this.targetPos = targetPos;
        this.paths = paths;
    }

    RouteResult(Parcel source, Creator<P> pathCreator) {
        startPos = source.readParcelable(LatLonPoint.class.getClassLoader());
        targetPos = source.readParcelable(LatLonPoint.class.getClassLoader());
        paths = source.createTypedArrayList(pathCreator);
    }

    public List<P> getPaths() {
        return paths;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(startPos, flags);
        dest.writeParcelable(targetPos, flags);
        dest.writeTypedList(paths);
    }
}
