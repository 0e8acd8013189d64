/*
 * Lists the signed-in user's private conversations, each shown by its newest message. The activity
 * hosts PrivateConversationsListFragment and passes it an optional thread ID; when that ID is set,
 * the fragment opens the thread directly. On resume, with a logged-in user who has feature access,
 * the fragment listens to Threads whose "users" array holds the badge ID and attaches a
 * latest-message listener to each thread it sees added. Every listener result flows into the
 * static messages list, is sorted newest first and is copied into the adapter. On pause, all
 * listeners are removed and the rows are emptied.
 */
package com.jalralor.showcase.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.messaging.obj.Message;
import com.jalralor.showcase.messaging.privateMessages.PrivateConversation;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.overscroll.OverScrollDecoratorHelper;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.utils.DisplayTime;
import com.jalralor.showcase.utils.FeaturePermission;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class PrivateConversationListActivity extends DetailActivity {

    /**
     * Serves both as the intent extra key on the activity and as the argument key handed to the
     * fragment.
     */
    public static final String EXTRA_THREAD_ID = "EXTRA_THREAD_ID";
    private View container;

    public static class PrivateConversationsListFragment extends Fragment implements MessagingAdapter.AdapterCallback {

        /**
         * attendeeListEnabled is true when an ATTENDEE home item exists in the local store, and
         * shouldShowFAB is false for the badge ID "0". Together they decide whether the
         * new-conversation button appears and whether it hides and shows on scroll.
         */
        private boolean attendeeListEnabled;
        private boolean shouldShowFAB;
        private TextView textViewLoggedInMessage;
        private RecyclerView recyclerView;
        private FirebaseFirestore db;
        private MessagingAdapter messagingAdapter;
        private KeyKeeper keyKeeper;
        private FloatingActionButton floatingActionButton;
        private FeaturePermission featurePermission;
        /**
         * An empty value means no thread to open, and onViewCreated's TextUtils.isEmpty check
         * treats null the same way.
         */
        private String threadIDFromIntent = "";
        private Activity activity;
        /**
         * Static, so its entries outlive any one fragment instance; it is emptied each time the
         * listeners start, so it holds only the signed-in user's present threads. It holds one
         * entry per thread, matched by conversation path (the thread's document path).
         */
        static ArrayList<Message> messages = new ArrayList<>();
        /**
         * The snapshot listeners added since the last resume, removed on pause.
         */
        private List<ListenerRegistration> listenerRegistrations = new ArrayList<>();
        /**
         * Paths of newest messages that arrived as ADDED without a timestamp. A later MODIFIED
         * change for the same path is what finally lists their thread. Unlike messages, this list
         * belongs to one fragment instance.
         */
        private List<String> timelessMessages;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // Keeps the host as activity when the context is one, and onCreate falls back to
            // getActivity, so later code can use activity directly.
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (activity == null) {
                activity = getActivity();
            }
            db = FirebaseFirestore.getInstance();
            keyKeeper = KeyKeeper.getInstance(
                    activity);

            timelessMessages = new ArrayList<>();

            featurePermission = new FeaturePermission(activity);

            Bundle bundle = getArguments();
            // Arguments can be absent for a fragment built without them; the host activity always
            // sets this key, possibly to an empty string.
            if (bundle != null) {
                if (bundle.containsKey(EXTRA_THREAD_ID)) {
                    threadIDFromIntent = getArguments().getString(EXTRA_THREAD_ID);
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_messages, container, false);

            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            ((DetailActivity) activity).setSupportActionBar(toolbar);
            Objects.requireNonNull(((DetailActivity) activity).getSupportActionBar()).setTitle("Messages");

            ToolBarUtilsKt.setToolBarForDetail(((DetailActivity) activity).getSupportActionBar(), activity, Theme.getInstance(activity).getThemeColorTop());
            ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(activity));

            textViewLoggedInMessage = rootView.findViewById(R.id.textView_logged_in_message);

            recyclerView = rootView.findViewById(R.id.listView_my_groups);

            floatingActionButton = rootView.findViewById(R.id.private_conversations_fab);
            // Hidden by default; it is shown only for a logged-in user whose badge ID is not "0"
            // and when the attendee list is enabled.
            floatingActionButton.hide();

            attendeeListEnabled = HomeItem.getHomeItemByNetCodeFromDb(activity.getApplicationContext(),
                    HomeItem.ATTENDEE) != null;
            // A badge ID of "0" also keeps the logged-in message visible below.
            shouldShowFAB = !keyKeeper.getUserBadgeID().equals("0");

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

            // Starts empty; addConversations later refills the adapter's own list in place.
            messagingAdapter = new MessagingAdapter(activity, new ArrayList<MessagingObject>(), this);

            if (new User(activity).isLoggedIn() && shouldShowFAB) {
                textViewLoggedInMessage.setVisibility(View.GONE);
                if (attendeeListEnabled) {
                    floatingActionButton.show();
                }
            }

            recyclerView.setAdapter(messagingAdapter);

            return rootView;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Opening a thread from the intent starts before any listing, and on success the host
            // activity finishes.
            if (!TextUtils.isEmpty(threadIDFromIntent)) {
                openConversation(threadIDFromIntent);
            }

            // Wrapping and mutating the background gives the button its own tintable copy, so the
            // theme tint does not spread to other users of the same drawable.
            Drawable drawable = DrawableCompat.wrap(floatingActionButton.getBackground());
            drawable.mutate();
            DrawableCompat.setTint(drawable, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, PrivateConversationContactsActivity.class);
                    activity.startActivity(intent);
                }
            });

            if (attendeeListEnabled && shouldShowFAB) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // A positive dy scrolls down the list and hides the button; any other
                        // value, including zero, shows it again.
                        if (dy > 0) {
                            floatingActionButton.hide();
                        } else {
                            floatingActionButton.show();
                        }

                    }

                });
            }
        }

        /**
         * Called from onResume; it does nothing when not logged in. Clearing messages first drops
         * rows from an earlier session, because Firestore's first snapshot reports every matching
         * thread as ADDED. Each such thread then gets its own newest-message listener. Modified
         * and removed thread changes are ignored.
         */
        public void getUserConversations() {
            if (!new User(getActivity()).isLoggedIn()) {
                return;
            }

            messages.clear();
            listenerRegistrations.add(db.collection(keyKeeper.getShowKey())
                    .document("Private-Messages")
                    .collection("Threads")
                    .whereArrayContains("users", keyKeeper.getUserBadgeID())
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                            // A null value (an error) or a query with no threads shows the
                            // placeholder text instead of rows.
                            if (value != null && value.getDocuments().size() > 0) {
                                for (DocumentChange documentChange : value.getDocumentChanges()) {
                                    if (documentChange.getType().equals(DocumentChange.Type.ADDED)) {
                                        addEventListenerToConversation(documentChange.getDocument().getReference());
                                    }
                                }
                            } else {
                                textViewLoggedInMessage.setVisibility(View.VISIBLE);
                                textViewLoggedInMessage.setText("No conversations yet...");
                            }
                        }
                    }));
        }

        /**
         * Because the query is ordered by timestamp descending and limited to one, each snapshot
         * carries at most one document, the thread's newest message. Its change type decides
         * whether the thread's row is added, replaced or held back. Rows are keyed by the thread
         * path, documentReference.getPath(), not by the message path.
         */
        private void addEventListenerToConversation(DocumentReference documentReference) {
            listenerRegistrations.add(documentReference
                    .collection("messages")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(1)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {

                        @Override
                        public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException error) {
                            if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                                for (DocumentChange documentChange : queryDocumentSnapshots.getDocumentChanges()) {
                                    switch (documentChange.getType()) {
                                        case ADDED:
                                            Message addMessage = preprocessFirestoreMessage(documentChange.getDocument(), documentChange.getDocument().getReference().getPath());
                                            addMessage.setMessagePath(documentChange.getDocument().getReference().getPath());
                                            if (addMessage.getTimestamp() == null) {
                                                // Wait for the server timestamp before listing this message
                                                timelessMessages.add(addMessage.getMessagePath());
                                            } else {
                                                // A thread already listed has its row rebuilt from
                                                // the single newest document; otherwise a new row is
                                                // appended.
                                                if (conversationExists(documentReference)) {
                                                    DocumentSnapshot documentToUpdate = queryDocumentSnapshots.getDocuments().get(0);
                                                    replaceConversationMessage(documentReference.getPath(), documentToUpdate);
                                                } else {
                                                    Message message = preprocessFirestoreMessage(queryDocumentSnapshots.getDocuments().get(0), documentReference.getPath());
                                                    messages.add(message);
                                                }
                                            }
                                            break;
                                        // Only messages held back for a missing timestamp are
                                        // acted on here; other edits to the newest message leave
                                        // the row as it is. For example, a message at path P first
                                        // arrives ADDED with no timestamp, so P is stored. When
                                        // the timestamp is written, MODIFIED for P arrives, P is
                                        // removed, and the thread is listed or replaced.
                                        case MODIFIED:
                                            Message message = preprocessFirestoreMessage(documentChange.getDocument(), documentChange.getDocument().getReference().getPath());
                                            message.setMessagePath(documentChange.getDocument().getReference().getPath());
                                            if (timelessMessages.contains(message.getMessagePath())) {
                                                timelessMessages.remove(message.getMessagePath());
                                                if (conversationExists(documentReference)) {
                                                    DocumentSnapshot documentToUpdate = queryDocumentSnapshots.getDocuments().get(0);
                                                    replaceConversationMessage(documentReference.getPath(), documentToUpdate);
                                                } else {
                                                    Message messaging = preprocessFirestoreMessage(queryDocumentSnapshots.getDocuments().get(0), documentReference.getPath());
                                                    messages.add(messaging);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Both branches re-sort and refresh, so a thread with no messages
                                // still triggers a refresh and can bring up the placeholder when
                                // nothing is listed.
                                addConversations();
                            } else {
                                addConversations();
                            }
                        }
                    }));
        }

        /**
         * Looks up the user's badge ID in the received map. If the ID is present, its boolean
         * value decides; a null or non-boolean value fails the cast and leaves false. If the ID is
         * absent, the message counts as seen. For example, {"123": false} for user 123 marks the
         * message unseen, while a map without "123" marks it seen.
         */
        private Message setMessageHasBeenSeen(Message message) {
            if (message.getReceived().containsKey(keyKeeper.getUserBadgeID())) {
                boolean hasBeenSeen = false;
                try {
                    hasBeenSeen = (boolean) message.getReceived().get(keyKeeper.getUserBadgeID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.setHasBeenSeen(hasBeenSeen);
            } else {
                message.setHasBeenSeen(true);
            }
            return message;
        }

        /**
         * Makes a one-time read of the thread document. Only when it has a "users" field does it
         * start the conversation and close the host. A missing document or a failed read leaves
         * the list screen as it is.
         */
        private void openConversation(String threadID) {
            db.collection(keyKeeper.getShowKey())
                    .document("Private-Messages")
                    .collection("Threads")
                    .document(threadID)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.contains("users")) {
                                new PrivateConversation(getActivity())
                                        .startPrivateConversation(documentSnapshot);
                                activity.finish();
                            }
                        }
                    });
        }

        /**
         * A linear search of the static list by thread path.
         */
        private boolean conversationExists(DocumentReference documentReference) {
            for (Message message : messages) {
                if (message.getConversationPath().equals(documentReference.getPath())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Replaces each entry with the matching thread path, of which the add logic keeps at most
         * one, then refreshes the list.
         */
        private void replaceConversationMessage(String path, DocumentSnapshot documentSnapshot) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getConversationPath().equals(path)) {
                    Message message = preprocessFirestoreMessage(documentSnapshot, path);
                    messages.set(i, message);
                }
            }
            addConversations();
        }

        /**
         * Sorts first, then copies the whole static list into the adapter's list and redraws
         * everything. An empty list shows the placeholder instead.
         */
        private void addConversations() {
            sortConversations();
            if (messages.size() > 0) {
                textViewLoggedInMessage.setVisibility(View.GONE);
                messagingAdapter.getMessagingObjectsList().clear();
                messagingAdapter.getMessagingObjectsList().addAll(messages);
                messagingAdapter.notifyDataSetChanged();
            } else {
                textViewLoggedInMessage.setVisibility(View.VISIBLE);
                textViewLoggedInMessage.setText("No conversations yet...");
            }
        }

        // Bubble sort, newest conversation first
        private void sortConversations() {
            // Repeats passes until one makes no swap, and ties never swap, so equal times keep
            // their order. It relies on every listed entry having a timestamp. For example, times
            // [10, 30, 20] become [30, 10, 20] and then [30, 20, 10] in the first pass; the second
            // pass swaps nothing and ends the loop.
            boolean itemsSorted = false;
            while (!itemsSorted) {
                itemsSorted = true;
                for (int i = 0; i < messages.size() - 1; i++) {
                    if (messages.get(i).getTimestamp().getTime() <
                            messages.get(i + 1).getTimestamp().getTime()) {
                        Collections.swap(messages, i, i + 1);
                        itemsSorted = false;
                    }
                }
            }
        }

        /**
         * toObject can return null, which is passed back unchanged. Otherwise the message is
         * tagged as a conversation row, given its thread path and seen flag, and, when it has a
         * timestamp, a short display time. The millisecond time is divided by 1000, so 90,000 ms
         * becomes 90 seconds.
         */
        private Message preprocessFirestoreMessage(DocumentSnapshot documentSnapshot, String path) {
            Message thisMessage = documentSnapshot.toObject(Message.class);
            if (thisMessage != null) {
                thisMessage.objectId = MessagingAdapter.CONVERSATION_ROW;
                if (thisMessage.getTimestamp() != null) {
                    thisMessage.setDisplayTime(DisplayTime.sinceCreatedThreeChar(thisMessage.getTimestamp().getTime() / 1000));
                }
                thisMessage.setConversationPath(path);
                thisMessage = setMessageHasBeenSeen(thisMessage);
            }

            return thisMessage;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Does nothing for a logged-out user. Without feature access it shows the no-access
            // text and adds no listeners.
            if (!new User(getActivity()).isLoggedIn()) {
                return;
            }

            if (!featurePermission.check(false)) {
                textViewLoggedInMessage.setVisibility(View.VISIBLE);
                textViewLoggedInMessage.setText(R.string.no_feature_access);
            } else {
                getUserConversations();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Only the adapter's copy is cleared. The listeners stop until onResume adds them
            // again, and their first snapshots refill the rows.
            messagingAdapter.getMessagingObjectsList().clear();
            messagingAdapter.notifyDataSetChanged();
            for (ListenerRegistration listenerRegistration : listenerRegistrations) {
                listenerRegistration.remove();
            }
            // Emptying the list keeps the next pause from removing the same registrations again.
            listenerRegistrations.clear();
        }

        /**
         * Row callbacks from the adapter are received here but do nothing.
         */
        @Override
        public void onMethodCallback(MessagingObject object) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = findViewById(R.id.fragment_container);

        String threadIDFromIntent = "";
        // A missing extra leaves the empty string, which the fragment treats as no thread to open.
        if (getIntent().hasExtra(EXTRA_THREAD_ID)) {
            threadIDFromIntent = getIntent().getStringExtra(EXTRA_THREAD_ID);
        }

        // A rebuilt screen (rotation) keeps its restored fragment.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = new PrivateConversationsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_THREAD_ID, threadIDFromIntent);
        // The ID travels in the fragment's arguments, which are restored along with the fragment
        // after recreation.
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(
                R.id.fragment_container,
                fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // The toolbar's up arrow acts as the back button.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
