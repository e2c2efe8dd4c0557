/*
 * Shows a paged, pull-to-refresh list of blacklisted users from the follow/collect list endpoint,
 * and lets each row take its user off the list after a confirmation dialog. The fragment and its
 * ImageAdapter share one LinkedList, so rows appended in loadJsonData and rows dropped by
 * ImageAdapter.remove both change what the ListView shows once notifyDataSetChanged runs.
 * requestParams.page is a decimal string shared by onResume, the pull handlers, nextPage and the
 * response handler. Each page is requested with the current value and then appended to the rows.
 * Each row's ViewHolder keeps the adapter, so a successful removal request can drop that row.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.HomePageActivity_;
import cn.selmenex.hm.pai.entity.CollectionListItem;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.rp.CollectionListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.widget.CommonDialog;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表Fragment页面: 黑名单
 *
 */
public class BlackUserPListFragment extends Fragment {
    private static String tag = BlackUserPListFragment.class.getSimpleName();

    private PullToRefreshListView mPullToRefreshListView;
    private ListView actualListView;
    /**
     * Passed to ImageAdapter as its backing list, so every change here must be followed by
     * notifyDataSetChanged before the ListView sees it.
     */
    private LinkedList<CollectionListItem> mListItems;
    private ImageAdapter mAdapter;
    /**
     * Read from the fragment arguments. Its page field is changed in place by every reload and
     * page step, and its toMap result is sent with each request.
     */
    private CollectionListRequestParams requestParams;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the HTTP listener, which outlives this method and runs when a response arrives.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_black_list, container, false);

        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull-down, which reloads from page 0, and pull-up, which asks for the next
        // page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = mPullToRefreshListView.getRefreshableView();

        mListItems = new LinkedList<>();

        // The arguments must hold a CollectionListRequestParams under "requestParams". Nothing is
        // loaded here, because onResume, which follows onCreateView, does the first load.
        requestParams = (CollectionListRequestParams) getArguments().getSerializable("requestParams");
        Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

        mAdapter = new ImageAdapter(getActivity(), mListItems);
        actualListView.setAdapter(mAdapter);

        setListeners();

        return rootView;
    }

    /**
     * Every resume clears the rows and reloads from the first page, as a pull-down does.
     */
    @Override
    public void onResume() {
        super.onResume();
        mListItems.clear();
        // Notifying before the request clears the old rows from the screen while the new page
        // loads.
        mAdapter.notifyDataSetChanged();
        requestParams.page = "0";
        loadJsonData();
    }

    public void setListeners() {
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same reset as onResume: clear, notify, go back to page 0, then load.
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Appends the next page below the current rows instead of replacing them.
                nextPage();
            }

        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Log.d("TAG", "onLastItemVisible()");
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 现在不监听列表项的点击事件
            }
        });
    }

    public void nextPage() {
        // The page string is parsed, incremented and turned back into a string. For example "2"
        // becomes "3". A non-numeric page throws NumberFormatException.
        requestParams.page = "" + (Integer.parseInt(requestParams.page) + 1);
        loadJsonData();
    }

    private void loadJsonData() {
        // Built after the caller has updated page, so the request carries the page just set.
        Map<String, String> params = requestParams.toMap();

        String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_LIST_URL_SUFFIX);
        HttpUtil.loadJsonObject(url, params, "获取黑名单", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The body must hold an "infor" object. If it or "listItems" is missing, the
                    // JSONException is caught and printed, and no rows are added.
                    String str = response.getJSONObject("infor").toString();
                    // The text goes through HttpUtil.repairJsonString and is parsed again before
                    // listItems is read.
                    str = HttpUtil.repairJsonString(str);

                    JSONObject object = new JSONObject(str);
                    JSONArray jsonArray = object.getJSONArray("listItems");
                    Gson gson = new Gson();
                    // Gson maps each element of listItems to one CollectionListItem. An empty
                    // array gives a zero-length result.
                    CollectionListItem[] list = gson.fromJson(jsonArray.toString(), CollectionListItem[].class);
                    // An empty page past 0 steps the counter back so the next pull-up asks for the
                    // same page again. For example, page "4" returning nothing becomes "3", and
                    // the next pull-up requests "4" again. Page 0 is never stepped back.
                    if (list.length == 0 && new Integer(requestParams.page) > 0) {
                        requestParams.page = "" + (new Integer(requestParams.page) - 1);
                    }
                    // Rows are appended, so pages accumulate until onResume or a pull-down clears
                    // them.
                    mListItems.addAll(Arrays.asList(list));
                    mAdapter.notifyDataSetChanged();
                    // Ends the pull indicator started by either pull direction.
                    mPullToRefreshListView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds all of the Views so that they don't need to be created repeatedly.
     *
     */
    static class ViewHolder {
        /**
         * Used to build the confirmation dialog, to start HomePageActivity_, and by the removal
         * request's listener.
         */
        Context context;
        /**
         * Back-reference so a successful removal can drop this item from the shared list and
         * refresh the view.
         */
        ImageAdapter adapter;

        public ViewHolder(Context context, ImageAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        ImageView img_avatar;

        TextView tv_nickname;
        TextView tv_seftsign;

        ImageView img_camera_icon;
        ImageView img_video_icon;
        ImageView img_movie_icon;
        ImageView btn_remove;

        /**
         * Called on every getView, so each field is set again for the item now at this position.
         */
        public void setEntity(final CollectionListItem item) {
            ImageService.displayImage(item.avatar, img_avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS);
            // Hidden first because a recycled row may still show another user's roles.
            img_camera_icon.setVisibility(View.GONE);
            img_video_icon.setVisibility(View.GONE);
            img_movie_icon.setVisibility(View.GONE);
            if (item.artist_type != null) {
                // artist_type is a comma-separated list, and each token is compared exactly with
                // the User constants. A value made of User.CAMERAMAN and User.MOVIEMAN joined by a
                // comma shows the camera and movie icons. A space around a token stops it from
                // matching.
                String[] types = item.artist_type.split(",");
                List<String> typesList = Arrays.asList(types);
                if (typesList.contains(User.CAMERAMAN)) {
                    img_camera_icon.setVisibility(View.VISIBLE);
                }
                if (typesList.contains(User.VIDEOMAN)) {
                    img_video_icon.setVisibility(View.VISIBLE);
                }
                if (typesList.contains(User.MOVIEMAN)) {
                    img_movie_icon.setVisibility(View.VISIBLE);
                }
            }

            tv_nickname.setText(item.nickname);
            tv_seftsign.setText(item.selfsign);

            // The listeners are set again on every bind, because the holder is reused for other
            // items and each new listener captures the current item.
            setListeners(item);
        }

        public void setListeners(final CollectionListItem item) {
            btn_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRemoveBtnClickHandler(item);
                }
            });
            img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user's home page, passing the entity from getUserEntity under
                    // "data".
                    Intent intent = new Intent(ViewHolder.this.context, HomePageActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", item.getUserEntity());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * The negative button only dismisses the dialog. The positive button sends the removal
         * request.
         */
        public void onRemoveBtnClickHandler(final CollectionListItem item) {
            CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
            customBuilder.setMessage("确定要把此用户移出黑名单？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removeFromBlackList(item);
                }
            });

            CommonDialog dialog = customBuilder.create();
            dialog.show();
        }

        public void removeFromBlackList(final CollectionListItem item) {
            String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);

            Map<String, String> params = new HashMap<>();
            // A current user with a token is required. The item's client_id tells the operation
            // endpoint which user to act on.
            params.put("token", HMApplication.getCurrentUser().getToken());
            params.put("keytype", "4");
            params.put("keyid", item.client_id);
            params.put("oper", "2");

            HttpUtil.loadJsonObject(url, params, "移出黑名单", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // The row is removed locally only after the server call succeeds. List.remove
                    // drops the first element equal to item.
                    adapter.remove(item);
                }
            });
        }
    }

    /**
     * Adapter over the fragment's shared list. It inflates item_blacklist rows and binds them
     * through ViewHolder.
     */
    private static class ImageAdapter extends BaseAdapter {
        private Context context;
        private List<CollectionListItem> items;
        private LayoutInflater inflater;

        ImageAdapter(Context context, List<CollectionListItem> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated, and its views are looked up once and stored in a holder kept
            // as the view's tag. A recycled row reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_blacklist, parent, false);
                holder = new ViewHolder(context, this);
                // The avatar ImageView is the view with id icon_trade_type in item_blacklist.
                holder.img_avatar = (ImageView) convertView.findViewById(R.id.icon_trade_type);

                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_seftsign = (TextView) convertView.findViewById(R.id.tv_seftsign);

                holder.img_camera_icon = (ImageView) convertView.findViewById(R.id.img_camera_icon);
                holder.img_video_icon = (ImageView) convertView.findViewById(R.id.img_video_icon);
                holder.img_movie_icon = (ImageView) convertView.findViewById(R.id.img_movie_icon);

                holder.btn_remove = (ImageView) convertView.findViewById(R.id.btn_remove);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The view is bound on every call, both for new rows and for recycled ones.
            holder.setEntity(items.get(position));

            return convertView;
        }

        public void remove(CollectionListItem item) {
            // items is the fragment's mListItems, so the row also leaves the fragment's list and
            // does not come back until the next reload.
            items.remove(item);
            ImageAdapter.this.notifyDataSetChanged();
        }
    }
}
