/*
 * Robolectric tests for a private thread, the full-screen photo view, the home-grid tile that
 * opens the discussion board, and the board itself. `setUp` stores the CRM-ANNA key and a first
 * and last name, which sent messages later carry as their sender name. The static helpers `start`
 * and `rows` are also used by ConversationListTest, and `tapHomeTile` is public so other tests can
 * reach screens from the home grid. Each screen is started, its looper queue is drained, its
 * RecyclerView is laid out, and the adapter's objects are checked.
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
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.messaging.discussionBoards.DiscussionBoardActivity;
import com.jalralor.showcase.messaging.obj.Message;
import com.jalralor.showcase.messaging.privateMessages.PrivateConversationActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        KeyKeeper.getInstance(context).setUserKey("CRM-ANNA");
        KeyKeeper.getInstance(context).setUserFirstName("Anna");
        KeyKeeper.getInstance(context).setUserLastName("Berg");
        // Nulling Firestore's static instance gives each test a fresh one with no data or
        // listeners left over.
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
    }

    /**
     * `setup()` takes the activity through create, start, resume and visible. Idling the main
     * looper then runs callbacks that were posted during startup, so views and adapters are filled
     * before the caller reads them.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Measuring with 0, an unspecified spec of size zero, and laying out at 1080 by 1920 gives the
     * RecyclerView a size, so it binds view holders. Without this,
     * `findViewHolderForAdapterPosition` finds nothing. The cast means this helper only works on
     * lists backed by MessagingAdapter.
     */
    static List<MessagingObject> rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((MessagingAdapter) list.getAdapter()).getMessagingObjectsList();
    }

    /**
     * Types into the compose box, taps send, and drains the looper so the sent message reaches the
     * adapter before the caller checks it.
     */
    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.conversation_edit_text)).setText(text);
        activity.findViewById(R.id.conversation_send_button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void sentMessageShowsInTheThreadUnseenByTheOtherPerson() {
        AppCompatActivity thread = start(PrivateConversationActivity.class, new Intent(context, PrivateConversationActivity.class)
                .putExtra(PrivateConversationActivity.EXTRA_THREAD_ID, "1001_1002"));
        // The title is the other participant's name, which is derived from the thread ID
        // "1001_1002".
        assertEquals("Ben Carter", thread.getSupportActionBar().getTitle());
        assertEquals(2, rows(thread, R.id.conversation_recycler_view).size());
        // Ben's photo message was unseen by Anna; showing it marks it seen
        assertEquals(true, ((Message) rows(thread, R.id.conversation_recycler_view).get(1)).getReceived().get("1001"));

        send(thread, "See you at booth 101");
        List<MessagingObject> rows = rows(thread, R.id.conversation_recycler_view);
        Message sent = (Message) rows.get(2);
        assertEquals("See you at booth 101", sent.getText());
        assertEquals("Anna Berg", sent.getSenderName());
        // The new message is marked unseen (false) for the other participant, badge 1002.
        assertEquals(false, sent.getReceived().get("1002"));
    }

    @Test
    public void photoOpensFullScreenAndCloses() {
        Activity thread = start(PrivateConversationActivity.class, new Intent(context, PrivateConversationActivity.class)
                .putExtra(PrivateConversationActivity.EXTRA_THREAD_ID, "1001_1002"));
        RecyclerView list = thread.findViewById(R.id.conversation_recycler_view);
        // Called only to lay the list out, so the view holder at position 1 exists.
        rows(thread, R.id.conversation_recycler_view);
        View photo = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Tapping the photo of the second message starts the detail screen.
        photo.performClick();

        Intent opened = shadowOf(thread).getNextStartedActivity();
        assertEquals(MessagingImageDetailActivity.class.getName(), opened.getComponent().getClassName());
        Activity detail = start(MessagingImageDetailActivity.class, opened);
        detail.findViewById(R.id.imageView_close).performClick();
        // The close button finishes the detail activity.
        assertTrue(detail.isFinishing());
    }

    /** Starts the home screen and taps its grid tile with the given title. */
    public static HomeActivity tapHomeTile(Context context, String title) {
        // The home screen loads tile images through Picasso, so its provider is registered before
        // starting it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = start(HomeActivity.class, new Intent(context, HomeActivity.class));
        // the whole grid laid out at once, so every tile has its view
        RecyclerView grid = home.findViewById(R.id.home_menu_rv);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        ArrayList<View> found = new ArrayList<>();
        // Matches every view whose text contains the title, and takes the first match.
        grid.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // Climbs from the matched text view to the first ancestor that handles clicks, usually the
        // tile itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Drains the looper so any navigation posted by the click has been started before the
        // caller reads the next intent.
        shadowOf(getMainLooper()).idle();
        return home;
    }

    @Test
    public void homeTileOpensTheDiscussionRoom() {
        HomeActivity home = tapHomeTile(context, "Discussions");
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The tile passes a fixed room ID and uses its own title as the room name.
        assertEquals("M-BOARD", opened.getStringExtra(DiscussionBoardActivity.EXTRA_ROOM_ID));
        assertEquals("Discussions", opened.getStringExtra(DiscussionBoardActivity.EXTRA_ROOM_NAME));
    }

    @Test
    public void discussionRoomShowsItsMessagesAndTakesANewOne() {
        AppCompatActivity room = start(DiscussionBoardActivity.class, new Intent(context, DiscussionBoardActivity.class)
                .putExtra(DiscussionBoardActivity.EXTRA_ROOM_ID, "M-BOARD")
                .putExtra(DiscussionBoardActivity.EXTRA_ROOM_NAME, "Discussions"));
        assertEquals("Discussions", room.getSupportActionBar().getTitle());
        // The first row is the room's welcome message from the fixture.
        assertEquals("Welcome to the show discussion!", ((Message) rows(room, R.id.conversation_recycler_view).get(0)).getText());

        // An empty send adds nothing: the row count stays at the two fixture messages.
        send(room, "");
        assertEquals(2, rows(room, R.id.conversation_recycler_view).size());
        send(room, "Where is the lunch area?");
        List<MessagingObject> rows = rows(room, R.id.conversation_recycler_view);
        assertEquals(3, rows.size());
        assertEquals("Where is the lunch area?", ((Message) rows.get(2)).getText());
        // The sender badge is the signed-in user's badge, which is 1001 for CRM-ANNA according to
        // KeyKeeperTest.
        assertEquals("1001", ((Message) rows.get(2)).getSenderBadge());
        RecyclerView list = room.findViewById(R.id.conversation_recycler_view);
        // Checks the bound view as well as the adapter data, so a binding error would also fail
        // the test.
        assertEquals("Where is the lunch area?",
                ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.message_text)).getText().toString());
    }
}
