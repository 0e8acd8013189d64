/*
 * Lets the user write an email to an exhibitor. The click opens a text input dialog headed with a
 * contact name; the dialog's button puts the typed text into a mailto intent for the exhibitor
 * contact's address, then closes the dialog.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.dialogs.CustomTextInputDialog;

/**
 * Writes an email to the exhibitor's contact in the email dialog, then hands it to the mail app.
 */
public class EmailButton extends CustomButton {
    private final Activity activity;
    private final Exhibitor exhibitor;
    private final String contactName;

    public EmailButton(Activity activity, Exhibitor exhibitor, String firstName, String lastName) {
        this.activity = activity;
        this.exhibitor = exhibitor;
        // Null parts become empty and trim drops the stray space, so first "Jo" with a null last
        // name gives "Jo", and two nulls give "".
        this.contactName = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    @Override
    public int getPicture() {
        return R.drawable.ic_button_email;
    }

    @Override
    public String getLabel() {
        return "Email";
    }

    public void onButtonClick() {
        CustomTextInputDialog dialog = new CustomTextInputDialog(activity, null, CustomTextInputDialog.EMAIL,
                contactName.isEmpty() ? exhibitor.getName() : contactName);
        AlertDialog alertDialog = dialog.build();
        dialog.setOnButtonClickCallBack(input -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + exhibitor.getContact().getEmail()));
            intent.putExtra(Intent.EXTRA_TEXT, input);
            activity.startActivity(intent);
            alertDialog.dismiss();
        });
        alertDialog.show();
    }
}
