package com.jalralor.showcase.messaging.privateMessages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralor.showcase.messaging.ConversationActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A private conversation (thread {SHOW_KEY}/Private-Messages/Threads/{id}, whose "users" holds the
 * badge IDs of both people and "names" their names). The toolbar shows the other person's name;
 * each message sent is marked unseen for them.
 */
public class PrivateConversationActivity extends ConversationActivity {

    public static final String EXTRA_THREAD_ID = "EXTRA_THREAD_ID";

    private static boolean activityActive;
    private static String conversationActivePath = "";

    private String threadId;
    private final List<String> receivers = new ArrayList<>();

    public static void open(Activity activity, String threadId) {
        Intent intent = new Intent(activity, PrivateConversationActivity.class);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        activity.startActivity(intent);
    }

    /** True while a conversation is on screen. */
    public static boolean isActivityActive() {
        return activityActive;
    }

    /** The thread id of the conversation on screen. */
    public static String getConversationActivePath() {
        return conversationActivePath;
    }

    static DocumentReference thread(Activity activity, String threadId) {
        return FirebaseFirestore.getInstance().collection(KeyKeeper.getInstance(activity).getShowKey())
                .document("Private-Messages").collection("Threads").document(threadId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        threadId = getIntent().getStringExtra(EXTRA_THREAD_ID);
        super.onCreate(savedInstanceState);
        String userBadge = KeyKeeper.getInstance(this).getUserBadgeID();
        thread(this, threadId).get().addOnSuccessListener(thread -> {
            List<String> names = new ArrayList<>();
            Map<?, ?> threadNames = thread.get("names") instanceof Map ? (Map<?, ?>) thread.get("names") : new HashMap<>();
            for (Object user : (List<?>) thread.get("users")) {
                if (!userBadge.equals(user)) {
                    receivers.add((String) user);
                    names.add(threadNames.containsKey(user) ? (String) threadNames.get(user) : (String) user);
                }
            }
            getSupportActionBar().setTitle(TextUtils.join(", ", names));
        });
    }

    @Override
    protected CollectionReference messages() {
        return thread(this, threadId).collection("messages");
    }

    @Override
    protected Map<String, Object> newMessage(String text) {
        Map<String, Object> message = super.newMessage(text);
        Map<String, Object> received = new HashMap<>();
        for (String receiver : receivers) {
            received.put(receiver, false);
        }
        message.put("received", received);
        return message;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
        conversationActivePath = threadId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityActive = false;
    }
}
