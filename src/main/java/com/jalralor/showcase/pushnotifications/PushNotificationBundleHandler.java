/*
 * Works on the extras of a push notification that opened an activity, holding both the extras and
 * that activity. The two is-checks tell a private message (threadID plus receiverBadge) from a
 * discussion board message (roomID). errorFound compares the message's receiverBadge with the
 * signed-in user's badge. The remaining methods either show a non-cancelable alert or open the
 * matching conversation screen.
 */
package com.jalralor.showcase.pushnotifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalralor.showcase.messaging.PrivateConversationListActivity;
import com.jalralor.showcase.messaging.discussionBoards.DiscussionBoardActivity;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.Objects;

public class PushNotificationBundleHandler {

    Bundle extras;
    Activity activity;

    public PushNotificationBundleHandler(Activity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;

    }

    /**
     * Both keys are required; a threadID alone is not treated as a private message.
     */
    public boolean isPrivateMessageing(){
        if (extras.containsKey("threadID") && extras.containsKey("receiverBadge")){
            return true;
        }else{
            return false;
        }
    }

    public boolean isDiscussionBoard(){
        if (extras.containsKey("roomID")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * True when the extras hold no receiverBadge, or one that is not equal to KeyKeeper's badge ID
     * for the current user. Example: receiverBadge "B7" against a user badge "B7" gives false, and
     * a missing badge gives true.
     */
    public boolean errorFound(){



        // These logs print parts of the same test the return line makes; they do not affect the
        // result.
        Log.d("Open1",(extras.get("receiverBadge") == null) + "<");
        Log.d("Open3","> " + KeyKeeper.getInstance(activity).getUserBadgeID() + " <");
        Log.d("Open2","> " + ((extras.get("receiverBadge") != null) && (!Objects.requireNonNull(extras.get("receiverBadge")).equals(KeyKeeper.getInstance(activity).getUserBadgeID()))));

        return (extras.get("receiverBadge") == null || (extras.get("receiverBadge") != null) && (!Objects.requireNonNull(extras.get("receiverBadge")).equals(KeyKeeper.getInstance(activity).getUserBadgeID())));
    }

    public void displayWrongUserAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so only the Ok button closes the dialog.
        builder.setTitle("Unauthorized User")
                .setMessage("Please sign in with correct user to see message.")
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        if(alertDialog != null){
            alertDialog.show();
        }
    }

    public void startPrivateConversationActivity(){
        // Needs threadID in the extras, which isPrivateMessageing checks; without it, get returns
        // null and toString throws.
        String threadID = extras.get("threadID").toString();
        Intent privateConversationIntent = new Intent(activity, PrivateConversationListActivity.class);
        privateConversationIntent.putExtra("EXTRA_THREAD_ID", threadID);
        activity.startActivity(privateConversationIntent);
    }

    public void startDiscussionBoard(){
        // Needs roomID in the extras, which isDiscussionBoard checks; the third argument is passed
        // as null.
        DiscussionBoardActivity.open(activity, extras.get("roomID").toString(), null);
    }

}
