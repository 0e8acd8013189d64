/*
 * Binds a list of MyNote values to rows inflated from view_my_note, each showing the note's title
 * above its text. updateData replaces the whole list and redraws every row. A tap on a row hands
 * that row's note to the callback set through setOnItemClickCallBack, and does nothing while no
 * callback is set.
 */
package com.jalralor.showcase.ui1.planner.mynote;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of notes: what the note is on, and the note; a tap goes to the callback.
 */
public class MyNotesAdapter extends RecyclerView.Adapter<MyNotesAdapter.NoteViewHolder> {

    private final Activity activity;
    /**
     * Starts empty, so getItemCount is 0 before updateData. The list passed in is kept as the same
     * object, so later changes to it appear only after another notify.
     */
    private List<MyNote> myNotes = new ArrayList<>();
    private onItemClickCallBack callBack;

    public MyNotesAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickCallBack(onItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Must not be null, because getItemCount calls size on it.
     */
    public void updateData(List<MyNote> myNotes) {
        this.myNotes = myNotes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoteViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_my_note, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        // The listener is replaced on every bind, so a recycled row always reports the note it
        // currently shows.
        final MyNote note = myNotes.get(position);
        holder.title.setText(note.getTitle());
        holder.description.setText(note.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time, so one set after the rows were bound still
                // receives taps.
                if (callBack != null) {
                    callBack.onItemClick(note);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return myNotes.size();
    }

    /**
     * Looks up the two text views once for each inflated row.
     */
    static class NoteViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        NoteViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.my_note_title_tv);
            description = itemView.findViewById(R.id.my_note_description_tv);
        }
    }

    public interface onItemClickCallBack {
        void onItemClick(MyNote myNote);
    }
}
