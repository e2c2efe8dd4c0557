/*
 * Shows the current user's authentication progress entries in a FixedListView, loaded from a paged
 * remote JSON interface with the user's token. Each onResume clears the rows and loads the page in
 * currentPageNumber, and nextPage moves the counter forward and appends the next page. The adapter
 * builds a new row view for every position; the first row is drawn as in progress and the last one
 * hides its divider.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Progress;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.widget.FixedListView;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthProgressFixedListFragment extends Fragment {

    private static String tag = AuthProgressFixedListFragment.class.getSimpleName();

    private ImageAdapter mAdapter;
    private FixedListView actualListView;
    private LinkedList<Progress> mListItems;
    private Context context;
    /**
     * Not reset in onResume, so after nextPage a later resume reloads from the page reached, not
     * from 0.
     */
    private int currentPageNumber = 0;  //最初的页数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_progress_list, container, false);

        actualListView = (FixedListView) rootView.findViewById(R.id.list_content);

        mListItems = new LinkedList<Progress>();
        mAdapter = new ImageAdapter(context, mListItems);

        actualListView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before the load keeps each resume from duplicating rows; the adapter is
        // notified once the new rows arrive in onSuccess.
        mListItems.clear();
        loadJsonData();
    }


    public void setListeners() {

    }


    public void nextPage() {
        currentPageNumber++;
        loadJsonData();
    }

    private void loadJsonData() {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.AUTH_LIST_URL_SUFFIX);
        Map<String, String> params = new HashMap<>();
        // Needs a signed-in user: getCurrentUser's result is dereferenced for its token.
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("page", "" + currentPageNumber);

        HttpUtil.loadJsonObject(url, params, "获取认证进度", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The whole infor object is repaired and reparsed before listItems is read; a
                    // missing key throws JSONException, which is caught and printed, leaving the
                    // list unchanged.
                    JSONObject object = response.getJSONObject("infor");
                    String str = object.toString();
                    str = HttpUtil.repairJsonString(str);
                    JSONArray listItems = new JSONObject(str).getJSONArray("listItems");

                    Gson gson = new Gson();
                    Progress[] list = gson.fromJson(listItems.toString(), Progress[].class);
                    // An empty page above 0 steps the counter back, so the next call to nextPage
                    // asks for the same page again.
                    if (list.length == 0 && currentPageNumber > 0) {
                        currentPageNumber--;
                    }
                    // Appended, so a nextPage result follows the rows already shown.
                    mListItems.addAll(Arrays.asList(list));
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static class ImageAdapter extends BaseAdapter {

        private List<Progress> items;
        private LayoutInflater inflater;

        ImageAdapter(Context context, List<Progress> items) {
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
            // convertView is ignored and a new row is inflated on every call, so setEntity can
            // style only the first and last rows without resetting the others.
            View view = inflater.inflate(R.layout.item_progress, parent, false);
            final ViewHolder holder = new ViewHolder(position);
            holder.content = (TextView) view.findViewById(R.id.con_content);
            holder.regdate = (TextView) view.findViewById(R.id.tv_regdate);
            holder.circle_icon = (ImageView) view.findViewById(R.id.img_circle_icon);
            holder.v_bottom_line = view.findViewById(R.id.v_bottom_line);
            holder.position = position;
            holder.count = items.size();
            view.setTag(holder);
            holder.setEntity(items.get(position));
            return view;
        }

    }

    /**
     * Built fresh for each row by getView; position and count must be set before setEntity, which
     * reads both.
     */
    static class ViewHolder {

        ImageView circle_icon;
        TextView content;
        TextView regdate;
        View v_bottom_line;

        int position;//那行
        int count;   //总条数

        private ImageView camera_icon;

        public ViewHolder(int position) {
            this.position = position;
        }

        public void setEntity(Progress progress) {
            // The highlight depends only on position 0, not on the Progress data; every other row
            // gets the unselected icon.
            if (position == 0) {  //第一个固定显示审核中的标志
                circle_icon.setImageResource(R.drawable.icon_indentity_process);
                content.setTextColor(Color.parseColor("#54CDDE"));
            } else {
                circle_icon.setImageResource(R.drawable.icon_identity_unselect);
            }

            if (position == count - 1) {  //最后一个不用显示底部那根线
                v_bottom_line.setVisibility(View.INVISIBLE);
            }

            content.setText(progress.name);
            // regdate is formatted for display by DateUtil.getDateStr.
            regdate.setText(DateUtil.getDateStr(progress.regdate));
        }
    }

}
