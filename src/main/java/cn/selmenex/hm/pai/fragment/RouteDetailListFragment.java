/*
 * Shows the step-by-step detail of one bus transit plan. onCreateView reads three arguments: the
 * AMap BusPath under "data", the RouteListItem under "routeitem" and the mode string under "from".
 * It then binds a FixedListView to an adapter over mListItems and calls fillSteps and
 * addViewToNameBar. fillSteps turns each BusStep into a bus row and a walk row, and the adapter
 * draws each row with a type icon and its text. addViewToNameBar writes the plan's line names,
 * separated by icons, into a LinearLayout handed in earlier through setNameBar.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.RouteDetailItem;
import cn.selmenex.hm.pai.entity.RouteListItem;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.widget.FixedListView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkStep;

import java.util.LinkedList;
import java.util.List;

public class RouteDetailListFragment extends Fragment {
    private static String tag = RouteDetailListFragment.class.getSimpleName();
    private Context context;

    private FixedListView listView;
    private ImageAdapter mAdapter;
    /**
     * Backing list held by reference in mAdapter. fillSteps changes it in place and then notifies
     * the adapter, so the field must not be reassigned after the adapter is built.
     */
    private LinkedList<RouteDetailItem> mListItems;

    private BusPath busPath;
    private RouteListItem routeListItem;
    private String from;
    /**
     * Must be set through setNameBar before onCreateView runs, because onCreateView calls
     * addViewToNameBar, which adds views to this bar.
     */
    private LinearLayout nameBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // All three arguments are read without checks; "from" is later compared with equals in
        // fillSteps, so it must be present.
        busPath = getArguments().getParcelable("data");//一个方案
        routeListItem = getArguments().getParcelable("routeitem");
        from = getArguments().getString("from");
        View rootView = inflater.inflate(R.layout.fragment_route_fixedlist, container, false);
        listView = (FixedListView) rootView.findViewById(R.id.route_list);
        // The divider drawable is removed first. The height set on the next line still leaves a
        // one-pixel gap between rows, because setDivider resets the height.
        listView.setDivider(null);
        listView.setDividerHeight(1);
        mListItems = new LinkedList<>();
        // The adapter wraps the same list object, so filling mListItems and notifying is enough to
        // redraw.
        mAdapter = new ImageAdapter(context, mListItems);
        listView.setAdapter(mAdapter);
        fillSteps();
        addViewToNameBar();
        return rootView;
    }

    public void setNameBar(LinearLayout nameBar) {
        this.nameBar = nameBar;
    }

    public void addViewToNameBar() {
        List<String> route_names = routeListItem.route_names;
        // The same two LayoutParams objects are reused for every view added to the bar.
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.leftMargin = DensityUtil.dip2px(context, 5);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewLayoutParams.leftMargin = DensityUtil.dip2px(context, 3);
        imageViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Every name except the last is followed by a separator icon, and the last is added after
        // the loop so the bar ends on a name. For example, three names give name, icon, name,
        // icon, name. The list needs at least one entry, since get(size - 1) runs even when the
        // loop does not.
        for (int i = 0; i < route_names.size() - 1; i++) {
            TextView name = new TextView(context);
            name.setLayoutParams(textViewLayoutParams);
            String currentRouteName = route_names.get(i);
            // Keeps the text up to and including the first "路", so "11路快线" becomes "11路". A name
            // without "路" has indexOf -1 and becomes an empty string.
            currentRouteName = currentRouteName.substring(0, currentRouteName.indexOf("路") + 1);
            name.setText(currentRouteName);
            name.setTextColor(context.getResources().getColor(R.color.text_color_b));
            name.setTextSize(18);
            name.setFocusable(false);
            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.poit_icon);
            image.setLayoutParams(imageViewLayoutParams);
            image.setFocusable(false);
            nameBar.addView(name);
            nameBar.addView(image);
        }
        String lastOne = route_names.get(route_names.size() - 1);
        TextView name = new TextView(context);
        name.setLayoutParams(textViewLayoutParams);
        lastOne = lastOne.substring(0, lastOne.indexOf("路") + 1);
        name.setText(lastOne);
        name.setTextColor(context.getResources().getColor(R.color.text_color_b));
        name.setTextSize(18);
        name.setFocusable(false);
        nameBar.addView(name);
    }

    /**
     * Fills the step list. Only "bus" produces rows; any other value
     * leaves the list empty.
     */
    public void fillSteps() {
        // Cleared first so a repeated call rebuilds the rows instead of appending to them.
        mListItems.clear();
        if (from.equals("bus")) {
            List<BusStep> busSteps = busPath.getSteps();
            for (BusStep step : busSteps) {
                // The three placeholders are filled in order with the line name, the number of
                // stations passed and the arrival station's name.
                String str = "乘坐%s,经过%s站，到达%s";
                RouteBusLineItem busLineItem = step.getBusLine();
                // A step without a bus line, such as the final walk to the destination, adds only
                // its walk row.
                if (busLineItem != null) {
                    String text = String.format(str, busLineItem.getBusLineName(), busLineItem.getPassStationNum(), busLineItem.getArrivalBusStation().getBusStationName());
                    RouteDetailItem routeDetailItem = new RouteDetailItem("bus", text);
                    mListItems.add(routeDetailItem);
                }
                //公交步行
                RouteBusWalkItem walkItem = step.getWalk();
                if (walkItem != null) {
                    List<WalkStep> walkSteps = walkItem.getSteps();
                    StringBuilder sb = new StringBuilder();
                    // Each instruction is appended with a trailing space into one row. An empty
                    // step list still adds a walk row, with empty text.
                    for (WalkStep walk : walkSteps) {
                        String inst = walk.getInstruction();
                        sb.append(inst + " ");
                    }
                    RouteDetailItem routeDetailItem2 = new RouteDetailItem("walk", sb.toString());
                    mListItems.add(routeDetailItem2);
                }
            }
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Keeps the two child views of an inflated row so a recycled row can be rebound without
     * findViewById.
     */
    static class ViewHolder {
        ImageView img_type;
        TextView tv_text;


        Context context;

        public void setEntity(Context context, RouteDetailItem routeDetailItem) {
            Log.d("TAG", "routeDetailItem：" + routeDetailItem.text);

            // Types other than "bus" and "walk" set no icon; the text is set either way.
            if (routeDetailItem.type.equals("bus")) {
                img_type.setImageResource(R.drawable.route_bus_icon);
            } else if (routeDetailItem.type.equals("walk")) {
                img_type.setImageResource(R.drawable.route_walk_icon);
            }
            tv_text.setText(routeDetailItem.text);
        }
    }

    private static class ImageAdapter extends BaseAdapter {
        private Context context;
        private List<RouteDetailItem> items;
        private LayoutInflater inflater;

        ImageAdapter(Context context, List<RouteDetailItem> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Otherwise its holder comes
            // back from the tag stored here on first inflation.
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.item_route_detail, parent, false);

                holder = new ViewHolder();
                holder.img_type = (ImageView) view.findViewById(R.id.img_type);
                holder.tv_text = (TextView) view.findViewById(R.id.tv_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            holder.setEntity(context, items.get(position));
            return view;
        }

    }
}
