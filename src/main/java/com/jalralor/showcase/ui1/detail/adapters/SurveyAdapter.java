/*
 * Inflates one row per Survey and fills two text views: the question title, and all its answers
 * joined into one string.
 */
package com.jalralor.showcase.ui1.detail.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Survey;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of profile questions, each with its answers one per line ("title: description" when the
 * answer has a description).
 */
public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder> {
    private List<Survey> surveys = new ArrayList<>();

    @NonNull
    @Override
    public SurveyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new SurveyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_v6_survey, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SurveyViewHolder holder, int position) {
        Survey survey = surveys.get(position);
        holder.question.setText(survey.getTitle());
        // Answers are joined with newlines, never leading or trailing ones. Answers titled Size
        // (description Large) and Color (no description) become "Size: Large" then "Color". An
        // empty answer list leaves the text empty.
        StringBuilder answers = new StringBuilder();
        for (Survey.Answer answer : survey.getAnswerList()) {
            if (answers.length() > 0) {
                answers.append('\n');
            }
            answers.append(answer.getTitle());
            // A null or empty description adds nothing, so no dangling colon appears.
            if (answer.getDescription() != null && !answer.getDescription().isEmpty()) {
                answers.append(": ").append(answer.getDescription());
            }
        }
        holder.answers.setText(answers);
    }

    public void updateData(List<Survey> surveys) {
        // Keeps the caller's list rather than a copy.
        this.surveys = surveys;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return surveys.size();
    }

    /**
     * Caches the two text views so binding does not look them up again.
     */
    static class SurveyViewHolder extends RecyclerView.ViewHolder {
        final TextView question;
        final TextView answers;

        SurveyViewHolder(View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.survey_question_tv);
            answers = itemView.findViewById(R.id.survey_answers_tv);
        }
    }
}
