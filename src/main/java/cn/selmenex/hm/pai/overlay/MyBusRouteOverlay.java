/*
 * Customizes a walking-route overlay drawn on a 2D AMap map. The start and end markers come from
 * the icon_line_start and icon_line_end drawables, and the route line takes the map_line color.
 * The constructor passes all route data to the superclass and keeps the Context so getWalkColor
 * can resolve that color resource.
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
public class MyBusRouteOverlay extends WalkRouteOverlay {

	/**
	 * Held only for the color lookup in getWalkColor.
	 */
	private Context context;

	public MyBusRouteOverlay(Context context, AMap amap, WalkPath walkPath,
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
