/*
 * Binds Doc items to DetailDocViewHolder rows and hands each holder the activity with its
 * document.
 */
package com.jalralor.showcase.ui1.detail.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.ui1.viewHolder.DetailDocViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of documents on a detail card; a tap on a row's text downloads the document.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DetailDocViewHolder> {
    private final Activity activity;
    /**
     * Starts empty so getItemCount is zero before updateData. After that it is the caller's list
     * itself, not a copy.
     */
    private List<Doc> docs = new ArrayList<>();

    public DocumentAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public DetailDocViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new DetailDocViewHolder(DetailDocViewHolder.easyInflater(LayoutInflater.from(viewGroup.getContext()), viewGroup));
    }

    @Override
    public void onBindViewHolder(@NonNull DetailDocViewHolder holder, int position) {
        // The holder gets the activity on every bind together with the row's document.
        holder.bind(docs.get(position), activity);
    }

    public void updateData(List<Doc> docs) {
        this.docs = docs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return docs.size();
    }
}
