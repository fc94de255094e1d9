/*
 * Binds the row that clears the search history. It uses the shared search-item layout with a fixed
 * clear caption and an empty detail, and never reads its data item.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsabex.inner_hcmobile.R;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;

/**
 * The last row of the history: clears it.
 */
public class ViewHolderSearchHistoryClean extends PowViewHolder<Object> {

    public ViewHolderSearchHistoryClean(Activity activity, ViewGroup parent) {
        super(activity, parent);
    }

    @Override
    protected int getItemViewRes() {
        // Shares the layout of the other search rows, so the clear row lines up with them.
        return R.layout.hc_map_item_search;
    }

    @Override
    protected void loadData(AdapterDelegate<? super Object> adapter, Object data, int position) {
        ((TextView) mItemView.findViewById(R.id.hc_map_item_title)).setText("清除历史记录");
        ((TextView) mItemView.findViewById(R.id.hc_map_item_detail)).setText("");
    }
}
