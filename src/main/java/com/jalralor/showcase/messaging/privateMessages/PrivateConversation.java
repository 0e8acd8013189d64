package com.jalralor.showcase.messaging.privateMessages;

import android.app.Activity;

import com.jalralor.showcase.messaging.ConversationActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens private conversations. The thread of two people has the id of their badge IDs in order,
 * joined by "_", so picking the same person again opens the same thread.
 */
public class PrivateConversation {

    private final Activity activity;

    public PrivateConversation(Activity activity) {
        this.activity = activity;
    }

    public void startPrivateConversation(DocumentSnapshot threadDoc) {
        PrivateConversationActivity.open(activity, threadDoc.getId());
    }

    /** Opens the thread with the person of the given badge ID, starting it first when there is none. */
    public void startPrivateConversation(String badgeId, String name) {
        String userBadge = KeyKeeper.getInstance(activity).getUserBadgeID();
        String threadId = userBadge.compareTo(badgeId) < 0 ? userBadge + "_" + badgeId : badgeId + "_" + userBadge;
        DocumentReference thread = PrivateConversationActivity.thread(activity, threadId);
        thread.get().addOnSuccessListener(threadDoc -> {
            if (!threadDoc.contains("users")) {
                Map<String, Object> names = new HashMap<>();
                names.put(userBadge, ConversationActivity.userName(activity).trim());
                names.put(badgeId, name);
                Map<String, Object> fields = new HashMap<>();
                fields.put("users", Arrays.asList(userBadge, badgeId));
                fields.put("names", names);
                thread.set(fields);
            }
            startPrivateConversation(threadDoc);
        });
    }
}
