/*
 * Shows a single-choice question as a Spinner whose first entry is blank, so spinner position p
 * stands for answer option p-1. Picking an entry sets that option to true and every other option
 * to false. Picking the blank entry sets them all to false and hides the next button.
 * onViewCreated first puts back the saved button state, then attaches the listener, fills the
 * adapter from the option titles and selects the saved position.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PollingPickerViewFragment extends BottomNavLinkedFragment {

    private TextView title;
    private Spinner spinner;
    private PollingObject.PollQuestion pollQuestion;
    private MaterialButton nextButton;
    private MaterialButton greyButton;

    public PollingPickerViewFragment(PollingObject.PollQuestion question, MaterialButton nextButton, MaterialButton greyButton){
        this.pollQuestion = question;
        this.nextButton = nextButton;
        this.greyButton = greyButton;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nextButton.setVisibility(View.GONE);
        greyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_polling_picker_view, container, false);

        title = v.findViewById(R.id.polling_picker_view_title);
        spinner = v.findViewById(R.id.polling_spinner);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        title.setText(pollQuestion.getQuestionTitle());

        // The blank first entry is the "nothing chosen" state, and it is why every position below
        // is offset by one.
        List<String> answers = new ArrayList<>();
        answers.add("");

        // Index of the current option within the answer list.
        int count = 0;
        for (PollingObject.PollAnswerOption pollAnswer : pollQuestion.getAnswerOptionList()){
            if (pollAnswer.getUserAnswer() != null) {
                // A non-null answer must be a Boolean here; the listener below only ever writes
                // true or false for this question type.
                if ((boolean) pollAnswer.getUserAnswer()) {
                    spinner.setSelection(count + 1);
                    greyButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
            count++;
        }

        // A Spinner also reports selections made in code, so the selection set at the end comes
        // through here too and rewrites the answers to match it.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A pick replaces the earlier one, and the blank entry clears it.
                for (PollingObject.PollAnswerOption pollAnswer : pollQuestion.getAnswerOptionList()){
                    pollAnswer.setUserAnswer(false);
                }
                // With options [A, B, C], position 2 first sets all three to false and then sets B
                // (index 1) to true; position 0 leaves all three false.
                if (position != 0){
                    nextButton.setVisibility(View.VISIBLE);
                    greyButton.setVisibility(View.GONE);
                    //Location on Item -1 because first item is empty
                    pollQuestion.getAnswerOptionList().get(position - 1).setUserAnswer(true);
                }else {
                    nextButton.setVisibility(View.GONE);
                    greyButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Stays 0, the blank entry, when no option is true. A saved true on the third option
        // (index 2) gives 3. If several options are true, the last one wins.
        int savedSelection = 0;

        count = 0;
        for (PollingObject.PollAnswerOption pollAnswer : pollQuestion.getAnswerOptionList()){
            // Titles are added in list order after the blank entry, which keeps position p lined
            // up with option p-1.
            answers.add(pollAnswer.getAnswerTitle());
            if (pollAnswer.getUserAnswer() != null){
                if ((boolean) pollAnswer.getUserAnswer()) {
                    nextButton.setVisibility(View.VISIBLE);
                    greyButton.setVisibility(View.GONE);
                    // +1 because first item is empty
                    savedSelection = count + 1;
                }
            }
            count++;
        }

        // requireNonNull throws if the fragment is not attached to an activity at this point.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_item, answers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Picker View Spinner Values:
        spinner.setAdapter(adapter);

        // Called after setAdapter so that the position exists in the list being shown.
        spinner.setSelection(savedSelection);
    }
}
