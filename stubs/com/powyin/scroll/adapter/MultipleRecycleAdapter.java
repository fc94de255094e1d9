/*
 * Stand-in for the powyin scroll adapter library (not served): a RecyclerView adapter that picks,
 * for each data item, the first view holder class whose data type accepts it.
 */
package com.powyin.scroll.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives each item the index of the first holder class whose PowViewHolder type argument accepts it
 * as its row type, builds that holder by reflection through its (Activity, ViewGroup) constructor,
 * and fills the row by passing the item to the holder's loadData. Clicks report the holder's
 * current adapter position with mark 0.
 */
public class MultipleRecycleAdapter<T> extends RecyclerView.Adapter<MultipleRecycleAdapter.Holder> implements AdapterDelegate<T> {

    private final Activity activity;
    private final Class<? extends PowViewHolder>[] holders;
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> listener;

    private MultipleRecycleAdapter(Activity activity, Class<? extends PowViewHolder>[] holders) {
        this.activity = activity;
        this.holders = holders;
    }

    @SafeVarargs
    public static <T> MultipleRecycleAdapter<T> getByViewHolder(Activity activity, Class<? extends PowViewHolder<? extends T>>... holders) {
        return new MultipleRecycleAdapter<>(activity, holders);
    }

    /** The data type a holder class takes: the type argument of its PowViewHolder. */
    private static Class<?> dataType(Class<?> holder) {
        Type type = holder.getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
        return argument instanceof Class ? (Class<?>) argument : Object.class;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < holders.length; i++) {
            if (dataType(holders[i]).isInstance(data.get(position))) {
                return i;
            }
        }
        throw new IllegalStateException("no view holder takes " + data.get(position));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            return new Holder(holders[viewType].getConstructor(Activity.class, ViewGroup.class).newInstance(activity, parent));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final Holder holder, int position) {
        final T item = data.get(position);
        holder.pow.loadData(this, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(holder.pow, item, holder.getAdapterPosition(), 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void loadData(List<T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void addData(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return data.size();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final PowViewHolder pow;

        Holder(PowViewHolder pow) {
            super(pow.mItemView);
            this.pow = pow;
        }
    }
}
