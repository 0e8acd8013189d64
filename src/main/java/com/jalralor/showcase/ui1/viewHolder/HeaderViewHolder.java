/*
 * A holder for section header rows. easyInflater inflates view_header unattached, the constructor
 * finds its text view once, and bind copies the text from a v6Header wrapper.
 * v6SponsorListAdapter, for one, pairs easyInflater with this constructor.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

/**
 * Section header row of the lists (a day, a group name).
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    TextView textView;

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.textView_view_header);
    }

    public void bind(v6Header header) {
        textView.setText(header.text);
    }

    public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        return inflater.inflate(R.layout.view_header, parent, false);
    }

    public static class v6Header {
        String text;

        public v6Header(String text) {
            this.text = text;
        }
    }
}
