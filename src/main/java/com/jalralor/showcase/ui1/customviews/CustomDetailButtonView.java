/*
 * Shows a list of CustomButton items in a four-column grid built in code. setButtons swaps in a
 * list and rebinds every row. Each holder the adapter creates gets this view as its Callback, so a
 * button that calls updateUI makes every button rebind.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.CustomGridViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a detail screen's action buttons. A button's action asks for a refresh through the
 * holder's callback, which rebinds every button.
 */
public class CustomDetailButtonView extends LinearLayout implements CustomGridViewHolder.Callback {
    private final RecyclerView recyclerView;
    /**
     * Holds the caller's list itself, not a copy, and getButtons returns that same list, so
     * changes to it show only after notifyDataSetChanged.
     */
    private List<CustomButton> buttons = new ArrayList<>();
    private final RecyclerView.Adapter<CustomGridViewHolder> adapter = new RecyclerView.Adapter<CustomGridViewHolder>() {
        @NonNull
        @Override
        public CustomGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view passes itself as the callback, which is how a holder reaches updateUI.
            return new CustomGridViewHolder(CustomGridViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent), CustomDetailButtonView.this);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomGridViewHolder holder, int position) {
            holder.bind(buttons.get(position));
        }

        @Override
        public int getItemCount() {
            return buttons.size();
        }
    };

    public CustomDetailButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // Four buttons fit in each row, so a fifth button starts the second row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(adapter);
        // The grid matches the parent's width and is only as tall as its rows.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setButtons(List<CustomButton> buttons) {
        this.buttons = buttons;
        notifyDataSetChanged();
    }

    public List<CustomButton> getButtons() {
        return buttons;
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateUI() {
        notifyDataSetChanged();
    }
}
