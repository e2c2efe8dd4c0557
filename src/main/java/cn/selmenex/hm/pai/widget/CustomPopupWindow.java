/*
 * Builds a full-width, wrap-height popup holding a white ListView of strings. The constructor only
 * stores the context, the list and the listener. Each call to builder creates the list view, its
 * adapter and a new PopupWindow, and keeps the latest popup in a field. A row click calls the
 * listener with that popup, the clicked row's view, its position and its id, and the caller
 * decides whether to dismiss.
 */
package cn.selmenex.hm.pai.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A list of texts in a popup, for category and sort choices. Clicks are passed on together with
 * the popup so the caller can dismiss it. The views are built in code.
 */
public class CustomPopupWindow {

    private Context context;
    private PopupWindow popupWindow;
    private List<String> mListItems;
    private OnCustomPopupWindowItemClickListener onItemClickListener;

    /**
     * @param context
     * @param mList               列表数据
     * @param onItemClickListener 列表项点击监听
     */
    public CustomPopupWindow(Context context, List<String> mList, OnCustomPopupWindowItemClickListener onItemClickListener) {
        super();
        // The list is kept by reference, and the adapter reads it on every getCount and getView.
        this.mListItems = mList;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each call creates a new popup.
     */
    public PopupWindow builder() {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new TextViewAdapter(context, mListItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // popupWindow is read at click time, so it already points to the popup created
                // below. id equals position (see getItemId).
                onItemClickListener.onItemClick(popupWindow, parent, view, position, id);
            }
        });

        // The width fills the available width and the height follows the rows. The last argument
        // makes the popup focusable, so it receives key events such as back.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Giving the popup a background lets taps outside it and the back key dismiss it on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // builder does not show the popup; the caller shows the returned popup, for example with
        // showAsDropDown.
        return popupWindow;
    }

    /**
     * 列表适配器
     */
    private class TextViewAdapter extends BaseAdapter {

        private Context context;
        private List<String> mListItems;

        private TextViewAdapter(Context context, List<String> list) {
            this.context = context;
            this.mListItems = list;
        }

        @Override
        public int getCount() {
            // The list passed to the constructor must not be null, because counting rows reads its
            // size.
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is always a row this adapter made earlier, so the cast holds. A new row
            // is styled once, and after that only its text is reset.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                float density = context.getResources().getDisplayMetrics().density;
                // The padding is 15dp on the sides and 12dp above and below, which is 30px and
                // 24px at density 2.0.
                int horizontal = (int) (15 * density + 0.5f);
                int vertical = (int) (12 * density + 0.5f);
                textView = new TextView(context);
                textView.setPadding(horizontal, vertical, horizontal, vertical);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setTextColor(Color.parseColor("#2f2f2f"));
            }
            textView.setText(mListItems.get(position));
            return textView;
        }
    }

    /**
     * 列表某项的点击监听.
     */
    public interface OnCustomPopupWindowItemClickListener {

        /**
         * l is the ListView built in builder, so l.getItemAtPosition(position) returns the clicked
         * string.
         */
        public void onItemClick(PopupWindow popupWindow, AdapterView<?> l, View v, int position, long id);
    }
}
