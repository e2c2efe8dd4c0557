/*
 * Shows saved search-history entries from SearchHistoryDB in a full-width dropdown PopupWindow.
 * The constructor stores the list and setOnItemClickListener stores the callback. builder()
 * inflates the layout, binds a ListView through TextViewAdapter, and returns the popup. A click
 * hands the popup and the shared list back to the listener. The entry whose text is the
 * clear-history label is drawn centered in a different color.
 */
package cn.selmenex.hm.pai.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.db.SearchHistoryDB;

import java.util.LinkedList;

public class SearchHistoryPopupWindow {

    public static String tag = SearchHistoryPopupWindow.class.getSimpleName();
    private Context context;
    private PopupWindow popupWindow;
    /**
     * The list is public and held by reference. The same instance is passed both to the adapter
     * and to every click callback.
     */
    public LinkedList<SearchHistoryDB.SearchHistoryItem> mListItems;
    SearchHistoryOnItemClickListener searchHistoryOnItemClickListener;

    /**
     * 设置onItemClicklistener监听函数
     *
     * @param searchHistoryOnItemClickListener
     */
    public void setOnItemClickListener(SearchHistoryOnItemClickListener searchHistoryOnItemClickListener) {
        this.searchHistoryOnItemClickListener = searchHistoryOnItemClickListener;
    }

    /**
     * @param context
     * @param mList   搜索历史数据
     */
    public SearchHistoryPopupWindow(Context context, LinkedList<SearchHistoryDB.SearchHistoryItem> mList) {
        super();
        this.mListItems = mList;
        this.context = context;
    }

    public PopupWindow builder() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_search_history, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list_content);

        listView.setAdapter(new TextViewAdapter(context, mListItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so it can be set after builder() but needs
                // to be set before the first click.
                searchHistoryOnItemClickListener.onItemClick(popupWindow, mListItems, parent, view, position, id);
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // ADJUST_PAN and INPUT_METHOD_NEEDED keep the popup usable while the soft keyboard is
        // open, with the window panning instead of resizing.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        return popupWindow;

    }

    /**
     * Unlike the district holder, this holder keeps a Context so it can read the highlight color
     * resource.
     */
    static class ViewHolder {
        private Context context;
        TextView textView;

        public ViewHolder(Context context) {
            this.context = context;
        }

        public void setEntity(SearchHistoryDB.SearchHistoryItem searchHistoryItem) {
            // Logs every bound entry at debug level.
            Log.d("TAG", "str" + searchHistoryItem.content + "VS清除历史记录");
            if (searchHistoryItem.content.equals("清除历史记录")) {
                // setFlags replaces all paint flags with anti-aliasing alone, clearing any other
                // flags, before the color and centering are applied.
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

    /**
     * 列表适配器;-_-.
     */
    private class TextViewAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private LinkedList<SearchHistoryDB.SearchHistoryItem> mListItems;

        private TextViewAdapter(Context context, LinkedList<SearchHistoryDB.SearchHistoryItem> list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.mListItems = list;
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
            return 0;
        }

        /**
         * 每次都新建视图，避免特殊项的样式被复用到其他项上.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.popup_item_search_history, parent, false);
            ViewHolder holder = new ViewHolder(context);
            holder.textView = (TextView) view.findViewById(R.id.tv_item_content);
            view.setTag(holder);
            holder.setEntity(mListItems.get(position));

            return view;
        }

    }


    /**
     * 列表某项的点击监听.
     *
     */
    public interface SearchHistoryOnItemClickListener {

        /**
         * Receives the popup for dismissal and the backing list, so the handler can look up or
         * change the entry at position.
         */
        public void onItemClick(PopupWindow popupWindow, LinkedList<SearchHistoryDB.SearchHistoryItem> lists, AdapterView<?> l, View v, int position, long id);
    }


}
