/*
 * Stand-in for the AMap route-planning service SDK: one driving step, a straight line between two
 * points. Its distance is computed from the two points; there is no road data.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DriveStep implements Parcelable {

    private final List<LatLonPoint> polyline;
    private final float distance;

    DriveStep(LatLonPoint from, LatLonPoint to) {
        polyline = new ArrayList<LatLonPoint>();
        polyline.add(from);
        polyline.add(to);
        distance = WalkStep.distanceBetween(from, to);
    }

    private DriveStep(Parcel source) {
        polyline = source.createTypedArrayList(LatLonPoint.CREATOR);
        distance = source.readFloat();
    }

    public String getInstruction() {
        return "驾车行驶" + Math.round(distance) + "米";
    }

    public String getAction() {
        return "直行";
    }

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

    public static final Creator<DriveStep> CREATOR = new Creator<DriveStep>() {
        @Override
        public DriveStep createFromParcel(Parcel source) {
            return new DriveStep(source);
        }

        @Override
        public DriveStep[] newArray(int size) {
            return new DriveStep[size];
        }
    };
}
