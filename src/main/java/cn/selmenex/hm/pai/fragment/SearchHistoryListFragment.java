/*
 * Shows the current user's stored search history from RoundSearchHistoryDB as a text list that
 * ends in a clear-history entry. Each onResume calls reload, which refills mListItems with the
 * user's records. It adds the clear entry only when there is at least one record, and the adapter
 * reads that same list object. Item clicks go to the listener the host sets with
 * setOnItemClickListener. clear deletes the user's records and empties the list.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.graphics.Paint;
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
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.db.RoundSearchHistoryDB;
import cn.selmenex.hm.pai.db.SearchHistoryDB;

import java.util.LinkedList;
import java.util.List;

public class SearchHistoryListFragment extends Fragment {
    private static String tag = SearchHistoryListFragment.class.getSimpleName();
    private Context context;
    private ListView listView;
    private TextViewAdapter mAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Held by reference in the adapter; reload and clear change it in place, and the host can read
     * the rows through it or getmListItems.
     */
    public LinkedList<SearchHistoryDB.SearchHistoryItem> mListItems = new LinkedList<>();

    /**
     * Takes effect only if called before onCreateView, which is where the listener is handed to
     * the ListView.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LinkedList<SearchHistoryDB.SearchHistoryItem> getmListItems() {
        return mListItems;
    }

    private RoundSearchHistoryDB roundSearchHistoryDB = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The database helper is created here, so clear and reload need onCreateView to have run
        // first.
        roundSearchHistoryDB = new RoundSearchHistoryDB(context);

        View rootView = inflater.inflate(R.layout.fragment_roundhistory_fixedlist, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_content);
        mAdapter = new TextViewAdapter(context, mListItems);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        setListeners();
        return rootView;
    }

    public void clear() {
        // The user id is turned into a string key. Stored records are deleted first, then the
        // shown list is emptied.
        roundSearchHistoryDB.deleteAll("" + HMApplication.getCurrentUser().getId());
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void reload() {
        mListItems.clear();
        List<SearchHistoryDB.SearchHistoryItem> searchHistoryItems = roundSearchHistoryDB.getSearchHitorys("" + HMApplication.getCurrentUser().getId());
        mListItems.addAll(searchHistoryItems);
        // The clear entry is told apart only by its text, which the ViewHolder compares to style
        // it. With three stored records the list holds four rows; with none it stays empty.
        SearchHistoryDB.SearchHistoryItem searchHistoryItem = new SearchHistoryDB.SearchHistoryItem();
        searchHistoryItem.content = "清除历史记录";
        if (mListItems.size() > 0) {
            mListItems.add(searchHistoryItem);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setListeners() {

    }

    static class ViewHolder {
        TextView textView;


        private Context context;

        public ViewHolder(Context context) {
            this.context = context;
        }

        public void setEntity(SearchHistoryDB.SearchHistoryItem searchHistoryItem) {
            Log.d("TAG", "str" + searchHistoryItem.content + "VS清除历史记录");
            // Centers and colors only the clear entry. getView inflates a fresh row each time, so
            // ordinary rows never inherit this style.
            if (searchHistoryItem.content.equals("清除历史记录")) {
                // setFlags replaces all paint flags with the anti-alias flag alone.
                textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                textView.getPaint().setAntiAlias(true);//抗锯齿
                textView.setTextColor(context.getResources().getColor(R.color.text_color_a));
                textView.setGravity(Gravity.CENTER);

            }
            textView.setText(searchHistoryItem.content);
            setListener(searchHistoryItem);
        }

        public void setListener(SearchHistoryDB.SearchHistoryItem searchHistoryItem) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from the database each time the fragment resumes.
        reload();
    }

    private class TextViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private LinkedList<SearchHistoryDB.SearchHistoryItem> mListItems;


        private TextViewAdapter(Context context, LinkedList<SearchHistoryDB.SearchHistoryItem> mListItems) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.mListItems = mListItems;

        }

        @Override
        public int getCount() {
            return this.mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling has to rely on the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = this.inflater.inflate(R.layout.popup_item_search_history, parent, false);

            SearchHistoryListFragment.ViewHolder holder;
            holder = new SearchHistoryListFragment.ViewHolder(this.context);
            holder.textView = (TextView) view.findViewById(R.id.tv_item_content);
            view.setTag(holder);

            holder.setEntity(mListItems.get(position));
            return view;
        }
    }
}
