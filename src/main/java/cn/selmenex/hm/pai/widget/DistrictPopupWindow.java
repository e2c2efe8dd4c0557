/*
 * Shows a list of District names in a full-width dropdown PopupWindow, together with a separate
 * change-cities header. The constructor only stores the data and the two callbacks. builder()
 * inflates the layout, binds the grid through ViewAdapter, and wires both clicks to pass the popup
 * itself back to the caller. It then returns the configured window for the caller to show and
 * dismiss.
 */
package cn.selmenex.hm.pai.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.District;

import java.util.List;

public class DistrictPopupWindow {

    private Context context;
    private PopupWindow popupWindow;
    /**
     * The list is held by reference and handed to the adapter built in builder(), which reads it
     * directly for count and rows.
     */
    private List<District> mListItems;
    private OnCustomPopupWindowItemClickListener onItemClickListener;
    private OnClickListener onClickListener;

    /**
     * @param context
     * @param mList                城市列表数据
     * @param onItemClickListener  城市点击监听
     * @param onChangeClickListener 切换城市点击监听
     */
    public DistrictPopupWindow(Context context, List<District> mList, OnCustomPopupWindowItemClickListener onItemClickListener, OnClickListener onChangeClickListener) {
        super();
        this.mListItems = mList;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.onClickListener = onChangeClickListener;
    }

    public PopupWindow builder() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_district, null);

        FixedGridView listView = (FixedGridView) contentView.findViewById(R.id.gv_district);
        ViewAdapter adapter = new ViewAdapter(context, mListItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // popupWindow is assigned further down, but a click can only happen after
                // builder() returns, so the field is set by then. The caller receives the popup so
                // it can dismiss it.
                onItemClickListener.onItemClick(popupWindow, parent, view, position, id);
            }
        });

        LinearLayout ll_change_cities = (LinearLayout) contentView.findViewById(R.id.ll_change_cities);
        ll_change_cities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header click likewise hands over the popup and the clicked view, leaving the
                // city-switch action to the caller.
                onClickListener.onClick(popupWindow, v);

            }
        });


        // The popup is as wide as its parent and as tall as its content; the final argument makes
        // it focusable.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable lets outside touches and the back key dismiss the popup on
        // platform versions that only do so when a background is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        return popupWindow;
    }

    /**
     * Caches the cell's TextView in the view tag, so recycled cells skip findViewById.
     */
    static class ViewHolder {
        TextView textView;

        public void setEntity(District entity) {
            textView.setText(entity.getName());
        }

    }

    /**
     * 列表适配器;-_-.
     */
    private class ViewAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<District> mListItems;

        private ViewAdapter(Context context, List<District> list) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // A new cell is inflated only when there is no view to recycle. Its fixed text color
            // is set once here and carries over when the cell is reused.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_location_city, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.tv_city);
                holder.textView.setTextColor(Color.parseColor("#2f2f2f"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setEntity(mListItems.get(position));

            return view;
        }

    }


    /**
     * 列表某项的点击监听.
     *
     */
    public interface OnCustomPopupWindowItemClickListener {

        /**
         * Receives the popup so the handler can dismiss it, plus the standard AdapterView click
         * arguments.
         */
        public void onItemClick(PopupWindow popupWindow, AdapterView<?> l, View v, int position, long id);
    }

    /**
     * 头部点击事件
     */
    public interface OnClickListener {
        public void onClick(PopupWindow popupWindow, View v);
    }

}
