package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.ServiceDetailActivity;
import cn.selmenex.hm.pai.db.ServiceOrWorkDB;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.MoneyUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 浏览记录: the services the current user opened from the service lists, latest first, as kept in
 * ServiceOrWorkDB. The grid is built in code; its cells use the service list's row layout.
 */
public class ServiceHistoryListFragment extends Fragment {
    private static String tag = ServiceHistoryListFragment.class.getSimpleName();

    private Context context;
    private GridView gridView;
    private ImageAdapter mAdapter;
    private LinkedList<Blog> mListItems = new LinkedList<Blog>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        int space = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        gridView = new GridView(context);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setPadding(space, space, space, space);
        gridView.setClipToPadding(false);
        gridView.setSelector(android.R.color.transparent);
        mAdapter = new ImageAdapter(context, mListItems);
        gridView.setAdapter(mAdapter);
        setListeners();
        return gridView;
    }

    public void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Blog serviceOrWork = mListItems.get(position);
                // Opening it again moves it to the front of the history, as in the service lists.
                ServiceOrWorkDB db = new ServiceOrWorkDB(context);
                db.addServiceOrWork("" + HMApplication.getCurrentUser().getId(), serviceOrWork);
                Intent intent = new Intent(context, ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                // Only the cached columns are filled; the detail screen loads the rest by id.
                bundle.putSerializable("data", serviceOrWork);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Reloaded on every resume, so a service opened from here shows first on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        mListItems.clear();
        if (HMApplication.getCurrentUser() != null) {
            ServiceOrWorkDB db = new ServiceOrWorkDB(context);
            mListItems.addAll(db.getServiceOrWorks("" + HMApplication.getCurrentUser().getId()));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 清空浏览记录: deletes the current user's records and empties the grid.
     */
    public void clear() {
        if (HMApplication.getCurrentUser() != null) {
            ServiceOrWorkDB db = new ServiceOrWorkDB(context);
            db.deleteAll(HMApplication.getCurrentUser().getId());
        }
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        ImageView service_image;
        TextView name;
        TextView price;

        public void setEntity(Blog service) {
            ImageService.displayImage(service.imgurl, service_image, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
            name.setText(service.name);
            price.setText(MoneyUtil.toString(service.price));
        }
    }

    /**
     * 适配器
     */
    private static class ImageAdapter extends BaseAdapter {
        private List<Blog> items;
        private LayoutInflater inflater;

        ImageAdapter(Context context, List<Blog> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_service, parent, false);
                holder = new ViewHolder();
                holder.service_image = (ImageView) view.findViewById(R.id.img_service_image);
                holder.name = (TextView) view.findViewById(R.id.tv_nickname);
                holder.price = (TextView) view.findViewById(R.id.tv_price);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setEntity(items.get(position));
            return view;
        }
    }
}
