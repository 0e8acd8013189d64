/*
 * Extends the shared individual detail screen with the sessions the current speaker presents.
 * onCreateView lets the base class build the view, then queries the speaker's session keys and
 * loads each full session. The sessions heading and list are set up only when at least one session
 * was found. A session tap opens that session's detail screen.
 */
package com.jalralor.showcase.ui1.individual.speaker.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.individual.IndividualDetailFragment;
import com.jalralor.showcase.ui1.session.SessionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A speaker's detail: the person's card plus the sessions the speaker presents; a session tap opens
 * it. Speakers have their own bookmarks (sub_type 3).
 */
public class SpeakerDetailFragment extends IndividualDetailFragment implements SessionAdapter.onItemClickCallBack {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class must build the view first, because the sessions heading and list are
        // looked up inside it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        List<SessionObject> sessions = findSessions();
        if (!sessions.isEmpty()) {
            view.findViewById(R.id.tv_individual_sessions).setVisibility(View.VISIBLE);
            RecyclerView recyclerView = view.findViewById(R.id.rv_individual_sessions);
            recyclerView.setLayoutManager(new LinearLayoutManager(detailActivity));
            SessionAdapter adapter = new SessionAdapter(detailActivity, 11);
            adapter.setOnItemClickCallBack(this);
            recyclerView.setAdapter(adapter);
            // Rows are handed over once, when the view is created; they are not reloaded on
            // resume.
            adapter.updateData(sessions, "");
        }
        return view;
    }

    @Override
    protected int getBookmarkType() {
        return 3;
    }

    private List<SessionObject> findSessions() {
        List<SessionObject> sessions = new ArrayList<>();
        Cursor c = null;
        try {
            // individual is cast to Speaker, so this screen needs a Speaker. Any other type
            // throws, the catch below prints it, and the list comes back empty.
            c = DatabaseHelper.getInstance(detailActivity).db.rawQuery(
                    QueryLibrary.ShowDb.with(detailActivity).getSpeakerSessionQuery((Speaker) individual, detailActivity.getApplicationContext()), null);
            while (c.moveToNext()) {
                // Each row gives only a key_id, and the full session is looked up by it. Keys that
                // find no session are skipped.
                SessionObject session = SessionObject.findSessionObjectByKeyId(detailActivity.getApplicationContext(), c.getString(c.getColumnIndex("key_id")));
                if (session != null) {
                    sessions.add(session);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sessions;
    }

    @Override
    public void onItemClick(SessionObject session) {
        session.openDetailActivity(detailActivity);
    }
}
