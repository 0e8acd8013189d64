/*
 * Builds the My Notes screen in code as a bare vertical RecyclerView. It loads the notes from the
 * database before returning the view, and shows a tapped note's title and full text in a dialog
 * with a single OK button.
 */
package com.jalralor.showcase.ui1.planner.mynote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.parent.BottomNavLinkedFragment;

/**
 * My Notes: every note of this show; a tap shows the whole note.
 */
public class MyNotesFragment extends BottomNavLinkedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        MyNotesAdapter adapter = new MyNotesAdapter(requireActivity());
        adapter.setOnItemClickCallBack(new MyNotesAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(MyNote myNote) {
                // The OK button has a null listener, so it only dismisses the dialog.
                new AlertDialog.Builder(requireActivity()).setTitle(myNote.getTitle())
                        .setMessage(myNote.getDescription()).setPositiveButton(android.R.string.ok, null).show();
            }
        });
        // The notes are read on the calling thread each time the view is created; nothing here
        // reloads them while the view lives.
        adapter.updateData(MyNote.findAllFromDb(requireContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
