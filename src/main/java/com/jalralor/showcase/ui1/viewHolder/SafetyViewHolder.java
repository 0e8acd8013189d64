package com.jalralor.showcase.ui1.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

/**
 * Empty row for a view type an adapter does not know, so the list still draws.
 */
public class SafetyViewHolder extends RecyclerView.ViewHolder {

    public SafetyViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_safety, parent, false);
    }
}
