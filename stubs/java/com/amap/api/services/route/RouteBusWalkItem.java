/*
 * Stand-in for the AMap route-planning service SDK: the walk of a public-transport step, its walking steps in order.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class RouteBusWalkItem extends RoutePath<WalkStep> {

    RouteBusWalkItem(List<WalkStep> steps) {
        super(steps);
    }

    public static final Creator<RouteBusWalkItem> CREATOR = new Creator<RouteBusWalkItem>() {
        @Override
        public RouteBusWalkItem createFromParcel(Parcel source) {
            return new RouteBusWalkItem(source.createTypedArrayList(WalkStep.CREATOR));
        }

        @Override
        public RouteBusWalkItem[] newArray(int size) {
            return new RouteBusWalkItem[size];
        }
    };
}
