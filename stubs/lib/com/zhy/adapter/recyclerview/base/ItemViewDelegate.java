/*
 * Stand-in for the base-rvadapter library: one kind of item row, its layout, which items
 * it shows and how it binds them.
 */
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
