/*
 * Restyles AMap's walking-route overlay for a 2D map. Start and end markers load from the
 * icon_line_start and icon_line_end drawables, and the line color is read from the map_line color
 * resource. The constructor hands the route to the superclass and keeps the Context for that color
 * lookup.
 */
package cn.selmenex.hm.pai.overlay;

import android.content.Context;

import cn.selmenex.hm.pai.R;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * 定制步行导航覆盖的样式
 */
public class MyWalkRouteOverlay extends WalkRouteOverlay {

	/**
	 * Used by getWalkColor to reach the app resources.
	 */
	private Context context;

	public MyWalkRouteOverlay(Context context, AMap amap, WalkPath walkPath,
                              LatLonPoint start, LatLonPoint end) {
		super(context, amap, walkPath, start, end);
		this.context = context;
	}

	@Override
	public BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_line_end);
	}

	@Override
	public BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_line_start);
	}

	@Override
	protected int getWalkColor() {
		return context.getResources().getColor(R.color.map_line);
	}
}
