package com.jalralor.showcase.messaging.discussionBoards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalralor.showcase.messaging.ConversationActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * A discussion room open to every attendee: {SHOW_KEY}/Discussion-Boards/Rooms/{room id}. Each home
 * menu item of net code 52 is one room, its key the room id and its title the room's name.
 */
public class DiscussionBoardActivity extends ConversationActivity {

    public static final String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";
    public static final String EXTRA_ROOM_NAME = "EXTRA_ROOM_NAME";

    private static boolean activityActive;
    private static String conversationPath = "";

    private String roomId;

    public static void open(Activity activity, String roomId, String roomName) {
        Intent intent = new Intent(activity, DiscussionBoardActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_ROOM_NAME, roomName);
        activity.startActivity(intent);
    }

    /** True while a room is on screen. */
    public static boolean isActivityActive() {
        return activityActive;
    }

    /** The id of the room on screen. */
    public static String getConversationPath() {
        return conversationPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_ROOM_NAME));
    }

    @Override
    protected CollectionReference messages() {
        return FirebaseFirestore.getInstance().collection(KeyKeeper.getInstance(this).getShowKey())
                .document("Discussion-Boards").collection("Rooms").document(roomId).collection("messages");
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
        conversationPath = roomId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityActive = false;
    }
}
