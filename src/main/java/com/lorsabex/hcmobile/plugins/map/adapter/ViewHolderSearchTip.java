package com.lorsabex.hcmobile.plugins.map.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.lorsabex.inner_hcmobile.R;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;

/**
 * A search tip row: its name, and its district or kind.
 */
public class ViewHolderSearchTip extends PowViewHolder<Tip> {

    /** The type code of a bus line tip. */
    private static final String BUS_LINE_TYPE = "150700";

    public ViewHolderSearchTip(Activity activity, ViewGroup parent) {
        super(activity, parent);
    }

    /**
     * 1 for a bus line (its type code), 2 for an address (a place without a POI id), else 0 for a
     * POI, a name-only tip included.
     */
    public static int getTipType(Tip tip) {
        if (BUS_LINE_TYPE.equals(tip.getTypeCode())) {
            return 1;
        }
        if (tip.getPoint() != null && TextUtils.isEmpty(tip.getPoiID())) {
            return 2;
        }
        return 0;
    }

    @Override
    protected int getItemViewRes() {
        return R.layout.hc_map_item_search;
    }

    @Override
    protected void loadData(AdapterDelegate<? super Tip> adapter, Tip data, int position) {
        ((TextView) mItemView.findViewById(R.id.hc_map_item_title)).setText(data.getName());
        String[] kinds = {data.getDistrict(), "公交线路", data.getDistrict()};
        ((TextView) mItemView.findViewById(R.id.hc_map_item_detail)).setText(kinds[getTipType(data)]);
    }
}
