/*
 * A RecyclerView adapter that shows each scanned code as a white text row numbered from 1, such as
 * "1. " followed by the code.
 */
package com.selnevan.zxing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The scanned codes, one row each, in scan order.
 */
public class SnRecycleAdapter extends RecyclerView.Adapter<SnRecycleAdapter.Holder> {

    private final Context context;
    /**
     * The caller's list is kept by reference, so the caller must notify the adapter after changing
     * it.
     */
    private final List<String> codes;

    public SnRecycleAdapter(Context context, List<String> codes) {
        this.context = context;
        this.codes = codes;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(16);
        // Padding is in pixels, while setTextSize(16) is in sp.
        view.setPadding(32, 16, 32, 16);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText((position + 1) + ". " + codes.get(position));
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
