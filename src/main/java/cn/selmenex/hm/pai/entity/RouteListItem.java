/*
 * Carries one bus route choice between Android components, both as Serializable and as Parcelable.
 * writeToParcel and CREATOR must handle the same four values in the same order: sequence,
 * route_names, busPath, then busRouteResult.
 */
package cn.selmenex.hm.pai.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RouteListItem implements Serializable, Parcelable {
    public String sequence;
    public BusRouteResult busRouteResult;
    public List<String> route_names;
    public BusPath busPath;

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sequence);
        dest.writeList(this.route_names);
        dest.writeParcelable(busPath, flags);
        dest.writeParcelable(this.busRouteResult, flags);
    }

    /**
     * Android looks up this static CREATOR field to rebuild a RouteListItem from a Parcel and to
     * make arrays of it.
     */
    public static final Creator<RouteListItem> CREATOR = new Creator<RouteListItem>() {
        @Override
        public RouteListItem[] newArray(int size) {
            return new RouteListItem[size];
        }

        @Override
        public RouteListItem createFromParcel(Parcel source) {

            // readList fills an existing list, so route_names gets a new LinkedList first. Each
            // Parcelable is read with its own class's loader so its type can be resolved.
            RouteListItem result = new RouteListItem();
            result.sequence = source.readString();
            result.route_names = new LinkedList<>();
            source.readList(result.route_names, String.class.getClassLoader());
            result.busPath = source.readParcelable(BusPath.class.getClassLoader());
            result.busRouteResult = source.readParcelable(BusRouteResult.class.getClassLoader());
            return result;
        }
    };

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
