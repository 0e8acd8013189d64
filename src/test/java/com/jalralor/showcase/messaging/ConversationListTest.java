/*
 * Robolectric tests for the private-conversation list screen and the screens it leads to. Each
 * test opens the fixture databases for the CRM-ANNA key, clears Firestore's static instance and
 * the fragment's static message list, then drives real activities. Rows are read from each
 * screen's RecyclerView adapter through the `start` and `rows` helpers shared from
 * ConversationTest. The tests cover thread order and reordering after a send, opening a thread
 * from the list or from the contact picker, recreation, listener cleanup on stop, switching users,
 * and the signed-out and empty states.
 */
package com.jalralor.showcase.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ScreenTexts;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.messaging.obj.Message;
import com.jalralor.showcase.messaging.privateMessages.PrivateConversationActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.jalralor.showcase.messaging.ConversationTest.rows;
import static com.jalralor.showcase.messaging.ConversationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The key given here is the same user key that `signIn` later stores, so the rows the
        // screens read belong to that user.
        TestDatabases.open(context, "CRM-ANNA");
        // Nulling the static field makes the next `FirebaseFirestore.getInstance` build a fresh
        // instance. Listener counts and cached data from an earlier test therefore do not leak
        // into this one.
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
        // The fragment keeps its messages in a static list that outlives any one activity. Without
        // clearing it, rows from the previous test would be counted again.
        PrivateConversationListActivity.PrivateConversationsListFragment.messages.clear();
        // Picasso's provider is set up by hand so that image loading on these screens has a
        // context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Stores a signed-in session in the KeyKeeper singleton. The user key differs from the default
     * key, which is what KeyKeeperTest shows `isUserLoggedIn` needs. Tests that skip this call see
     * the signed-out screen.
     */
    private void signIn() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        keyKeeper.setDefaultUserKey("USER-DEFAULT");
        keyKeeper.setUserKey("CRM-ANNA");
        keyKeeper.setUserEmail("anna@example.org");
        keyKeeper.setUserPassword("secret1");
        keyKeeper.setUserFirstName("Anna");
        keyKeeper.setUserLastName("Berg");
    }

    @Test
    public void listShowsTheUsersThreadsNewestFirstAndASentMessageMovesItsThreadUp() {
        signIn();
        Activity list = start(PrivateConversationListActivity.class, new Intent(context, PrivateConversationListActivity.class));
        List<MessagingObject> rows = rows(list, R.id.listView_my_groups);
        // Ben's thread (newest 09:20) above Claire's (08:30); Ben and Dan's thread is not Anna's
        assertEquals(2, rows.size());
        assertEquals("Here is our booth", ((Message) rows.get(0)).getText());
        assertEquals("Thanks for the talk!", ((Message) rows.get(1)).getText());
        // The shown time is a relative age: digits followed by one unit letter, for example "12h"
        // or "3d".
        assertTrue(((Message) rows.get(0)).getDisplayTime().matches("\\d+[smhdwy]"));

        RecyclerView recyclerView = list.findViewById(R.id.listView_my_groups);
        // Position 1 is the older thread. The expected ID joins the user's badge 1001 and the
        // other person's badge with an underscore.
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("1001_1003", opened.getStringExtra(PrivateConversationActivity.EXTRA_THREAD_ID));

        // The list activity is still alive here, so the later read of its rows shows whether a
        // send in a thread updates the list in place.
        Activity thread = start(PrivateConversationActivity.class, opened);
        ((EditText) thread.findViewById(R.id.conversation_edit_text)).setText("Coffee later?");
        thread.findViewById(R.id.conversation_send_button).performClick();
        // Runs the work queued by the send so the list update lands before the assertion.
        shadowOf(getMainLooper()).idle();
        // The new message's thread was second and is now first: the latest message moves its
        // thread to the top.
        assertEquals("Coffee later?", ((Message) rows(list, R.id.listView_my_groups).get(0)).getText());
    }

    @Test
    public void aPickedContactOpensTheirThread() {
        signIn();
        Activity list = start(PrivateConversationListActivity.class, new Intent(context, PrivateConversationListActivity.class));
        // The floating button starts the contacts picker; its intent is taken from the list's
        // shadow and started by hand.
        list.findViewById(R.id.private_conversations_fab).performClick();
        Activity contacts = start(PrivateConversationContactsActivity.class, shadowOf(list).getNextStartedActivity());

        ArrayList<View> found = new ArrayList<>();
        ScreenTexts.of(contacts.findViewById(R.id.rv_list));
        // Finds the text view that shows the contact's name; the row that handles clicks is one of
        // its ancestors.
        contacts.findViewById(R.id.rv_list).findViewsWithText(found, "Greg Hall", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Walks up until a view with a click listener is found. If no ancestor has one, the walk
        // runs off the view tree and the test fails on the cast or a null parent.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(getMainLooper()).idle();
        Intent thread = shadowOf(contacts).getNextStartedActivity();
        // 1101 is the picked contact's badge, paired with the user's 1001.
        assertEquals("1001_1101", thread.getStringExtra(PrivateConversationActivity.EXTRA_THREAD_ID));
        AppCompatActivity conversation = start(PrivateConversationActivity.class, thread);
        // The thread screen titles itself with the other person's full name.
        assertEquals("Greg Hall", conversation.getSupportActionBar().getTitle());
    }

    @Test
    public void rotatedListAndContactsScreensKeepOneListEach() {
        signIn();
        ActivityController<PrivateConversationListActivity> list = Robolectric.buildActivity(PrivateConversationListActivity.class,
                new Intent(context, PrivateConversationListActivity.class)).setup();
        // `recreate` simulates a configuration change such as rotation. One fragment afterwards
        // shows the activity does not add a second copy when it is restored.
        list.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.get().getSupportFragmentManager().getFragments().size());
        // Still two rows after recreation, so the restored fragment does not append the threads a
        // second time.
        assertEquals(2, rows(list.get(), R.id.listView_my_groups).size());

        // The contacts screen is built without extras, so it must not need any from the list.
        ActivityController<PrivateConversationContactsActivity> contacts = Robolectric.buildActivity(PrivateConversationContactsActivity.class).setup();
        contacts.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, contacts.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void leavingTheListStopsItsListenersAndReturningListsTheThreadsOnce() {
        signIn();
        ActivityController<PrivateConversationListActivity> list = Robolectric.buildActivity(PrivateConversationListActivity.class,
                new Intent(context, PrivateConversationListActivity.class)).setup();
        shadowOf(getMainLooper()).idle();
        // Baseline number of Firestore listeners while the list is showing.
        int listening = listeners();
        // Stopping the activity must remove every listener it registered, leaving zero.
        list.pause().stop();
        assertEquals(0, listeners());
        // Coming back must register the same number again, neither more nor fewer.
        list.restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(listening, listeners());
        // Two rows rather than four: the restart reloads without appending to the static list.
        assertEquals(2, rows(list.get(), R.id.listView_my_groups).size());
    }

    @Test
    public void anotherUsersListShowsOnlyTheirThreads() {
        signIn();
        ActivityController<PrivateConversationListActivity> anna = Robolectric.buildActivity(PrivateConversationListActivity.class,
                new Intent(context, PrivateConversationListActivity.class)).setup();
        shadowOf(getMainLooper()).idle();
        // The first user's activity is fully destroyed before the user key changes, so its
        // listeners cannot feed the second list.
        anna.pause().stop().destroy();
        KeyKeeper.getInstance(context).setUserKey("CRM-BEN");
        Activity ben = start(PrivateConversationListActivity.class, new Intent(context, PrivateConversationListActivity.class));
        List<MessagingObject> rows = rows(ben, R.id.listView_my_groups);
        assertEquals(2, rows.size());
        // The thread the two users share appears second in the other user's list.
        assertEquals("Here is our booth", ((Message) rows.get(1)).getText());
    }

    /**
     * Counts the entries of a private list field named `registrations` on the object returned by
     * `FirebaseFirestore.getInstance`, read by reflection.
     */
    private static int listeners() {
        return ((List<?>) ReflectionHelpers.getField(FirebaseFirestore.getInstance(), "registrations")).size();
    }

    @Test
    public void signedOutListShowsItsSignInText() {
        // No `signIn` call, so the screen is expected to show the signed-out text and an empty
        // adapter.
        Activity list = start(PrivateConversationListActivity.class, new Intent(context, PrivateConversationListActivity.class));
        TextView message = list.findViewById(R.id.textView_logged_in_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Sign in to see your messages.", message.getText().toString());
        assertEquals(0, rows(list, R.id.listView_my_groups).size());
    }

    @Test
    public void aUserWithoutThreadsSeesNoConversationsYet() {
        signIn();
        // CRM-EVA has no threads in the fixture. The text explains the empty list, and the button
        // stays visible so a first conversation can still be started.
        KeyKeeper.getInstance(context).setUserKey("CRM-EVA");
        Activity list = start(PrivateConversationListActivity.class, new Intent(context, PrivateConversationListActivity.class));
        assertEquals("No conversations yet...", ((TextView) list.findViewById(R.id.textView_logged_in_message)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.private_conversations_fab).getVisibility());
    }
}
