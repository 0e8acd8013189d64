/*
 * Shows one free-text poll question and writes whatever the user types into that question's answer
 * options. It also switches two buttons that the caller passes in: the next button is shown only
 * while there is an answer, and the grey button is shown otherwise. onCreate starts in the
 * unanswered state. onViewCreated puts any earlier answer back into the field, then attaches a
 * TextWatcher that keeps the stored answer and the buttons in step on every edit.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public class PollingInputTextFragment extends BottomNavLinkedFragment {

    private TextView title;
    private TextInputEditText inputText;
    private PollingObject.PollQuestion pollQuestion;
    private MaterialButton nextButton;
    private MaterialButton greyButton;

    /**
     * The question and both buttons are held by reference, so answers written here land in the
     * caller's PollQuestion and visibility changes appear on the caller's own buttons.
     */
    public PollingInputTextFragment(PollingObject.PollQuestion question, MaterialButton nextButton, MaterialButton greyButton){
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

        // Every question page starts as unanswered; onViewCreated undoes this when a non-empty
        // saved answer exists.
        nextButton.setVisibility(View.GONE);
        greyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_polling_input_text, container, false);

        title = v.findViewById(R.id.polling_input_text_title);
        inputText = v.findViewById(R.id.polling_edit_text);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        title.setText(pollQuestion.getQuestionTitle());

        // Every option holds the same text, as the watcher below writes it, so with several
        // options the last non-null one is what ends up in the field. A saved empty string is put
        // back into the field but leaves next hidden.
        for (PollingObject.PollAnswerOption pollAnswer : pollQuestion.getAnswerOptionList()){
            if (pollAnswer.getUserAnswer() != null) {
                inputText.setText((String) pollAnswer.getUserAnswer());
                if (((String) pollAnswer.getUserAnswer()).length() > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    greyButton.setVisibility(View.GONE);
                }
            }
        }

        // Added after setText above, so putting the saved answer back does not fire this watcher
        // or rewrite the answer.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" shows next and hides grey; deleting back to "" swaps them again.
                if (s.length() > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    greyButton.setVisibility(View.GONE);
                }else {
                    nextButton.setVisibility(View.GONE);
                    greyButton.setVisibility(View.VISIBLE);
                }
                // Writes the whole current text into every option, including "" after clearing, so
                // once the user edits, the stored answer is a String and never null.
                for (PollingObject.PollAnswerOption pollAnswer : pollQuestion.getAnswerOptionList()){
                    pollAnswer.setUserAnswer(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
