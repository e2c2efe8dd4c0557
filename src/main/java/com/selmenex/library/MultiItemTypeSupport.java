/*
 * Maps each adapter item to a view type, and each type to a layout id.
 */
package com.selmenex.library;

/**
 * 用于多类型的adapter实现
 */
public interface MultiItemTypeSupport<T> {

    int getItemViewType(int position, T item);

    int getViewTypeCount();

    int getLayoutId(int itemType, T item);

}
