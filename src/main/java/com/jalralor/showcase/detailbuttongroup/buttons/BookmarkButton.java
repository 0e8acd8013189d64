/*
 * Toggles a bookmark row for one object key. checkData looks up whether a row exists and caches
 * its key id. The picture, the label and the click's choice between remove and insert all follow
 * that cached id, so checkData must run before them and again after a click to show the new state.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.CustomGridViewHolder;

/**
 * Bookmarks the object (type = the bookmark sub_type) or removes its bookmark.
 */
public class BookmarkButton extends CustomButton {
    private final Activity activity;
    private final int type;
    private final String objectKey;
    /**
     * Null when the last checkData found no bookmark row, or when checkData has not run yet.
     */
    private String bookmarkKeyId;

    public BookmarkButton(Activity activity, int type, String objectKey) {
        this.activity = activity;
        this.type = type;
        this.objectKey = objectKey;
    }

    public void checkData() {
        bookmarkKeyId = Bookmark.findBookmarkDbKeyIdBYObjectKey(activity.getApplicationContext(), objectKey);
    }

    @Override
    public int getPicture() {
        return bookmarkKeyId != null ? R.drawable.ic_button_bookmarked : R.drawable.ic_button_bookmark;
    }

    @Override
    public String getLabel() {
        return bookmarkKeyId != null ? "Bookmarked" : "Bookmark";
    }

    public void onButtonClick(CustomGridViewHolder.Callback callback) {
        if (bookmarkKeyId != null) {
            Bookmark.removeBookmarkRecordFromDb(activity.getApplicationContext(), bookmarkKeyId);
        } else {
            Bookmark.insertBookmarkRecordToDb(activity.getApplicationContext(), type, objectKey);
        }
        // The cached bookmarkKeyId is not changed here; it changes only on the next checkData.
        callback.updateUI();
    }
}
