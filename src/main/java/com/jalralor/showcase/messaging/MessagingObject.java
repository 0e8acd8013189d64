package com.jalralor.showcase.messaging;

import com.google.firebase.firestore.Exclude;

/**
 * A row of the messaging lists. objectId tells MessagingAdapter how to show it.
 */
public class MessagingObject {

    /**
     * MessagingAdapter.CONVERSATION_ROW (112) for a conversation in the conversation list (shown by its newest message);
     * anything else is one message of an open conversation.
     */
    @Exclude
    public int objectId;
}
