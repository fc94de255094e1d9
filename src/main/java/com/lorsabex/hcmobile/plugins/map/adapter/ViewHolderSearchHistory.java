/*
 * Binds one past search text to the shared search-item layout, using the text as the title and a
 * fixed history label as the detail.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsabex.inner_hcmobile.R;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;

/**
 * A row of the search history.
 */
public class ViewHolderSearchHistory extends PowViewHolder<String> {

    public ViewHolderSearchHistory(Activity activity, ViewGroup parent) {
        super(activity, parent);
    }

    @Override
    protected int getItemViewRes() {
        // Uses the same layout as the tip and clear rows, so every row of the list looks alike.
        return R.layout.hc_map_item_search;
    }

    @Override
    protected void loadData(AdapterDelegate<? super String> adapter, String data, int position) {
        ((TextView) mItemView.findViewById(R.id.hc_map_item_title)).setText(data);
        ((TextView) mItemView.findViewById(R.id.hc_map_item_detail)).setText("历史记录");
    }
}
