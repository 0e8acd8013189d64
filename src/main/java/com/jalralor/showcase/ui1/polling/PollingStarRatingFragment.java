/*
 * Shows a star-rating question on a RatingBar in whole-star steps and writes the chosen rating as
 * an int into every answer option of the question. A saved rating is shown again, and the next
 * button made visible, before the change listener is attached, so putting it back does not rewrite
 * the stored answer.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.google.android.material.button.MaterialButton;

public class PollingStarRatingFragment extends BottomNavLinkedFragment {

    private TextView title;
    private RatingBar starRating;
    private PollingObject.PollQuestion pollQuestion;
    private MaterialButton nextButton;
    private MaterialButton greyButton;

    public PollingStarRatingFragment(PollingObject.PollQuestion question, MaterialButton nextButton, MaterialButton greyButton){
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
        View v = inflater.inflate(R.layout.fragment_polling_star_rating, container, false);

        title = v.findViewById(R.id.polling_star_rating_title);
        starRating = v.findViewById(R.id.polling_star_rating);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        title.setText(pollQuestion.getQuestionTitle());

        // A step of 1 snaps the bar to whole stars, so the int cast in the listener loses nothing.
        starRating.setStepSize(1);

        // All options hold the same value; with several non-null ones, the last sets the bar.
        for (PollingObject.PollAnswerOption pollAnswer : pollQuestion.getAnswerOptionList()){
            if (pollAnswer.getUserAnswer() != null){
                // Stored as Long when loaded, as Integer when set locally
                long rating = ((Number) pollAnswer.getUserAnswer()).longValue();
                starRating.setRating(rating);

                nextButton.setVisibility(View.VISIBLE);
                greyButton.setVisibility(View.GONE);
            }
        }

        starRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is not checked, so a rating change made from code after this point also
                // counts as an answer.
                nextButton.setVisibility(View.VISIBLE);
                greyButton.setVisibility(View.GONE);

                for (PollingObject.PollAnswerOption pollAnswer : pollQuestion.getAnswerOptionList()){
                    // A bar at 3.0 stars stores the int 3 in each option.
                    pollAnswer.setUserAnswer((int)rating);
                }
            }
        });
    }
}
