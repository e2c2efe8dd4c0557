/*
 * Shows a pull-to-refresh list of users fetched page by page from a remote JSON interface, with
 * request parameters taken from the fragment arguments and changed in place as the user pages,
 * reorders or filters. Each load appends the parsed rows to mListItems, the same list the adapter
 * reads, and then notifies the adapter. Each reset path clears that list and sets page to "0"
 * before loading. Pulling down restarts from page "0", pulling up asks for the next page, and
 * tapping a row opens HomePageActivity_ with that user.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.HomePageActivity_;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.rp.ClientListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistPListFragment extends Fragment {

    private static String tag = ArtistPListFragment.class.getSimpleName();

    private PullToRefreshListView mPullToRefreshListView;
    private ImageAdapter mAdapter;
    private ListView actualListView;
    /**
     * Shared with ImageAdapter by reference, so rows added or removed here are what the list shows
     * once notifyDataSetChanged is called.
     */
    private LinkedList<User> mListItems;
    private Context context;
    private ClientListRequestParams requestParams;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_artist_list, container, false);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH enables pulling from either end, which drives onPullDownToRefresh and
        // onPullUpToRefresh in setListeners.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = mPullToRefreshListView.getRefreshableView();

        mListItems = new LinkedList<User>();

        // The fragment must be created with arguments holding a ClientListRequestParams under
        // "requestParams"; every later method dereferences it without a null check.
        requestParams = (ClientListRequestParams) getArguments().getSerializable("requestParams");
        mAdapter = new ImageAdapter(context, mListItems);

        actualListView.setAdapter(mAdapter);
        // The adapter is attached before the first load so the asynchronous result lands in the
        // list already on screen.
        loadJsonData();
        setListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void setListeners() {

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears and notifies before the request so the old rows vanish at once, then
                // restarts from page "0"; without the clear, the reloaded first page would be
                // appended after the old rows.
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Only logs; loading more is driven by the pull-up gesture, not by reaching the
                // last row.
                Log.d("TAG", "onLastItemVisible()");

            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id comes from ImageAdapter.getItemId, which returns the row's index in
                // mListItems; the string round trip turns that long into an int index.
                User artist = mListItems.get(Integer.parseInt("" + id));
                Intent intent = new Intent(context, HomePageActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", artist);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * Clears the rows and reloads with the new order from page "0".
     */
    public void changeOrderBy(String order) { //切换排序类型
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        requestParams.order = order;
        requestParams.page = "0";
        loadJsonData();
    }

    /**
     * Works like changeOrderBy but sets keytype; since loadJsonData picks the endpoint by whether
     * the parameter map carries a keytype value, this call can also switch which list is
     * requested.
     */
    public void changeKeyType(String keytype) {
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        requestParams.keytype = keytype;
        requestParams.page = "0";
        loadJsonData();
    }

    public void nextPage() {
        // page is held as a decimal string, so it is parsed, incremented and written back, e.g.
        // "2" becomes "3"; rows are not cleared, so the next page is appended below the current
        // ones.
        requestParams.page = "" + (Integer.parseInt(requestParams.page) + 1);
        loadJsonData();
    }

    private void loadJsonData() {

        Map<String, String> params = requestParams.toMap();

        String url;
        String message;
        // A keytype value selects the client list interface, otherwise the recommended artist
        // list; message is the label handed to HttpUtil with the request.
        if (params.get("keytype") != null) {
            url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_LIST_URL_SUFFIX);
            message = "获取艺术家列表";
        } else {
            url = HMApplication.getRemoteInterfaceUrl(Constants.RECOMMEND_ARTIST_LIST_URL_SUFFIX);
            message = "获取推荐艺术家列表";
        }

        HttpUtil.loadJsonObject(url, params, message, new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The response must be shaped as infor.listItems; if either key is missing, a
                    // JSONException is caught and printed, and the list is left as it was.
                    JSONArray listItems = response.getJSONObject("infor").getJSONArray("listItems");
                    String str = listItems.toString();

                    // The array text passes through HttpUtil.repairJsonString before Gson maps
                    // each element to a User.
                    str = HttpUtil.repairJsonString(str);

                    Gson gson = new Gson();
                    User[] list = gson.fromJson(str, User[].class);
                    // An empty page above 0 moves the counter back, so the next pull-up asks for
                    // the same page again. For example, if page "3" comes back empty, page becomes
                    // "2" and the next request is "3" again.
                    if ( list.length == 0 && new Integer(requestParams.page)>0 ){
                        requestParams.page = ""  + (new Integer(requestParams.page)-1);
                    }
                    // Appends rather than replaces, which is why every reset path clears
                    // mListItems first.
                    mListItems.addAll(Arrays.asList(list));
                    mAdapter.notifyDataSetChanged();
                    // Ends the pull indicator started by either gesture.
                    mPullToRefreshListView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Reads the fragment's list directly, so its count and rows follow mListItems; getItem returns
     * the position rather than a User, which is why the click handler indexes mListItems itself.
     */
    private static class ImageAdapter extends BaseAdapter {

        private List<User> items;
        private LayoutInflater inflater;
        private Context context;

        ImageAdapter(Context context, List<User> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.context = context;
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
            View view = convertView;
            final ViewHolder holder;
            // A null convertView means a fresh row: inflate it and cache its child views in a
            // holder kept as the view's tag; recycled rows reuse that holder.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_artist, parent, false);
                holder = new ViewHolder(context);

                holder.avatar = (ImageView) view.findViewById(R.id.img_avatar);
                holder.nickname = (TextView) view.findViewById(R.id.tv_nickname);
                holder.con_score = (LinearLayout) view.findViewById(R.id.con_score);
                holder.distance = (TextView) view.findViewById(R.id.tv_distance);
                holder.camera_icon = (ImageView) view.findViewById(R.id.img_camera_icon);
                holder.video_icon = (ImageView) view.findViewById(R.id.img_video_icon);
                holder.movie_icon = (ImageView) view.findViewById(R.id.img_movie_icon);
                holder.v_bottom_line = view.findViewById(R.id.v_bottom_line);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set on every bind because a recycled holder may have belonged to another row;
            // setEntity compares the two to decide the bottom line.
            holder.position = position;
            holder.count = items.size();

            holder.setEntity(items.get(position));

            return view;
        }

    }

    static class ViewHolder {

        ImageView avatar;
        ImageView camera_icon;
        ImageView video_icon;
        ImageView movie_icon;
        TextView nickname;
        LinearLayout con_score;
        TextView distance;
        View v_bottom_line; //底部那根线

        int position;  //那个位置
        int count;     //总个数
        private Context context;

        ViewHolder(Context context) {
            this.context = context;
        }

        public void setEntity(User artist) {
            ImageService.displayImage(artist.getAvatar(), avatar, DisplayImageOptionsConstants.HOME_PAGE_AVATAR);
            setArtistType(artist);
            UserUtil.setStars(context, con_score, artist.getScore());
            nickname.setText(artist.getNickname());
            // Shown with two decimals, for example 1.234 becomes "1.23 km".
            distance.setText(String.format("%.2f km", artist.distance));

            // Only the last row hides its divider, e.g. with 5 rows position 4 hides it; the else
            // branch restores it because a recycled view may have been the last row before.
            if (position == count - 1) {
                v_bottom_line.setVisibility(View.INVISIBLE); //最后这个不显示底部那根线
            } else {
                v_bottom_line.setVisibility(View.VISIBLE);
            }
        }


        public void setArtistType(User artist) {
            // All three icons are hidden first because the view may be recycled; each matching
            // type then shows its icon, so a user can show several at once.
            camera_icon.setVisibility(View.GONE);
            movie_icon.setVisibility(View.GONE);
            video_icon.setVisibility(View.GONE);

            if (UserUtil.isCameraist(artist)) {
                camera_icon.setVisibility(View.VISIBLE);
            }

            if (UserUtil.isMovieist(artist)) {
                movie_icon.setVisibility(View.VISIBLE);
            }

            if (UserUtil.isVideoist(artist)) {
                video_icon.setVisibility(View.VISIBLE);
            }

        }

    }

}
