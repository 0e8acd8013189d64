/*
 * Shows a single-choice question as radio buttons built in code, one per answer option and in list
 * order. Each button's listener writes true or false into its own option, and the RadioGroup keeps
 * only one button checked, so the stored answers follow the group. A saved answer checks its
 * button and shows the next button before any listener is attached.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.google.android.material.button.MaterialButton;

public class PollingRadioFragment extends BottomNavLinkedFragment {

    private TextView title;
    private RadioGroup radioGroup;
    private PollingObject.PollQuestion pollQuestion;
    private MaterialButton nextButton;
    private MaterialButton greyButton;

    public PollingRadioFragment(PollingObject.PollQuestion question, MaterialButton nextButton, MaterialButton greyButton){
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
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_polling_radio, container, false);

        title = v.findViewById(R.id.polling_radio_title);
        radioGroup = v.findViewById(R.id.polling_radio_group);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        title.setText(pollQuestion.getQuestionTitle());

        for (PollingObject.PollAnswerOption pollAnswer : pollQuestion.getAnswerOptionList()){
            RadioButton radioButton = new RadioButton(getActivity());

            if (pollAnswer.getUserAnswer() != null) {
                // Saved radio answers are Booleans written by the listener below.
                if ((boolean) pollAnswer.getUserAnswer()) {
                    // Checked before the listener is set and before the button joins the group, so
                    // restoring does not fire onCheckedChanged or change the stored answer.
                    radioButton.setChecked(true);
                    nextButton.setVisibility(View.VISIBLE);
                    greyButton.setVisibility(View.GONE);
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            // setMargins takes pixels, not dp, so the spacing looks different at different screen
            // densities.
            layoutParams.setMargins(50, 15, 10, 15);

            radioButton.setLayoutParams(layoutParams);

            radioButton.setText(pollAnswer.getAnswerTitle());
            // Switching from A to B fires this for both buttons, so A is stored as false and B as
            // true.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Also runs on an uncheck, but inside the group a button is only unchecked
                    // when another one is being checked, so next rightly stays visible.
                    nextButton.setVisibility(View.VISIBLE);
                    greyButton.setVisibility(View.GONE);

                    if (isChecked){
                        pollAnswer.setUserAnswer(true);
                    }else {
                        pollAnswer.setUserAnswer(false);
                    }
                }
            });

            // Adding the buttons to the RadioGroup is what makes them exclusive of one another.
            radioGroup.addView(radioButton);
        }
    }
}
