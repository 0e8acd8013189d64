/*
 * Runs a modal dialog that creates a new agenda entry or edits and deletes an existing one,
 * storing it through UserAgenda and reporting the result to a NewEventDialogCallback as a
 * MyAgendaEvent. The constructor wires every field listener and, in update mode, loads the stored
 * entry by key and fills the fields; build() must then create the dialog before it is shown or
 * dismissed. Start and end times come from a CustomDateTimeDialog picker whose choice returns
 * through onDateTimeSelected, keyed by which field asked. The end is checked against the start and
 * forced onto the start's day, and startDate and endDate hold the values that save writes out.
 * Discard and delete confirmations go through CustomCancelDialog and return through onYesNoClick.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.dialogs.CustomCancelDialog;
import com.jalralor.showcase.ui1.dialogs.CustomDateTimeDialog;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.utils.Formatter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Serves as the listener for both the yes/no prompts and the date-time picker it opens, so their
 * answers land back in this object's shared fields.
 */
public class NewEventDialog implements CustomCancelDialog.onYesNoCallBack, CustomDateTimeDialog.onDateTimeCallback {

    private Activity activity;
    private AlertDialog.Builder builder;
    private AlertDialog newEventAlertDialog;
    private AlertDialog cancelAlertDialog;
    private TextInputEditText titleEditText;
    private TextInputEditText locationEditText;
    private TextInputEditText startEditText;
    private TextInputEditText endEditText;
    private Switch alertSwitch;
    private TextInputEditText notesEditText;

    private String title;
    private String location;

    /**
     * Each field's first change event is taken as loading rather than editing, so in update mode
     * the prefilled values do not count as changes; only later events set changesMade.
     */
    private boolean changesMade = false;
    private boolean titleLoaded = false;
    private boolean locationLoaded = false;
    private boolean startDateLoaded = false;
    private boolean endDateLoaded = false;
    private boolean switchLoaded = false;
    private boolean notesLoaded = false;

    /**
     * The two mode codes that decide whether save inserts or updates, whether cancel checks
     * emptiness or changesMade, and whether delete asks for confirmation.
     */
    public static final int NEW_EVENT = 937;
    public static final int UPDATE_EVENT = 585;
    /**
     * Request codes handed to the picker and returned in onDateTimeSelected to tell which field
     * the chosen value belongs to.
     */
    public static final int START_TEXT_FIELD = 1;
    public static final int END_TEXT_FIELD = 2;

    /**
     * Full date-times used by save; endDate is set to null when a new start is picked and is
     * filled again only by an end that passes isEndDateCorrect.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Loaded only in UPDATE_EVENT mode, then shared by the save and delete paths.
     */
    private UserAgenda updateUserAgenda;

    /**
     * Kept in a field because inside the anonymous listeners below "this" means the listener, not
     * the dialog that must receive the yes/no answer.
     */
    private CustomCancelDialog.onYesNoCallBack onYesNoCallBack = this;
    private NewEventDialogCallback callback;

