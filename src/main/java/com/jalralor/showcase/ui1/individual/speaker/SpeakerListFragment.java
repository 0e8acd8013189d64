/*
 * Lists speakers from the show database as a RecyclerView with letter header rows, and opens a
 * speaker's detail screen on tap. onCreateView builds the list, adapter and search box once.
 * onResume then reloads speakers from the database each time, keeps only bookmarked keys when the
 * argument asks for it, inserts header rows, and hands both the bookmarks and the rows to
 * v6SpeakerAdapter. The search button passes the current speakers field to SearchActivity; that
 * field holds the plain speakers, without headers.
 */
package com.jalralor.showcase.ui1.individual.speaker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.customviews.CustomSearchBoxView;
import com.jalralor.showcase.ui1.search.SearchActivity;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The speaker list (net code 12) in last-name order with a header per initial, searched by name
 * (SearchActivity). Argument IS_MY_PLANNER_ITEM_ONLY keeps only the bookmarked speakers
 * ("My Speakers").
 */
public class SpeakerListFragment extends BottomNavLinkedFragment implements v6SpeakerAdapter.onItemClickCallBack {
    /**
     * Set in onCreateView, which runs before onResume and before any click handler, so those can
     * use it.
     */
    private Activity activity;
    private v6SpeakerAdapter adapter;
    private boolean bookmarkItemOnly;
    /**
     * Replaced on each onResume. The search button reads it at click time, so search sees the
     * latest load rather than the list from when the view was built.
     */
    private List<Speaker> speakers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_list, container, false);
        activity = requireActivity();
        // A missing arguments bundle or a missing flag both give false, so the full list is shown.
        bookmarkItemOnly = getArguments() != null && getArguments().getBoolean("IS_MY_PLANNER_ITEM_ONLY");
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        adapter = new v6SpeakerAdapter(activity);
        adapter.setOnItemClickCallBack(this);
        recyclerView.setAdapter(adapter);

        CustomSearchBoxView customSearchBoxView = view.findViewById(R.id.cv_search_view);
        // Only search is offered here, so the sort and filter buttons are hidden.
        customSearchBoxView.getSortButton().setVisibility(View.GONE);
        customSearchBoxView.getFilterButton().setVisibility(View.GONE);
        customSearchBoxView.getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new SearchActivity.SearchActivityBuilder().setActivity(activity)
                        .setHint("search by name or company").setSearchableSpeakers(speakers).create());
            }
        });
        return view;
    }

    /**
     * Reloaded on each return, so bookmarks made in a detail screen show.
     */
    @Override
    public void onResume() {
        super.onResume();
        speakers = findSpeakers(activity.getApplicationContext());
        List<Speaker> rows = new ArrayList<>();
        // Holds the previous speaker's initial. An initial taken with substring(0, 1) is one
        // character and never equals this starting value, so the first speaker always gets a
        // header.
        String letter = "";
        for (Speaker speaker : speakers) {
            // A header goes in whenever the initial changes, so rows must arrive grouped by
            // initial. For Adams, allen, Baker the rows become A, Adams, allen, B, Baker, because
            // toUpperCase puts allen under A. Each last name needs at least one character for
            // substring(0, 1).
            String currentLetter = speaker.getLastName().substring(0, 1).toUpperCase();
            if (!currentLetter.equals(letter)) {
                Speaker header = new Speaker();
                header.setHeader(true);
                header.setHeaderText(currentLetter);
                rows.add(header);
                letter = currentLetter;
            }
            rows.add(speaker);
        }
        // Bookmarks are reread before the rows are set, so the next bind shows bookmarks changed
        // on other screens.
        adapter.updateBookmarkedHash();
        adapter.updateData(rows);
    }

    private List<Speaker> findSpeakers(Context context) {
        // Read on every load but used only when bookmarkItemOnly is set. Speakers are matched by
        // their _id as a string.
        HashSet<String> bookmarkedHash = Bookmark.Speaker.getAllFromDb(context);
        List<Speaker> speakers = new ArrayList<>();
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).getAllSpeakersQuery(context), null);
            // Any exception while reading ends the loop and is printed, and the speakers read so
            // far are returned. The cursor is closed in every case.
            while (c.moveToNext()) {
                String keyId = c.getString(c.getColumnIndex("_id"));
                if (bookmarkItemOnly && !bookmarkedHash.contains(keyId)) {
                    continue;
                }
                Speaker speaker = new Speaker();
                speaker.setKeyId(keyId);
                speaker.setParentKey(c.getString(c.getColumnIndex("parent_key")));
                speaker.setFirstName(c.getString(c.getColumnIndex("first_name")));
                speaker.setMiddleName(c.getString(c.getColumnIndex("middle_name")));
                speaker.setLastName(c.getString(c.getColumnIndex("last_name")));
                speaker.setCredentials(c.getString(c.getColumnIndex("credentials")));
                speaker.setJobTitle(c.getString(c.getColumnIndex("title")));
                speaker.setCompanyName(c.getString(c.getColumnIndex("company_name")));
                // The photo URL is built from the parent key, not from the speaker's own key.
                speaker.setImageURL(ImageWebservices.getInstance(context).getCrmImage(speaker.getParentKey()));
                speakers.add(speaker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return speakers;
    }

    @Override
    public void onItemClick(Speaker speaker) {
        speaker.openDetailActivity(activity);
    }
}
