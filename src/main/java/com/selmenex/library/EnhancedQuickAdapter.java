/*
 * Turns a list of items into rows of one layout for a list widget. getView gets a
 * BaseAdapterHelper for the row, records the item on it and passes both to the subclass's convert,
 * with a flag saying whether the row's item differs from last time. Every mutator changes the
 * adapter's own copy first and then calls notifyDataSetChanged, so the widget asks again for the
 * count and the rows.
 */
package com.selmenex.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An adapter of one row layout over a list of items: subclasses only bind an item to its row in
 * convert. The adapter keeps its own copy of the items; the add, remove and clear methods change
 * it and redraw the list.
 */
public abstract class EnhancedQuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;

    public EnhancedQuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    /**
     * The items are copied, so later changes to the given list do not reach the adapter.
     */
    public EnhancedQuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id shifts whenever items before it are added or
        // removed; hasStableIds is not overridden, so BaseAdapter reports unstable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
        T item = getItem(position);
        // A helper with no associated object counts as changed. Otherwise equals decides, so a
        // distinct but equal item counts as unchanged and convert may skip work for it.
        boolean itemChanged = helper.associatedObject == null || !helper.associatedObject.equals(item);
        helper.associatedObject = item;
        convert(helper, item, itemChanged);
        return helper.getView();
    }

    /**
     * Binds the item to its row.
     *
     * @param itemChanged false when the row showed this same item last time, so work such as
     *                    loading an image can be skipped
     */
    protected abstract void convert(BaseAdapterHelper helper, T item, boolean itemChanged);

    public void addAll(List<T> elements) {
        data.addAll(elements);
        notifyDataSetChanged();
    }

    /**
     * Adds the items, then sorts all the items with the comparator.
     */
    public void addAll(List<T> elements, Comparator<T> comparator) {
        data.addAll(elements);
        // Collections.sort is stable and sorts old and new items together, so equal items keep
        // their order of arrival.
        Collections.sort(data, comparator);
        notifyDataSetChanged();
    }

    public void remove(T element) {
        // List.remove(Object) drops only the first equal item; when none is equal nothing changes,
        // but the widget is still notified.
        data.remove(element);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
