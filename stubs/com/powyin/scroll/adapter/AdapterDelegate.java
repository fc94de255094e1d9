/*
 * Stand-in for the powyin scroll adapter library (not served): a RecyclerView adapter that picks,
 * for each data item, the first view holder class whose data type accepts it.
 */
package com.powyin.scroll.adapter;

import java.util.List;

/** The data side of an adapter. */
public interface AdapterDelegate<T> {

    interface OnItemClickListener<T> {
        void onClick(PowViewHolder<T> holder, T data, int position, int mark);
    }

    void loadData(List<T> data);

    void addData(int position, T item);

    void clearData();

    int getDataCount();

    void setOnItemClickListener(OnItemClickListener<T> listener);
}
