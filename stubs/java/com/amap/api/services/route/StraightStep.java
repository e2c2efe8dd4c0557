/*
 * Stand-in for the AMap route-planning service SDK: what a driving and a walking step share: a
 * straight line between two points. Its distance is computed from the two points; there is no
 * road data.
 */
package com.amap.api.services.route;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

abstract class StraightStep implements Parcelable {

    private final List<LatLonPoint> polyline;
    final float distance;

    StraightStep(LatLonPoint from, LatLonPoint to) {
        polyline = new ArrayList<LatLonPoint>();
        polyline.add(from);
        polyline.add(to);
        distance = distanceBetween(from, to);
    }

    StraightStep(Parcel source) {
        polyline = source.createTypedArrayList(LatLonPoint.CREATOR);
        distance = source.readFloat();
    }

    static float distanceBetween(LatLonPoint from, LatLonPoint to) {
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), results);
        return results[0];
    }

    /**
     * A fixed value in this stub; the SDK's step gives the action the server returned for it.
     */
    public String getAction() {
        return "直行";
    }

    /**
     * Always empty in this stub; the SDK's step gives the name of the road the step runs on.
     */
    public String getRoad() {
        return "";
    }

    /** The step's points in order: its start and its end. */
    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(polyline);
        dest.writeFloat(distance);
    }
}
