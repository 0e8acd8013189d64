/*
 * Shows one multi-select question as a column of checkboxes, some of them paired with a text
 * field, and lets the user tick up to the question's answer limit. Each tick or untick is written
 * straight into the option's userAnswer, so the question object the activity holds carries the
 * answers, and options answered earlier come back ticked. numOfCheckboxesSelected counts the ticks
 * and drives the activity's next and grey buttons passed into the constructor, with next visible
 * only when at least one box is ticked. At the limit it disables every unticked box, and dropping
 * one below the limit enables them all again.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PollingCheckBoxFragment extends BottomNavLinkedFragment {

    /**
     * These are compared with each option's answer type; an option of any other type still gets a
     * checkbox and a listener, but that checkbox is never added to the layout.
     */
    private static final String CHECKBOX_OPTION = "checkbox";
    private static final String INPUT_FIELD_OPTION = "text_field";

    private LinearLayout checkBoxLayout;
    private PollingObject.PollQuestion pollQuestion;
    private TextView titleTV;
    private TextView limitTV;
    /**
     * This counts restored ticks as well as ticks made by the user, and it drives both the limit
     * and the button swap.
     */
    private int numOfCheckboxesSelected = 0;
    /**
     * This holds the text field of the last text-field option built, or null when there is none;
     * the checkbox listener uses it to clear focus.
     */
    private EditText editText = null;

    private MaterialButton nextButton;
    private MaterialButton grayButton;


    /**
     * The buttons belong to the activity, and this fragment only toggles their visibility.
     */
    public PollingCheckBoxFragment(PollingObject.PollQuestion pollQuestion, MaterialButton nextButton, MaterialButton grayButton) {
        this.pollQuestion = pollQuestion;
        this.nextButton = nextButton;
        this.grayButton = grayButton;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Grey is shown and Next hidden until a tick exists; onViewCreated switches them back when
        // a restored answer is already ticked.
        nextButton.setVisibility(View.GONE);
        grayButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_polling_check_box, container, false);

        checkBoxLayout = view.findViewById(R.id.checkbox_linear_layout);
        titleTV = view.findViewById(R.id.polling_check_box_title);
        limitTV = view.findViewById(R.id.polling_check_box_limit);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        titleTV.setText(pollQuestion.getQuestionTitle());
        limitTV.setText(String.format(Locale.US,"(limit %d)",pollQuestion.getAnswerLimit()));

        List<CheckBox> checkBoxList = new ArrayList<>();
        for(PollingObject.PollAnswerOption option: pollQuestion.getAnswerOptionList()){

            CheckBox checkBox = new CheckBox(getActivity());
            if(option.getUserAnswer() != null){
                // A restored tick is counted here before the change listener is attached, so
                // setChecked does not fire the listener and the count is not doubled.
                if((Boolean)option.getUserAnswer()){
                    checkBox.setChecked(true);
                    numOfCheckboxesSelected++;
                    nextButton.setVisibility(View.VISIBLE);
                    grayButton.setVisibility(View.GONE);
                }
            }
            checkBoxList.add(checkBox);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins and the text field's width of 800 are in pixels.
            params.setMargins(50,15,10,15);
            checkBox.setLayoutParams(params);

            if(option.getAnswerType().equals(CHECKBOX_OPTION)){
                checkBox.setText(option.getAnswerTitle());
                checkBoxLayout.addView(checkBox);
            }else if(option.getAnswerType().equals(INPUT_FIELD_OPTION)){
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                editText = new EditText(getActivity());
                editText.setWidth(800);
                editText.setHint(option.getAnswerTitle());
                editText.setMaxLines(1);

                linearLayout.addView(checkBox);
                linearLayout.addView(editText);
                checkBoxLayout.addView(linearLayout);

                // Tapping the field toggles its checkbox, but it ticks the box only while the
                // count is below the limit.
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkBox.isChecked()){
                            checkBox.setChecked(false);
                        }else if(!checkBox.isChecked()){
                            if(numOfCheckboxesSelected < pollQuestion.getAnswerLimit()){
                                checkBox.setChecked(true);
                            }

                        }
                    }
                });

                // Gaining focus toggles the box under the same limit rule, so moving into the
                // field selects or clears that option.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            if(checkBox.isChecked()){
                                checkBox.setChecked(false);
                            }else if(!checkBox.isChecked()){
                                if(numOfCheckboxesSelected < pollQuestion.getAnswerLimit()){
                                    checkBox.setChecked(true);
                                }

                            }
                        }
                    }
                });

            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // a plain checkbox takes focus away from the text field
                    if(editText != null && option.getAnswerType().equals(CHECKBOX_OPTION)){
                        editText.clearFocus();
                    }

                    if(isChecked){
                        numOfCheckboxesSelected++;
                        nextButton.setVisibility(View.VISIBLE);
                        grayButton.setVisibility(View.GONE);
                        // With a limit of 2, the second tick disables every unticked box;
                        // unticking one brings the count to 1, which is the limit minus 1, and
                        // enables them all again.
                        if(numOfCheckboxesSelected == pollQuestion.getAnswerLimit()){
                            for(CheckBox cb: checkBoxList){
                                if(!cb.isChecked()){
                                    cb.setEnabled(false);
                                }
                            }
                        }
                        // The answer is written into the shared option, which is what the activity
                        // later uploads.
                        option.setUserAnswer(true);
                    }else{
                        numOfCheckboxesSelected--;
                        // With no ticks left, the grey button replaces Next again.
                        if(numOfCheckboxesSelected== 0){
                            nextButton.setVisibility(View.GONE);
                            grayButton.setVisibility(View.VISIBLE);
                        }
                        if(numOfCheckboxesSelected == pollQuestion.getAnswerLimit()-1){
                            for(CheckBox cb: checkBoxList){
                                cb.setEnabled(true);
                            }
                        }
                        option.setUserAnswer(false);
                    }
                }
            });
        }
        // Restored answers count as checked ones, so at the limit they lock the other boxes too.
        if(numOfCheckboxesSelected == pollQuestion.getAnswerLimit()){
            for(CheckBox cb: checkBoxList){
                if(!cb.isChecked()){
                    cb.setEnabled(false);
                }
            }
        }
    }
}
