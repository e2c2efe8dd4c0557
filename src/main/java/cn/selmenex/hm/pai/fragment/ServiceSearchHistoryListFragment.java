/*
 * Lists the current user's stored search history from SearchHistoryDB and, when there is any, adds
 * one final label row after the entries. onResume calls reload, which rebuilds mListItems from the
 * database. clear deletes the user's rows and empties the list. Item clicks go to a listener
 * supplied from outside, which must be set before the view is created.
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
import cn.selmenex.hm.pai.db.SearchHistoryDB;

import java.util.LinkedList;
import java.util.List;

public class ServiceSearchHistoryListFragment extends Fragment {
    private static String tag = ServiceSearchHistoryListFragment.class.getSimpleName();

    private Context context;
    private ListView listView;
    private TextViewAdapter mAdapter;
    /**
     * Public and shared by reference with the adapter, so callers that read it through
     * getmListItems see the label row as the last entry whenever history exists.
     */
    public LinkedList<SearchHistoryDB.SearchHistoryItem> mListItems = new LinkedList<>();
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Must be called before onCreateView. The listener is passed to the ListView only there.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private SearchHistoryDB searchHistoryDB = null;

    public LinkedList<SearchHistoryDB.SearchHistoryItem> getmListItems() {
        return mListItems;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // Opened here, so clear and reload work only after onCreateView has run.
        searchHistoryDB = new SearchHistoryDB(context);
        View rootView = inflater.inflate(R.layout.fragment_roundhistory_fixedlist, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_content);
        mAdapter = new TextViewAdapter(context, mListItems);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        setListeners();
        return rootView;
    }

    public void clear() {
        // Deletes every stored entry for the current user, then empties the shown list, so the
        // label row goes away too.
        searchHistoryDB.deleteAll("" + HMApplication.getCurrentUser().getId());
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void reload() {
        mListItems.clear();
        // Rebuilds the list from scratch with the current user's history, and the label row is
        // added after it.
        List<SearchHistoryDB.SearchHistoryItem> searchHistoryItems = searchHistoryDB.getSearchHitorys("" + HMApplication.getCurrentUser().getId());
        mListItems.addAll(searchHistoryItems);
        SearchHistoryDB.SearchHistoryItem searchHistoryItem = new SearchHistoryDB.SearchHistoryItem();
        searchHistoryItem.content = "清除历史记录";
        // Adds the label row only when at least one history entry exists. An empty history shows
        // no rows at all.
        if (mListItems.size() > 0)
            mListItems.add(searchHistoryItem);
        mAdapter.notifyDataSetChanged();
    }

    public void setListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        TextView textView;
        private Context context;

        public ViewHolder(Context context) {
            this.context = context;
        }

        public void setEntity(SearchHistoryDB.SearchHistoryItem searchHistoryItem) {
            Log.d("TAG", "str" + searchHistoryItem.content + "VS" + "清除历史记录");
            // Only the label row is styled here: anti-aliased text, the text_color_a colour and
            // centred gravity. Other rows keep the layout's defaults.
            if (searchHistoryItem.content.equals("清除历史记录")) {
                // setFlags replaces all of the paint's flags, leaving only ANTI_ALIAS_FLAG set.
                textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                textView.getPaint().setAntiAlias(true);//抗锯齿
                textView.setTextColor(context.getResources().getColor(R.color.text_color_a));
                textView.setGravity(Gravity.CENTER);
            }
            textView.setText(searchHistoryItem.content);
            setListener(searchHistoryItem);
        }

        public void setListener(final SearchHistoryDB.SearchHistoryItem searchHistoryItem) {
        }
    }

    /**
     * 适配器
     */
    private class TextViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private LinkedList<SearchHistoryDB.SearchHistoryItem> mListItems;

        private TextViewAdapter(Context context, LinkedList<SearchHistoryDB.SearchHistoryItem> listItems) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            mListItems = listItems;
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handlers must use the position to find the item.
            return 0;
        }

        @Override
        public View getView(int position, final View convertView, final ViewGroup parent) {
            View view;
            // Inflates a new view on every call and ignores convertView, so the label's styling
            // cannot carry over to other rows.
            view = inflater.inflate(R.layout.popup_item_search_history, parent, false);
            ViewHolder holder = new ViewHolder(context);
            holder.textView = (TextView) view.findViewById(R.id.tv_item_content);
            view.setTag(holder);
            holder.setEntity(mListItems.get(position));
            return view;
        }
    }
}
