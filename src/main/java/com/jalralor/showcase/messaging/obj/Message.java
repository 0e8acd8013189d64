package com.jalralor.showcase.messaging.obj;

import com.jalralor.showcase.messaging.MessagingObject;
import com.google.firebase.firestore.Exclude;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One message of a private conversation or a discussion room, as stored in Firestore under the
 * thread's or room's "messages" collection. The display fields are set on the device only.
 */
public class Message extends MessagingObject {

    private String text;
    private String senderBadge;
    private String senderName;
    private String photoUrl;
    private Date timestamp;
    /**
     * Badge ID of each receiver, mapped to whether that receiver has seen the message.
     */
    private Map<String, Object> received = new HashMap<>();

    private String displayTime;
    private String conversationPath;
    private String messagePath;
    private boolean hasBeenSeen;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSenderBadge() {
        return senderBadge;
    }

    public void setSenderBadge(String senderBadge) {
        this.senderBadge = senderBadge;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Object> getReceived() {
        return received;
    }

    public void setReceived(Map<String, Object> received) {
        this.received = received;
    }

    @Exclude
    public String getDisplayTime() {
        return displayTime;
    }

    @Exclude
    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * Document path of the thread (or room) the message belongs to.
     */
    @Exclude
    public String getConversationPath() {
        return conversationPath;
    }

    @Exclude
    public void setConversationPath(String conversationPath) {
        this.conversationPath = conversationPath;
    }

    @Exclude
    public String getMessagePath() {
        return messagePath;
    }

    @Exclude
    public void setMessagePath(String messagePath) {
        this.messagePath = messagePath;
    }

    @Exclude
    public boolean hasBeenSeen() {
        return hasBeenSeen;
    }

    @Exclude
    public void setHasBeenSeen(boolean hasBeenSeen) {
        this.hasBeenSeen = hasBeenSeen;
    }
}
