/*
 * Shows an AlertDialog with one text field in one of two modes: NOTE edits the note stored for a
 * bookmark, EMAIL drafts a message to a recipient. The constructor inflates the layout, tints the
 * buttons, sets the mode's texts and wires the listeners, and build() then creates the dialog and
 * its cancel handling, so build() must run before dismiss() or any path that calls it. Text leaves
 * through onButtonClickCallBack. When the cancel button is pressed with edited or non-empty text,
 * a CustomCancelDialog asks for confirmation and reports back to onYesNoClick, which decides what
 * is returned and which dialogs close.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

public class CustomTextInputDialog implements CustomCancelDialog.onYesNoCallBack {

    /**
     * Mode values for the constructor; they are also passed to CustomCancelDialog as its dialog
     * type and come back as dialogType in onYesNoClick.
     */
    public static final int NOTE = 100;
    public static final int EMAIL = 200;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Confirmation dialog built from customCancelDialog; dialog above is this dialog, assigned
     * only in build().
     */
    private AlertDialog ad;

    private int inputType;

    private TextInputEditText textInputEditText;
    private MaterialButton button;
    private MaterialButton grayButton;

    private CustomCancelDialog customCancelDialog;

    /**
     * Note as loaded and decoded in NOTE mode, compared with the field to detect edits; stays null
     * in EMAIL mode.
     */
    private String oldString;

    public interface onButtonClickCallBack{
        void onDialogButtonClick(String input);
    }

    private onButtonClickCallBack onButtonClickCallBack;

    public void setOnButtonClickCallBack(CustomTextInputDialog.onButtonClickCallBack onButtonClickCallBack) {
        this.onButtonClickCallBack = onButtonClickCallBack;
    }

    /**
     * In NOTE mode bookmarkKeyId names the note's bookmark; in EMAIL mode recipient is shown in
     * the title. Set the button callback and call build() before any button can be pressed,
     * because both fields are used without null checks.
     */
    public CustomTextInputDialog(Activity activity, String bookmarkKeyId, int mode, String recipient){
        // Keeps a reference to the outer instance so the anonymous listener can register it as the
        // yes/no callback.
        CustomTextInputDialog ctid = this;

        Context c = activity.getApplicationContext();

        inputType = mode;
        builder = new AlertDialog.Builder(activity);

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_text_input, null);

        textInputEditText = view.findViewById(R.id.note_edit_text);

        TextView textView = view.findViewById(R.id.text_view_dialog);

        MaterialButton cancelButton = view.findViewById(R.id.cancel_button_input_dialog);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In NOTE mode the confirmation appears only if the text differs from the loaded
                // note: loaded "abc" with field "abc" closes at once, field "abcd" asks first.
                if (mode == NOTE) {
                    if (!oldString.equals(Objects.requireNonNull(textInputEditText.getText()).toString())) {
                        customCancelDialog = new CustomCancelDialog(activity, mode);
                        customCancelDialog.setOnYesNoClickCallBack(ctid);
                        ad = customCancelDialog.build();
                        ad.show();
                    } else {
                        dismiss();
                    }
                } else if (mode == EMAIL) {
                    // In EMAIL mode any non-empty draft asks for confirmation, and an empty field
                    // closes at once.
                    if (Objects.requireNonNull(textInputEditText.getText()).toString().length() > 0) {
                        customCancelDialog = new CustomCancelDialog(activity, mode);
                        customCancelDialog.setOnYesNoClickCallBack(ctid);
                        ad = customCancelDialog.build();
                        ad.show();
                    }else{
                        dismiss();
                    }
                }
            }
        });

        button = view.findViewById(R.id.button_input_dialog);

        grayButton = view.findViewById(R.id.gray_button_input_dialog);

        // mutate() gives this button its own drawable state, so the tint does not spread to other
        // views that share the same background.
        Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
        wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, Theme.getInstance(c).getThemeColorTop());
        wrappedDrawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());

        Drawable grayWrappedDrawable = DrawableCompat.wrap(grayButton.getBackground());
        grayWrappedDrawable.mutate();
        DrawableCompat.setTint(grayWrappedDrawable, Theme.getInstance(c).getGamingGreen());
        grayWrappedDrawable.setBounds(0, 0, grayWrappedDrawable.getIntrinsicWidth(), grayWrappedDrawable.getIntrinsicHeight());

        if (mode == NOTE) {
            String note = Bookmark.findNotedFromDbByDbKeyId(activity.getApplicationContext(), bookmarkKeyId);
            String note2 = note.replace("%20", "+");
            // The note is decoded as URL form encoding, so "a+b%21" becomes "a b!". If the charset
            // exception is thrown, note2 keeps the note with "%20" replaced by "+".
            try {
                note2 = URLDecoder.decode(note, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            oldString = note2;
            textInputEditText.setText(oldString);
            textView.setText("Note");
            button.setText("Save");
            cancelButton.setText("Return");
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            grayButton.setVisibility(View.GONE);
        } else if (mode == EMAIL) {
            // EMAIL starts with an empty field, so only the gray button shows, and the active Send
            // button stays hidden and disabled until text is typed.
            textView.setText("Send an email to: " + recipient);
            button.setText("Send");
            grayButton.setText("Send");
            button.setVisibility(View.GONE);
            button.setEnabled(false);
            grayButton.setVisibility(View.VISIBLE);
        }

        // Puts the caret after any prefilled note; in EMAIL mode the length is 0.
        textInputEditText.setSelection(Objects.requireNonNull(textInputEditText.getText()).length());

        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only EMAIL swaps buttons: an empty field shows the gray one, any text shows the
                // active one. NOTE keeps its Save button throughout.
                if (mode == EMAIL){
                    if (textInputEditText.getText().toString().length() == 0) {
                        button.setVisibility(View.GONE);
                        button.setEnabled(false);
                        grayButton.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                        grayButton.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the active button gets white text, for contrast with the dark theme tint applied to
        // it.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(c).getThemeColorTop())) {
            button.setTextColor(Color.WHITE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current text to the callback without closing the dialog; closing is up
                // to the caller.
                onButtonClickCallBack.onDialogButtonClick(Objects.requireNonNull(textInputEditText.getText()).toString());
            }
        });

        getBuilder().setView(view);
    }

    public AlertDialog.Builder getBuilder(){
        return builder;
    }

    /**
     * NOTE is cancelable, so back or an outside touch fires onCancel below. EMAIL is not, so only
     * its buttons close it. Any other mode keeps the default.
     */
    public AlertDialog build(){
        dialog = builder.create();
        if (inputType == NOTE) {
            dialog.setCancelable(true);
        } else if (inputType == EMAIL) {
            dialog.setCancelable(false);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // In NOTE mode cancelling counts as saving: the current field text is sent, not
                // oldString.
                if (inputType == NOTE) {
                    onButtonClickCallBack.onDialogButtonClick(Objects.requireNonNull(textInputEditText.getText()).toString());
                }
            }
        });

        // Opens the keyboard with the dialog. The window exists once create() has run.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * Requires build() to have assigned dialog.
     */
    public void dismiss(){
        dialog.dismiss();
    }

    // Handles the choice made in the cancel confirmation dialog.
    @Override
    public void onYesNoClick(int dialogType, int buttonChoice){
        // dialogType is the mode this dialog passed to CustomCancelDialog; button choices other
        // than YES and NO do nothing.
        if (dialogType == NOTE){
            // Yes returns the edited text and No returns oldString; either way both
            // dialogs close.
            if (buttonChoice == CustomCancelDialog.YES) {
                onButtonClickCallBack.onDialogButtonClick(Objects.requireNonNull(textInputEditText.getText()).toString());
                dismiss();
                customCancelDialog.dismiss();
            }else if (buttonChoice == CustomCancelDialog.NO) {
                onButtonClickCallBack.onDialogButtonClick(Objects.requireNonNull(oldString));
                dismiss();
                customCancelDialog.dismiss();
            }
        }else if (dialogType == EMAIL){
            // Yes closes both dialogs and discards the draft; No closes only the
            // confirmation, so editing continues.
            if (buttonChoice == CustomCancelDialog.YES) {
                dismiss();
                customCancelDialog.dismiss();

            }else if (buttonChoice == CustomCancelDialog.NO) {
                customCancelDialog.dismiss();
            }
        }

    }

}
