/*
 * Lets the user pick an attendee to start a private conversation with. onCreate applies the
 * theme's top colour to the status bar and toolbar. It then registers a fragment lifecycle
 * callback that replaces the list's item click with one that starts the conversation through
 * PrivateConversation and closes this screen. Only on a fresh start does it add an
 * AttendeeListFragment into contacts_fragment_view.
 */
package com.jalralor.showcase.messaging;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.messaging.privateMessages.PrivateConversation;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeListFragment;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;

public class PrivateConversationContactsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_private_conversation_contacts);

        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, Theme.getInstance(this).getThemeColorTop());
        ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(this));

        // A picked contact opens the conversation with them (started if new) rather than their profile.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                // The callback is registered before the fragment is added, and also before the
                // early return on restore, so both the first resume and a restored fragment's
                // resume are caught. It runs on every resume and sets the click handler again each
                // time. It expects the resumed fragment's view to hold rv_list backed by a
                // v6AttendeeAdapter, and the false argument limits it to fragments directly in
                // this activity's manager.
                RecyclerView list = fragment.requireView().findViewById(R.id.rv_list);
                ((v6AttendeeAdapter) list.getAdapter()).setOnItemClickCallBack(attendee -> {
                    new PrivateConversation(PrivateConversationContactsActivity.this)
                            .startPrivateConversation(attendee.getBadgeId(), attendee.getDisplayName());
                    finish();
                });
            }
        }, false);

        // A rebuilt screen (rotation) keeps its restored list.
        if (savedInstanceState != null) {
            return;
        }
        AttendeeListFragment attendeeListFragment = new AttendeeListFragment();
        getSupportFragmentManager().beginTransaction().add(
                R.id.contacts_fragment_view, attendeeListFragment)
                        .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and the call still falls through to the
        // superclass.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
