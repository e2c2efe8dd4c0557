/*
 * Lists alternative bus plans, one row per RouteListItem, and opens a map activity for the plan
 * that is tapped. The host fills the list through refresh, after onCreateView has built the
 * adapter over mListItems. Each row shows the item's sequence and its line names chained with
 * separator icons inside the row's route_group. A tap looks the item up by the adapter id, which
 * equals the position, and starts RouteShowWithMap2Activity with the item under "data" and the
 * type "bus".
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.RouteShowWithMap2Activity;
import cn.selmenex.hm.pai.entity.RouteListItem;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.widget.FixedListView;

import java.util.LinkedList;
import java.util.List;

public class RouteListFragment extends Fragment {
    private static String tag = RouteListFragment.class.getSimpleName();
    private Context context;

    private FixedListView listView;
    private ImageAdapter mAdapter;
    /**
     * The same list object that the adapter reads; refresh changes it in place.
     */
    private LinkedList<RouteListItem> mListItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_route_fixedlist, container, false);
        listView = (FixedListView) rootView.findViewById(R.id.route_list);


        mListItems = new LinkedList<>();

        mAdapter = new ImageAdapter(context, mListItems);
        listView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    public void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so the id picks the tapped item. The string
                // round trip turns the long id into an int index.
                RouteListItem routeListItem = mListItems.get(Integer.parseInt("" + id));
                Bundle bundle = new Bundle();
                bundle.putString("type", "bus");
                bundle.putParcelable("data", routeListItem);
                Intent intent = new Intent(context, RouteShowWithMap2Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Copies items into the list the adapter already holds instead of swapping the reference,
     * which the adapter would not see. Must run after onCreateView, where mListItems and mAdapter
     * are created.
     */
    public void refresh(LinkedList<RouteListItem> items) {
        mListItems.clear();
        mListItems.addAll(items);


        mAdapter.notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView sequence;
        LinearLayout route_group;


        Context context;

        /**
         * Appends views to route_group rather than replacing them, so it relies on getView handing
         * it a freshly inflated, empty group on every call.
         */
        public void setEntity(Context context, RouteListItem routeListItem) {
            Log.d(tag, String.format("set entity,routeListItem:%s", routeListItem));
            sequence.setText(routeListItem.sequence);
            List<String> route_names = routeListItem.route_names;

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.leftMargin = DensityUtil.dip2px(context, 5);
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageViewLayoutParams.leftMargin = DensityUtil.dip2px(context, 3);
            imageViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Same name and icon chain as the detail bar, but with text size 16 and no text color.
            // route_names needs at least one entry, since the last name is read after the loop.
            for (int i = 0; i < route_names.size() - 1; i++) {
                TextView name = new TextView(context);
                name.setLayoutParams(textViewLayoutParams);
                String currentRouteName = route_names.get(i);
                // Cut just after the first "路"; a name without it becomes an empty string.
                currentRouteName = currentRouteName.substring(0, currentRouteName.indexOf("路") + 1);
                name.setText(currentRouteName);
                name.setTextSize(16);
                name.setFocusable(false);
                ImageView image = new ImageView(context);
                image.setImageResource(R.drawable.poit_icon);
                image.setLayoutParams(imageViewLayoutParams);
                image.setFocusable(false);
                route_group.addView(name);
                route_group.addView(image);


            }
            String lastOne = route_names.get(route_names.size() - 1);
            TextView name = new TextView(context);
            name.setLayoutParams(textViewLayoutParams);
            lastOne = lastOne.substring(0, lastOne.indexOf("路") + 1);
            name.setText(lastOne);
            name.setTextSize(16);
            name.setFocusable(false);
            route_group.addView(name);

        }
    }

    private static class ImageAdapter extends BaseAdapter {
        private Context context;
        private List<RouteListItem> items;
        private LayoutInflater inflater;

        ImageAdapter(Context context, List<RouteListItem> items) {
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
            // Returning the position lets the click listener use the id as a list index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row on every call and ignores convertView. Reusing a row would stack
            // a second chain of names onto its route_group.
            View view = inflater.inflate(R.layout.item_route, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.sequence = (TextView) view.findViewById(R.id.sequence);
            holder.route_group = (LinearLayout) view.findViewById(R.id.route_group);
            view.setTag(holder);
            holder.setEntity(context, items.get(position));
            return view;
        }
    }
}
