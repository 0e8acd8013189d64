/*
 * Reads and writes a note stored on an object's bookmark row. checkData caches the row key and its
 * note, and the label follows the cached note. The dialog's button updates an existing row, or
 * creates one with a new key when none exists and the input is not empty. It then reloads the
 * cache and asks the callback to redraw.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.CustomGridViewHolder;
import com.jalralor.showcase.ui1.dialogs.CustomTextInputDialog;

import java.util.UUID;

/**
 * Opens the note dialog for the object. The note lives on the object's bookmark row, so a first
 * note also bookmarks the object; an empty first note stores nothing.
 */
public class NoteButton extends CustomButton {
    private final Activity activity;
    private final int type;
    private final String objectKey;
    private String bookmarkKeyId;
    /**
     * Starts empty, so the label reads Note until checkData finds a stored note.
     */
    private String note = "";

    public NoteButton(Activity activity, int type, String objectKey) {
        this.activity = activity;
        this.type = type;
        this.objectKey = objectKey;
    }

    public void checkData() {
        bookmarkKeyId = Bookmark.findBookmarkDbKeyIdBYObjectKey(activity.getApplicationContext(), objectKey);
        note = bookmarkKeyId == null ? "" : Bookmark.findNotedFromDbByDbKeyId(activity.getApplicationContext(), bookmarkKeyId);
    }

    @Override
    public int getPicture() {
        return R.drawable.ic_button_note;
    }

    @Override
    public String getLabel() {
        return TextUtils.isEmpty(note) ? "Note" : "Edit Note";
    }

    public void onButtonClick(CustomGridViewHolder.Callback callback) {
        CustomTextInputDialog dialog = new CustomTextInputDialog(activity, bookmarkKeyId, CustomTextInputDialog.NOTE, null);
        AlertDialog alertDialog = dialog.build();
        dialog.setOnButtonClickCallBack(input -> {
            // With a row present, the input is saved even when empty, so clearing the text clears
            // the note but keeps the bookmark.
            if (bookmarkKeyId != null) {
                Bookmark.upsertNoteInDb(activity.getApplicationContext(), type, bookmarkKeyId, objectKey, input, Bookmark.UPDATE);
            } else if (!TextUtils.isEmpty(input)) {
                // The new row key is a random UUID in upper case, made here because no row exists
                // yet.
                Bookmark.upsertNoteInDb(activity.getApplicationContext(), type, UUID.randomUUID().toString().toUpperCase(), objectKey, input, Bookmark.CREATE);
            }
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Re-reading after the write turns a first note's new row key into bookmarkKeyId, so
            // the next save updates that row instead of creating another.
            checkData();
            callback.updateUI();
        });
        alertDialog.show();
    }
}
