/*
 * Shows DocumentDownload items with their title and file info, and sends a tapped row's item to
 * the click callback. updateData copies the items into the adapter's own list. Later changes to
 * the caller's list therefore do not reach the rows until the next updateData.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.DocumentDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per show document (title and file); a tap goes to the callback.
 */
public class v6DocumentDownloadAdapter extends RecyclerView.Adapter<v6DocumentDownloadAdapter.DocumentViewHolder> {
    private final Activity activity;
    private final List<DocumentDownload> documents = new ArrayList<>();
    /**
     * May be null or set at any time. The click handler reads it when the tap happens, so setting
     * it after binding still works.
     */
    private onItemClickCallBack callBack;

    public interface onItemClickCallBack {
        void onItemClick(DocumentDownload documentDownload);
    }

    public v6DocumentDownloadAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickCallBack(onItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateData(List<DocumentDownload> data) {
        // Clearing before addAll replaces the rows instead of appending to them.
        documents.clear();
        documents.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the activity rather than the parent's context. attachToRoot
        // false leaves adding the row to the RecyclerView.
        return new DocumentViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_v6_document, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        DocumentDownload document = documents.get(position);
        holder.title.setText(document.getDocsTitle());
        holder.file.setText(document.getDocsFileInfo());
        // Each bind sets a new listener that captures this position's document, so a recycled row
        // never reports its old document.
        holder.itemView.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onItemClick(document);
            }
        });
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView file;

        DocumentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.document_title_tv);
            file = itemView.findViewById(R.id.document_file_tv);
        }
    }
}
