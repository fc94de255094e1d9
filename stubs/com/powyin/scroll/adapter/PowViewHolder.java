/*
 * Stand-in for the powyin scroll adapter library (not served): a RecyclerView adapter that picks,
 * for each data item, the first view holder class whose data type accepts it.
 */
package com.powyin.scroll.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A row for items of type T: its layout, and how an item fills it. */
public abstract class PowViewHolder<T> {

    protected final Activity mActivity;
    public final View mItemView;

    public PowViewHolder(Activity activity, ViewGroup parent) {
        mActivity = activity;
        mItemView = LayoutInflater.from(activity).inflate(getItemViewRes(), parent, false);
    }

    protected abstract int getItemViewRes();

    protected abstract void loadData(AdapterDelegate<? super T> adapter, T data, int position);
}
