/*
 * A button with a fixed picture and label; its click starts the private conversation list screen
 * from the given activity.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.messaging.PrivateConversationListActivity;

/**
 * Opens the private conversations, to message the exhibitor.
 */
public class MessageButton extends CustomButton {
    private final Activity activity;

    public MessageButton(Activity activity, Exhibitor exhibitor) {
        this.activity = activity;
    }

    @Override
    public int getPicture() {
        return R.drawable.ic_button_message;
    }

    @Override
    public String getLabel() {
        return "Message";
    }

    public void onButtonClick() {
        // The intent carries no extras, so the started screen gets no exhibitor data.
        activity.startActivity(new Intent(activity, PrivateConversationListActivity.class));
    }
}
