/*
 * A plain holder for one notification-centre alert: its key, creation date and description, each a
 * String set and read through accessors with no parsing or checks.
 */
package com.jalralor.showcase.obj;

/**
 * A show alert of the notification center.
 */
public class NotificationV2 {

    private String keyId;
    /**
     * Kept as text; nothing here parses or formats it.
     */
    private String createdDate;
    private String description;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
