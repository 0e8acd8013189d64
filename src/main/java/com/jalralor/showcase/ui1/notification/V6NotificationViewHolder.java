/*
 * Renders one alert row with an unread dot, its description and a formatted time. Tapping a row
 * marks the alert read and opens a dialog with the full text. The click listener set in bind()
 * records the key through the shared broker, which persists it, and then builds the dialog, where
 * web URLs become tappable links.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.utils.CalculateDateUtils;

public class V6NotificationViewHolder extends RecyclerView.ViewHolder {

    private ImageView dot;
    private TextView description;
    private TextView time;
    private Activity activity;
    private NotificationCenterDataBroker notificationCenterDataBroker;

    public V6NotificationViewHolder(View itemView, Activity activity, NotificationCenterDataBroker notificationCenterDataBroker) {
        super(itemView);
        this.notificationCenterDataBroker = notificationCenterDataBroker;
        this.activity = activity;
        dot = itemView.findViewById(R.id.notification_dot);
        description = itemView.findViewById(R.id.notification_description);
        time = itemView.findViewById(R.id.notification_time);
    }

    public void bind(final NotificationV2 notification, final boolean isClicked){
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows stay aligned.
        if (isClicked){
            dot.setVisibility(View.INVISIBLE);
        } else {
            dot.setVisibility(View.VISIBLE);
        }

        description.setText(notification.getDescription());
        String timeStamp = CalculateDateUtils.getTimeStamp(notification.getCreatedDate(), 2);
        time.setText(timeStamp);

        // Each bind replaces the previous listener, so a recycled view always acts on its current
        // alert.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is hidden immediately rather than waiting for a rebind to pick up the
                // updated set.
                dot.setVisibility(View.INVISIBLE);

                // isClicked is the state captured at bind time, so only rows that were unread when
                // bound write the key.
                if (!isClicked) {
                    notificationCenterDataBroker.addPastNotificationKey(notification.getKeyId());
                }

                displayAlertDialog(activity, notification);
            }
        });
    }

    private void displayAlertDialog(Activity activity, NotificationV2 notification){

        TextView desc = new TextView(activity);
        SpannableString s = new SpannableString(notification.getDescription());
        // Linkify marks web addresses as spans, and LinkMovementMethod makes them respond to taps;
        // without it the links would show but do nothing.
        Linkify.addLinks(s, Linkify.WEB_URLS);
        desc.setText(s);
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        FrameLayout f = new FrameLayout(activity);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(80,50,80,30);
        desc.setLayoutParams(frameParams);
        f.addView(desc);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Notification");
        dialogBuilder.setView(f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;

        dialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog ad = dialogBuilder.create();
        ad.show();
        // The button exists only after show(), so its layout params are applied last, giving it
        // weight 1 and center gravity within the button row.
        Button buttonOk = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
        buttonOk.setLayoutParams(params);
    }

    /**
     * Inflates the row layout without attaching it, because RecyclerView attaches item views
     * itself.
     */
    public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_v6_notification, parent, false);
    }
}
