/*
 * Builds a non-cancelable confirmation or notice dialog from the dialog_cancel layout, picking its
 * message from a type code. Yes and No report the type and YES or NO through onYesNoCallBack and
 * leave closing the dialog to the receiver. The two validation notices show only an OK button,
 * which closes the dialog itself. Callers construct it, set the callback, call build and show the
 * returned dialog; dismiss works only once build has stored it.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.google.android.material.button.MaterialButton;

public class CustomCancelDialog {
    /**
     * NO and YES are the btnId values passed to onYesNoClick.
     */
    public static final int NO = 0;
    public static final int YES = 1;

    /**
     * Type codes select the message. CustomTextInputDialog.NOTE (save note) and
     * CustomTextInputDialog.EMAIL (cancel message) are handled alongside these constants, and any
     * other code shows "Error".
     */
    public static final int CANCEL_AGENDA = 300;
    public static final int DELETE_AGENDA = 400;
    public static final int END_BEFORE_START = 500;
    public static final int LESS_THAN_TEN_MIN = 600;
    public static final int POLL = 700;

    private AlertDialog dialog;
    /**
     * Null until setOnYesNoClickCallBack is called. Yes and No call it directly, so it must be set
     * before the dialog is shown.
     */
    private onYesNoCallBack onYesNoCallBack;
    private AlertDialog.Builder builder;

    public void setOnYesNoClickCallBack(onYesNoCallBack callBack) {
        this.onYesNoCallBack = callBack;
    }

    public CustomCancelDialog(final Activity activity, final int type) {
        // The builder and inflater use the activity itself; only the Theme lookups below take the
        // application context.
        Context context = activity.getApplicationContext();
        builder = new AlertDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_cancel, null);
        getBuilder().setView(layout);
        TextView txt = layout.findViewById(R.id.cancel_text);
        // The CustomTextInputDialog constants share this switch, so they must differ from 300 to
        // 700 or the duplicate case labels would not compile.
        switch (type) {
            case CustomTextInputDialog.NOTE:
                txt.setText("You have made changes to your note. Would you like to save it?");
                break;

            case CANCEL_AGENDA:
                txt.setText("Cancelling the event will not save any changes that you have made. Are you sure you want to continue?");
                break;

            case DELETE_AGENDA:
                txt.setText("Deleting the event will remove it from MyAgenda page. Are you sure you want to continue?");
                break;

            case CustomTextInputDialog.EMAIL:
                txt.setText("Cancelling the message will remove the content and not be sent. Are you sure you want to continue?");
                break;

            case END_BEFORE_START:
                txt.setText("Your start time must be before your end time");
                break;

            case LESS_THAN_TEN_MIN:
                txt.setText("Your event must be at least 10 minutes long");
                break;

            case POLL:
                txt.setText("Exiting the polling will remove all content and not be saved. Are you sure you want to continue?");
                break;

            default:
                txt.setText("Error");
        }
        MaterialButton no = layout.findViewById(R.id.cancel_no_button);
        MaterialButton yes = layout.findViewById(R.id.cancel_yes_button);
        MaterialButton ok = layout.findViewById(R.id.cancel_ok_button);

        // Both validation notices are information only, so Yes and No are hidden and OK is shown.
        // For every other type, OK keeps the visibility set in the layout.
        if (type == END_BEFORE_START || type == LESS_THAN_TEN_MIN) {
            yes.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
        }

        // wrap and mutate give this button its own drawable state, so the theme tint does not
        // spread to other views sharing the same background.
        final Drawable yesDrawable = DrawableCompat.wrap(yes.getBackground());
        yesDrawable.mutate();
        DrawableCompat.setTint(yesDrawable, Theme.getInstance(context).getThemeColorTop());
        yesDrawable.setBounds(0, 0, yesDrawable.getIntrinsicWidth(), yesDrawable.getIntrinsicHeight());

        final Drawable okDrawable = DrawableCompat.wrap(ok.getBackground());
        okDrawable.mutate();
        DrawableCompat.setTint(okDrawable, Theme.getInstance(context).getThemeColorTop());
        okDrawable.setBounds(0, 0, okDrawable.getIntrinsicWidth(), okDrawable.getIntrinsicHeight());

        // White text is used only when the theme colour is dark; otherwise the layout's text
        // colour stays.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(context).getThemeColorTop())) {
            yes.setTextColor(Color.WHITE);
            ok.setTextColor(Color.WHITE);
        }

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing type lets one callback tell apart the dialogs it serves.
                onYesNoCallBack.onYesNoClick(type, NO);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onYesNoCallBack.onYesNoClick(type, YES);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    /**
     * Each call creates a fresh dialog and replaces the stored one, so dismiss closes the most
     * recently built dialog. Because it is not cancelable, the back key and outside taps do not
     * close it.
     */
    public AlertDialog build() {
        dialog = builder.create();
        dialog.setCancelable(false);
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface onYesNoCallBack {
        void onYesNoClick(int type, int btnId);
    }
}
