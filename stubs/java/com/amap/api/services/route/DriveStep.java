/*
 * Stand-in for the AMap route-planning service SDK: one driving step, a straight line between two
 * points. Its distance is computed from the two points; there is no road data.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;

public class DriveStep extends StraightStep {

    DriveStep(LatLonPoint from, LatLonPoint to) {
        super(from, to);
    }

    private DriveStep(Parcel source) {
        super(source);
    }

    /**
     * Built here from the straight-line distance, so 1234.6 m gives 驾车行驶1235米; the SDK's driving
     * step carries the instruction text sent by the server.
     */
    public String getInstruction() {
        return "驾车行驶" + Math.round(distance) + "米";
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
