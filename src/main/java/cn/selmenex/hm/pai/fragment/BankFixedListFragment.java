/*
 * Lists bank names fetched from a remote JSON interface and lets the user pick one: tapping a row
 * hands its name back to the host activity as a result and closes it. Every onResume clears the
 * rows and requests page "0" with the current user's token. The parsed Bank entries are appended
 * to mListItems, which the adapter reads directly.
 */
package cn.selmenex.hm.pai.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Bank;
import cn.selmenex.hm.pai.util.Constants;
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

public class BankFixedListFragment extends Fragment {

    private static String tag = BankFixedListFragment.class.getSimpleName();

    private Context context;

    private ImageAdapter mAdapter;
    private FixedListView listView;
    private LinkedList<Bank> mListItems;


    private View.OnClickListener onClickListener;  //回调


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The click handler casts this to Activity to set the result and finish.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_bank_fixedlist, container, false);
        listView = (FixedListView) rootView.findViewById(R.id.bank_list);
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
                Intent mIntent = new Intent();
                // getItem returns the Bank itself here, so the cast holds; the name goes back
                // under "bankname" with result code 1, and the host activity is then finished.
                mIntent.putExtra("bankname", ((Bank) parent.getAdapter().getItem(position)).name);
                ((Activity) context).setResult(1, mIntent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so returning to the screen reloads rather than duplicates the
        // list.
        mListItems.clear();

        String url = HMApplication.getRemoteInterfaceUrl(Constants.BANK_LIST_URL_SUFFIX);

        Map<String, String> params = new HashMap<>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        // Only page "0" is ever requested, so the list holds just the first page the interface
        // returns.
        params.put("page", "0");

        HttpUtil.loadJsonObject(url, params, "获取银行列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Expects infor.listItems; a missing key throws JSONException, which is caught
                    // and printed, and the list stays as cleared above.
                    JSONArray listItems = response.getJSONObject("infor").getJSONArray("listItems");
                    String str = listItems.toString();

                    str = HttpUtil.repairJsonString(str);

                    Gson gson = new Gson();
                    // The array text is passed through HttpUtil.repairJsonString before Gson maps
                    // it to Bank entries.
                    Bank[] list = gson.fromJson(str, Bank[].class);
                    mListItems.addAll(Arrays.asList(list));
                    if (null == mAdapter) {
                        mAdapter = new ImageAdapter(context, mListItems);
                        listView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private static class ImageAdapter extends BaseAdapter {

        private List<Bank> items;
        private LayoutInflater inflater;


        ImageAdapter(Context context, List<Bank> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }


        @Override
        public Object getItem(int position) {
            // Returns the Bank at that position, which the click handler relies on when it casts
            // the item.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given, keeping the looked-up text view in a holder stored as
            // the view's tag.
            View view = convertView;
            final ViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_bank, parent, false);
                holder = new ViewHolder();
                holder.tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The text is set on every bind, so a recycled row always shows the current bank's
            // name.
            holder.setEntity(items.get(position));
            return view;
        }

    }

    static class ViewHolder {

        TextView tv_bank_name;

        public void setEntity(Bank bank) {
            tv_bank_name.setText(bank.name);
        }
    }


}
