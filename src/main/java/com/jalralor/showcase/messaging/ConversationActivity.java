/*
 * Shows a Firestore conversation live and in time order, and sends new messages into it. onCreate
 * sets up the bar and the list, and wires the send button to add a document built by newMessage.
 * It also registers a snapshot listener that rebuilds the shared rows list from each snapshot and
 * writes back this user's received flag. messages() is used both to send and to listen, so sent
 * messages appear through the listener. The listener registration is kept so onDestroy can remove
 * it.
 */
package com.jalralor.showcase.messaging;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.messaging.obj.Message;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.DisplayTime;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One conversation's messages, oldest first and kept current while the screen is open, with a box
 * to write and send a new one; messages shown here are marked seen by the user. Subclasses name the
 * Firestore collection the messages live in.
 */
public abstract class ConversationActivity extends AppCompatActivity {

    /**
     * The adapter gets this very list, so refilling it in the listener and then calling
     * notifyDataSetChanged is how the screen updates.
     */
    private final ArrayList<MessagingObject> rows = new ArrayList<>();
    private MessagingAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set in onCreate and removed in onDestroy, so no snapshots arrive after the screen is gone.
     */
    private ListenerRegistration registration;

    protected abstract CollectionReference messages();

    /** First and last name of the signed-in user, as known to KeyKeeper. */
    public static String userName(Context context) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        // An empty part is skipped, and the first name carries a trailing space: first name "Ann"
        // with no last name gives "Ann ", which newMessage trims.
        return (TextUtils.isEmpty(keyKeeper.getUserFirstName()) ? "" : keyKeeper.getUserFirstName() + " ")
                + (TextUtils.isEmpty(keyKeeper.getUserLastName()) ? "" : keyKeeper.getUserLastName());
    }

    /** The fields of a new message holding the given text. */
    protected Map<String, Object> newMessage(String text) {
        Map<String, Object> message = new HashMap<>();
        message.put("text", text);
        message.put("senderBadge", KeyKeeper.getInstance(this).getUserBadgeID());
        message.put("senderName", userName(this).trim());
        // The device's current time, which the listener orders by and turns into the display time.
        message.put("timestamp", new Date());
        return message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, Theme.getInstance(this).getThemeColorTop());
        ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(this));

        String userBadge = KeyKeeper.getInstance(this).getUserBadgeID();
        recyclerView = findViewById(R.id.conversation_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessagingAdapter(this, rows, null);
        recyclerView.setAdapter(adapter);

        EditText editText = findViewById(R.id.conversation_edit_text);
        findViewById(R.id.conversation_send_button).setOnClickListener(v -> {
            String text = editText.getText().toString().trim();
            if (!text.isEmpty()) {
                // The add is not awaited: the box is cleared at once, and the message appears only
                // when a later snapshot includes it.
                messages().add(newMessage(text));
                editText.setText("");
            }
        });

        registration = messages().orderBy("timestamp", Query.Direction.ASCENDING).addSnapshotListener((value, error) -> {
            // On an error the snapshot is null and the current rows stay shown.
            if (value == null) {
                return;
            }
            // Each snapshot holds the whole ordered collection, so the rows are rebuilt rather
            // than merged.
            rows.clear();
            for (DocumentSnapshot document : value.getDocuments()) {
                Message message = document.toObject(Message.class);
                // getTime is in milliseconds, and dividing by 1000 passes seconds.
                message.setDisplayTime(DisplayTime.sinceCreatedThreeChar(message.getTimestamp().getTime() / 1000));
                rows.add(message);
                // shown now, so seen by this user
                if (Boolean.FALSE.equals(message.getReceived().get(userBadge))) {
                    // Both maps are copied so the snapshot and message are untouched, and set
                    // replaces the whole document with the updated fields.
                    Map<String, Object> fields = new HashMap<>(document.getData());
                    Map<String, Object> received = new HashMap<>(message.getReceived());
                    received.put(userBadge, true);
                    fields.put("received", received);
                    document.getReference().set(fields);
                }
            }
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(rows.size() - 1);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        registration.remove();
        super.onDestroy();
    }
}