    /**
     * updateOrNew must be NEW_EVENT or UPDATE_EVENT. keyId is read only for UPDATE_EVENT.
     * eventId is passed unchanged into every MyAgendaEvent built here. Call build() before
     * showing or dismissing.
     */
    public NewEventDialog(NewEventDialogCallback callback, Activity activity, FragmentManager fragmentManager, int updateOrNew, Long eventId, String keyId) {

        this.activity = activity;
        this.callback = callback;

        //Create the builder...
        builder = new AlertDialog.Builder(activity);

        // Inflated with no parent, because the AlertDialog supplies the container when it is
        // built.
        View newEventDialogView = activity.getLayoutInflater().inflate(R.layout.dialog_new_event, null);

        getBuilder().setView(newEventDialogView);

        titleEditText = newEventDialogView.findViewById(R.id.title_field2);
        // The focus listener handles the tap that gives the field focus and the click listener
        // later taps, since a field focusable in touch mode reports no click for the tap that
        // focuses it.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleEditText.setError(null);
                }
            }
        });
        titleEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleEditText.setError(null);
            }
        });
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same load-then-change pattern is repeated for every watched field below.
                if (titleLoaded) changesMade = true;
                else titleLoaded = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        locationEditText = newEventDialogView.findViewById(R.id.location_field2);
        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (locationLoaded) changesMade = true;
                else locationLoaded = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        startEditText = newEventDialogView.findViewById(R.id.start_time_field2);
        startEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startEditText.setError(null);
                    endEditText.setError(null);
                    // Opening the picker from both focus and click means a tap on the start field
                    // always brings the picker up, whether or not it was already focused.
                    getDateAndTimePicker(START_TEXT_FIELD);
                }
            }
        });
        startEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditText.setError(null);
                endEditText.setError(null);
                getDateAndTimePicker(START_TEXT_FIELD);
            }
        });
        startEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (startDateLoaded) changesMade = true;
                else startDateLoaded = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        endEditText = newEventDialogView.findViewById(R.id.end_time_field2);
        endEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // No end can be picked before a start exists, because the end takes its day
                    // from the start field's text.
                    if(Objects.requireNonNull(startEditText.getText()).toString().length() == 0) {
                        endEditText.setError("Choose start date first");
                    } else {
                        endEditText.setError(null);
                        getDateAndTimePicker(END_TEXT_FIELD);
                    }
                }
            }
        });
        endEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Objects.requireNonNull(startEditText.getText()).toString().length() == 0) {
                    endEditText.setError("Choose start date first");
                } else {
                    endEditText.setError(null);
                    getDateAndTimePicker(END_TEXT_FIELD);
                }
            }
        });
        endEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (endDateLoaded) changesMade = true;
                else endDateLoaded = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        alertSwitch = newEventDialogView.findViewById(R.id.new_event_switch);
        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchLoaded) changesMade = true;
                else switchLoaded = true;
            }
        });

        notesEditText = newEventDialogView.findViewById(R.id.new_event_notes2);
        notesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (notesLoaded) changesMade = true;
                else notesLoaded = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView deleteEvent = newEventDialogView.findViewById(R.id.delete_event);
        deleteEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entry has nothing stored yet, so delete just closes; an existing one is
                // removed only after the user confirms.
                if (updateOrNew == UPDATE_EVENT) {
                    CustomCancelDialog customCancelDialog = new CustomCancelDialog(activity, CustomCancelDialog.DELETE_AGENDA);
                    customCancelDialog.setOnYesNoClickCallBack(onYesNoCallBack);
                    cancelAlertDialog = customCancelDialog.build();
                    cancelAlertDialog.show();
                } else {
                    dismiss();
                }
            }
        });

        //Cancel Button
        MaterialButton cancelButton = newEventDialogView.findViewById(R.id.new_event_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new entry prompts when any text field holds text, the switch being ignored; an
                // existing entry prompts only after a change past loading. Otherwise the dialog
                // closes at once.
                if(updateOrNew == NEW_EVENT && !areAllFieldsEmpty()) {
                   displayCancelDialog();
                }
                else if(updateOrNew == UPDATE_EVENT && changesMade) {
                    displayCancelDialog();
                }
                else {
                    dismiss();
                }
            }
        });

        //Save Button
        MaterialButton saveButton = newEventDialogView.findViewById(R.id.new_event_save_button);
        // The background is wrapped and mutated before tinting so the theme color is applied to
        // this button's drawable alone and not to others that share its state.
        Drawable drawable = DrawableCompat.wrap(saveButton.getBackground());
        drawable.mutate();
        DrawableCompat.setTint(drawable, ((Theme.getInstance(activity.getApplicationContext())).getThemeColorTop()));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // White text keeps the label readable when the theme color is dark.
        if(ColorUtilsKt.isColorDark((Theme.getInstance(activity.getApplicationContext())).getThemeColorTop()))
            saveButton.setTextColor(Color.WHITE);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Title, start and end are required; location and notes may be empty.
                if(Objects.requireNonNull(titleEditText.getText()).length() != 0 && Objects.requireNonNull(startEditText.getText()).length() != 0 && Objects.requireNonNull(endEditText.getText()).length() != 0) {

                    if (Objects.requireNonNull(locationEditText.getText()).length() == 0) locationEditText.setText("");
                    if (Objects.requireNonNull(notesEditText.getText()).length() == 0) notesEditText.setText("");

                    title = Objects.requireNonNull(titleEditText.getText()).toString();
                    location = Objects.requireNonNull(locationEditText.getText()).toString();

                    if (updateOrNew == NEW_EVENT) {

                        UserAgenda userAgenda = new UserAgenda();
                        userAgenda.setTitle(titleEditText.getText().toString());
                        userAgenda.setLocation(locationEditText.getText().toString());

                        // The US locale keeps stored date strings in ASCII digits whatever the
                        // device locale; the same pattern is parsed back in getCalendar and in
                        // update mode.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                        String startDateString = dateFormat.format(startDate);
                        String endDateString = dateFormat.format(endDate);

                        // Building the calendars from the formatted strings trims them to whole
                        // seconds, so the event shown matches what was stored.
                        Calendar startCalendar = getCalendar(startDateString);
                        Calendar endCalendar = getCalendar(endDateString);

                        userAgenda.setStartDate(startDateString);
                        userAgenda.setEndDate(endDateString);
                        userAgenda.setLocalAlert(alertSwitch.isChecked());
                        userAgenda.setDescription(Objects.requireNonNull(notesEditText.getText()).toString());
                        // The key returned by the insert becomes the event's key, while eventId is
                        // passed through unchanged.
                        String newKeyId = userAgenda.insertToDb(activity.getApplicationContext());

                        MyAgendaEvent myAgendaEvent = new MyAgendaEvent(eventId, title, location, startCalendar, endCalendar, Color.YELLOW, newKeyId);

                        callback.updateEventList(myAgendaEvent);

                    } else if (updateOrNew == UPDATE_EVENT) {

                        updateUserAgenda.setTitle(titleEditText.getText().toString());
                        updateUserAgenda.setLocation(locationEditText.getText().toString());

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                        String startDateString = dateFormat.format(startDate);
                        String endDateString = dateFormat.format(endDate);

                        Calendar newStartCalendar = getCalendar(startDateString);
                        Calendar newEndCalendar = getCalendar(endDateString);

                        updateUserAgenda.setStartDate(startDateString);
                        updateUserAgenda.setEndDate(endDateString);
                        updateUserAgenda.setLocalAlert(alertSwitch.isChecked());
                        updateUserAgenda.setDescription(notesEditText.getText().toString());
                        // Updates the same stored row that was loaded, so the event keeps that
                        // row's existing key.
                        updateUserAgenda.updateToDb(activity.getApplicationContext());

                        MyAgendaEvent myAgendaEvent = new MyAgendaEvent(eventId, title, location, newStartCalendar, newEndCalendar, Color.YELLOW, updateUserAgenda.getKeyId());
                        callback.updateEventList(myAgendaEvent);

                    }

                    // Reached after either mode saves; a failed validation skips this and leaves
                    // the dialog open with field errors.
                    dismiss();
                }
                else {
                    // Each empty required field gets its own error, so several can show at once.
                    if (Objects.requireNonNull(titleEditText.getText()).length() == 0) {
                        titleEditText.setError("Title field cannot be empty");
                    }
                    if (Objects.requireNonNull(startEditText.getText()).length() == 0) {
                        startEditText.setError("Starts field cannot be empty");
                    }
                    if (Objects.requireNonNull(endEditText.getText()).length() == 0) {
                        endEditText.setError("Ends field cannot be empty");
                    }
                }
            }
        });

        if (updateOrNew == UPDATE_EVENT) {

            deleteEvent.setVisibility(View.VISIBLE);

            // Loaded before filling the fields so that their first change events count as loading.
            updateUserAgenda = UserAgenda.findUserAgendaInDbByKeyId(activity.getApplicationContext(), keyId);
            titleEditText.setText(updateUserAgenda.getTitle());
            locationEditText.setText(updateUserAgenda.getLocation());

            String startDatePresentation = Formatter.convertNewAgendaDate(updateUserAgenda.getStartDate(), 18);
            String endDatePresentation = Formatter.convertNewAgendaDate(updateUserAgenda.getEndDate(), 18);
            // The end field holds only the time and its AM/PM marker, the second and third
            // space-separated parts, matching what onDateTimeSelected writes there.
            String[] endDateArray = endDatePresentation.split(" ");
            String endTimePresentation = endDateArray[1] + " " + endDateArray[2];

            startEditText.setText(startDatePresentation);
            endEditText.setText(endTimePresentation);

            alertSwitch.setChecked(updateUserAgenda.isLocalAlert());
            notesEditText.setText(updateUserAgenda.getDescription());

            // Restored from the stored strings so an unchanged entry can be saved without picking
            // the times again.
            startDate = Formatter.parseDate(updateUserAgenda.getStartDate(), "yyyy-MM-dd HH:mm:ss");
            endDate = Formatter.parseDate(updateUserAgenda.getEndDate(), "yyyy-MM-dd HH:mm:ss");
        }
    }

    //Builder...
    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    //Build...
    public AlertDialog build() {
        // Not cancelable, so back and outside taps cannot close it and the only ways out are the
        // buttons with their discard prompt. The transparent window background lets the layout's
        // own background show.
        newEventAlertDialog = builder.create();
        newEventAlertDialog.setCancelable(false);
        Objects.requireNonNull(newEventAlertDialog.getWindow()).setBackgroundDrawableResource(R.color.transparent);
        return newEventAlertDialog;
    }

    /**
     * Requires build() to have run, since newEventAlertDialog is created only there.
     */
    public void dismiss() {
        newEventAlertDialog.dismiss();
    }

    /**
     * updateEventList receives the saved event after a save; refreshMyAgenda follows a delete,
     * which yields no event to pass.
     */
    public interface NewEventDialogCallback {
        void updateEventList(MyAgendaEvent myAgendaEvent);
        void refreshMyAgenda();
    }

    /**
     * Calendar.getInstance uses the device's default time zone, the same one SimpleDateFormat used
     * to write the string.
     */
    private Calendar getCalendar(String dateString) {
        Date date = Formatter.parseDate(dateString, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The alert switch is not checked, so toggling it alone does not trigger the discard prompt
     * for a new entry.
     */
    private boolean areAllFieldsEmpty() {
        return (TextUtils.isEmpty(titleEditText.getText())
                && TextUtils.isEmpty(locationEditText.getText())
                && TextUtils.isEmpty(startEditText.getText())
                && TextUtils.isEmpty(endEditText.getText())
                && TextUtils.isEmpty(notesEditText.getText()));
    }

    private void getDateAndTimePicker(int requestCode) {

        // A new picker is made for each request, and its answer comes back through
        // onDateTimeSelected with the same request code.
        CustomDateTimeDialog dateTimeDialog = new CustomDateTimeDialog(activity, requestCode);
        dateTimeDialog.setOnDateTimeSelectedCallBack(this);
        AlertDialog dialog = dateTimeDialog.build();
        dialog.show();
    }

    /**
     * Compares minutes since midnight and ignores the dates, because the end is always placed on
     * the start's day. A start of 09:00 (540) and an end of 09:05 (545) differ by 5 and fail the
     * 10-minute minimum. An end of 08:00 (480) fails as earlier than the start. Each failure shows
     * a notice (END_BEFORE_START or LESS_THAN_TEN_MIN) and leaves endDate and the end field
     * unchanged. Requires startDate to be set.
     */
    private boolean isEndDateCorrect(Date endDateDate) {

        Calendar startCalendar = GregorianCalendar.getInstance();
        startCalendar.setTime(startDate);
        int startHours = startCalendar.get(Calendar.HOUR_OF_DAY);
        int startMins = startCalendar.get(Calendar.MINUTE);

        Calendar endCalendar = GregorianCalendar.getInstance();
        endCalendar.setTime(endDateDate);
        int endHours = endCalendar.get(Calendar.HOUR_OF_DAY);
        int endMins = endCalendar.get(Calendar.MINUTE);

        int startMinutes = startHours * 60 + startMins;
        int endMinutes = endHours * 60 + endMins;

        // An end equal to the start passes this check with a difference of zero and is caught by
        // the ten-minute check below.
        if(startMinutes > endMinutes) {
            CustomCancelDialog customCancelDialog = new CustomCancelDialog(activity, CustomCancelDialog.END_BEFORE_START);
            // These notice prompts get no yes/no callback, unlike the discard and delete prompts.
            cancelAlertDialog = customCancelDialog.build();
            cancelAlertDialog.show();
            return false;
        }

        int minutes = endMinutes - startMinutes;

        if(minutes < 10) {
            CustomCancelDialog customCancelDialog = new CustomCancelDialog(activity, CustomCancelDialog.LESS_THAN_TEN_MIN);
            cancelAlertDialog = customCancelDialog.build();
            cancelAlertDialog.show();
            return false;
        }

        return true;
    }

    private void displayCancelDialog() {
        CustomCancelDialog customCancelDialog = new CustomCancelDialog(activity, CustomCancelDialog.CANCEL_AGENDA);
        customCancelDialog.setOnYesNoClickCallBack(onYesNoCallBack);
        cancelAlertDialog = customCancelDialog.build();
        cancelAlertDialog.show();
    }

    /**
     * CANCEL_AGENDA is the discard prompt and DELETE_AGENDA the delete prompt; YES confirms. The
     * prompt itself is dismissed in every case.
     */
    @Override
    public void onYesNoClick(int requestCode, int clickCode) {
        if (requestCode == CustomCancelDialog.CANCEL_AGENDA) {
            if (clickCode == CustomCancelDialog.YES) {
                dismiss();
            }
        } else if (requestCode == CustomCancelDialog.DELETE_AGENDA) {
            if (clickCode == CustomCancelDialog.YES) {
                // The row is removed before the callback so the refreshed list no longer includes
                // it, and the dialog closes after.
                updateUserAgenda.removeFromDb(activity);
                callback.refreshMyAgenda();
                dismiss();

            }
        }
        // cancelAlertDialog holds the most recently shown prompt, which is the one that answered.
        cancelAlertDialog.dismiss();
    }

    @Override
    public void onDateTimeSelected(String dateAndTime, Date date, int requestCode) {

        // The request code is the field passed to the picker by getDateAndTimePicker.
        if (requestCode == START_TEXT_FIELD) {
            // The field shows the picker's display text while startDate holds the matching value
            // used for saving and for end checks.
            startEditText.setText(dateAndTime);
            startDate = date;
            // an end picked for the earlier start is picked again for this one
            endEditText.setText("");
            endDate = null;

        } else if (requestCode == END_TEXT_FIELD) {

            if(isEndDateCorrect(date)) {
                // The end takes its day from the start field's first part and only its time and
                // marker from the pick. A start reading "<day> 09:00 AM" and a pick reading
                // "<other day> 10:30 AM" give "<day> 10:30 AM", and the field shows "10:30 AM".
                String combinedTime = Objects.requireNonNull(startEditText.getText()).toString();
                String[] startParts = combinedTime.split(" ");

                String[] pickedParts = dateAndTime.split(" ");
                String combinedAndFormatted = startParts[0] + " " + pickedParts[1] + " " + pickedParts[2];
                String formattedForField = pickedParts[1] + " " + pickedParts[2];

                endEditText.setText(formattedForField);

                // The hh and a fields read the 12-hour time with its marker; the US locale makes
                // the AM and PM markers parse as written.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

                Date combinedEndDate = null;

                try {
                    combinedEndDate = dateFormat.parse(combinedAndFormatted);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                endDate = combinedEndDate;
            }
        }
    }
}
