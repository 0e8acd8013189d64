/*
 * Feeds a RecyclerView one row per filter item. updateData swaps in a new list and redraws every
 * row, onCreateViewHolder builds each row around the shared callback, and onBindViewHolder hands
 * each holder the item at its position.
 */
package com.jalralor.showcase.filter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-box rows of the filter items of one option (tab).
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
    /**
     * One callback is passed to every holder, so all row events reach the same listener.
     */
    private final FilterViewHolder.Callback callback;
    private List<FilteringDataBroker.Configurator.FilterOptions.Item> items = new ArrayList<>();

    public FilterAdapter(FilterViewHolder.Callback callback) {
        this.callback = callback;
    }

    /**
     * The list is kept as given, not copied, so the caller's later changes to it show up on the
     * next bind.
     */
    public void updateData(List<FilteringDataBroker.Configurator.FilterOptions.Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(FilterViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent), callback);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
