/*
 * Stand-in for the AMap route-planning service SDK: one walking step, a straight line between two
 * points. Its distance is computed from the two points; there is no road data.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;

public class WalkStep extends StraightStep {

    WalkStep(LatLonPoint from, LatLonPoint to) {
        super(from, to);
    }

    private WalkStep(Parcel source) {
        super(source);
    }

    public String getInstruction() {
        // Built from the straight-line distance, so 87.4 m gives 步行87米.
        return "步行" + Math.round(distance) + "米";
    }

    /** In metres. */
    public float getDistance() {
        return distance;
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
