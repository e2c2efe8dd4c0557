/*
 * Stand-in for the AMap route-planning service SDK: one walking step, a straight line between two
 * points. Its distance is computed from the two points; there is no road data.
 */
package com.amap.api.services.route;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class WalkStep implements Parcelable {

    private final List<LatLonPoint> polyline;
    private final float distance;

    WalkStep(LatLonPoint from, LatLonPoint to) {
        polyline = new ArrayList<LatLonPoint>();
        polyline.add(from);
        polyline.add(to);
        distance = distanceBetween(from, to);
    }

    private WalkStep(Parcel source) {
        polyline = source.createTypedArrayList(LatLonPoint.CREATOR);
        distance = source.readFloat();
    }

    static float distanceBetween(LatLonPoint from, LatLonPoint to) {
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), results);
        return results[0];
    }

    public String getInstruction() {
        return "步行" + Math.round(distance) + "米";
    }

    public String getAction() {
        return "直行";
    }

    public String getRoad() {
        return "";
    }

    /** In metres. */
    public float getDistance() {
        return distance;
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

    public static final Creator<WalkStep> CREATOR = new Creator<WalkStep>() {
        @Override
        public WalkStep createFromParcel(Parcel source) {
            return new WalkStep(source);
        }

        @Override
        public WalkStep[] newArray(int size) {
            return new WalkStep[size];
        }
    };
}
