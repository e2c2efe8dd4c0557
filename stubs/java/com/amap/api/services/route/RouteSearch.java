/*
 * Stand-in for the AMap route-planning service SDK (a route-planning server). No served package
 * plans routes, so this is a plain stand-in: each query is answered with one path from the
 * query's start straight to its end, distances computed from the points: one step for a drive or
 * a walk. A public-transport path is one ride on the stand-in's bus line, RouteBusLineItem, from a
 * station at the start to one a twentieth of the way short of the end, then, as a real bus path
 * ends, a step with the walk to the end and no bus line; no real bus lines are known. The result
 * is delivered to the listener asynchronously, on the main looper, with code 0. A query without
 * both points is answered with a null result and code 1.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    private static final int CODE_OK = 0;
    private static final int CODE_NO_POINTS = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        answer(query.fromAndTo, new Plan<BusRouteResult>() {
            @Override
            BusRouteResult plan(LatLonPoint from, LatLonPoint to) {
                // the ride stops a twentieth of the way short of the end; a last step walks there
                LatLonPoint stop = new LatLonPoint(to.getLatitude() - (to.getLatitude() - from.getLatitude()) / 20,
                        to.getLongitude() - (to.getLongitude() - from.getLongitude()) / 20);
                // With from at latitude 30 and to at latitude 31, the ride stops at 30.95 and the
                // walk covers the last 0.05 degree; longitude is cut the same way.
                BusPath path = new BusPath(Arrays.asList(new BusStep(null, new RouteBusLineItem(from, stop)),
                        new BusStep(new RouteBusWalkItem(Collections.singletonList(new WalkStep(stop, to))), null)));
                return new BusRouteResult(from, to, singlePath(path));
            }

            @Override
            void deliver(OnRouteSearchListener listener, BusRouteResult result, int code) {
                listener.onBusRouteSearched(result, code);
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        answer(query.fromAndTo, new Plan<DriveRouteResult>() {
            @Override
            DriveRouteResult plan(LatLonPoint from, LatLonPoint to) {
                DrivePath path = new DrivePath(Collections.singletonList(new DriveStep(from, to)));
                return new DriveRouteResult(from, to, singlePath(path));
            }

            @Override
            void deliver(OnRouteSearchListener listener, DriveRouteResult result, int code) {
                listener.onDriveRouteSearched(result, code);
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        answer(query.fromAndTo, new Plan<WalkRouteResult>() {
            @Override
            WalkRouteResult plan(LatLonPoint from, LatLonPoint to) {
                WalkPath path = new WalkPath(Collections.singletonList(new WalkStep(from, to)));
                return new WalkRouteResult(from, to, singlePath(path));
            }

            @Override
            void deliver(OnRouteSearchListener listener, WalkRouteResult result, int code) {
                listener.onWalkRouteSearched(result, code);
            }
        });
    }

    /** Plans a query of one kind and hands its result to the listener's method for that kind. */
    private abstract static class Plan<R> {
        abstract R plan(LatLonPoint from, LatLonPoint to);

        abstract void deliver(OnRouteSearchListener listener, R result, int code);
    }

    private <R> void answer(FromAndTo fromAndTo, final Plan<R> plan) {
        final LatLonPoint from = fromAndTo.from;
        final LatLonPoint to = fromAndTo.to;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (from == null || to == null) {
                    plan.deliver(listener, null, CODE_NO_POINTS);
                    return;
                }
                plan.deliver(listener, plan.plan(from, to), CODE_OK);
            }
        });
    }

    private static <T> List<T> singlePath(T path) {
        List<T> paths = new ArrayList<T>();
        paths.add(path);
        return paths;
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }

    /**
     * Both points are private and read only by RouteSearch in this stub, unlike the SDK's
     * FromAndTo, which offers getFrom and getTo.
     */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /** The mode, city and night-bus flag make no difference to a straight-line plan. */
    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    /** The mode, the points to pass by and the areas and road to avoid make no difference here. */
    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    /** The mode makes no difference here. */
    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }
}
