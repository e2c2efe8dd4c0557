/*
 * Stand-in for the AMap route-planning service SDK: a driving path, its steps in order.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class DrivePath extends RoutePath<DriveStep> {

    DrivePath(List<DriveStep> steps) {
        super(steps);
    }

    public static final Creator<DrivePath> CREATOR = new Creator<DrivePath>() {
        @Override
        public DrivePath createFromParcel(Parcel source) {
            return new DrivePath(source.createTypedArrayList(DriveStep.CREATOR));
        }

        @Override
        public DrivePath[] newArray(int size) {
            return new DrivePath[size];
        }
    };
}
