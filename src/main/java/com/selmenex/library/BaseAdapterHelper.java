/*
 * Holds one list row's inflated view and caches its child views by id, so an adapter's getView can
 * fill a row with chained setters. get either wraps a new inflation or takes the helper out of a
 * recycled row's tag and updates its position. Each setter finds its view through getView(int) and
 * returns this.
 */
package com.selmenex.library;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.util.ImageService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * View holder of one adapter row: it inflates the row once, keeps the child views it has looked
 * up, and offers setters by view id. It is stored as the row's tag, so a recycled row brings its
 * helper back.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views;
    private final Context context;
    private final View convertView;
    /**
     * This is updated on every reuse, so it names the row currently shown.
     */
    private int position;

    /**
     * The item this row showed last; EnhancedQuickAdapter compares it to tell a changed row.
     */
    Object associatedObject;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        // With attachToRoot false, the parent only supplies layout params, and the list adds the
        // row itself.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this helper again when the row is recycled.
        convertView.setTag(this);
    }

    /**
     * Returns the helper of a recycled row, or inflates a new row when there is none.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        }
        // A recycled row must come from this class. A tag of another type fails the cast, and a
        // missing tag fails on the next line.
        BaseAdapterHelper existingHelper = (BaseAdapterHelper) convertView.getTag();
        existingHelper.position = position;
        return existingHelper;
    }

    /**
     * The row view itself.
     */
    View getView() {
        return convertView;
    }

    /**
     * The child view with this id, looked up once per row.
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A missing id stores null, which get cannot tell apart from an absent key, so the
            // search repeats on every call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        // The view at this id must be a TextView or a subclass of it, such as Button.
        TextView view = (TextView) getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = (TextView) getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * VISIBLE or GONE.
     */
    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = (ImageView) getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Loads the image through ImageService (Universal Image Loader) with the given options.
     */
    public BaseAdapterHelper setImageUrlWithOptions(int viewId, String imageUrl, DisplayImageOptions options) {
        ImageView view = (ImageView) getView(viewId);
        ImageService.displayImage(imageUrl, view, options);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
