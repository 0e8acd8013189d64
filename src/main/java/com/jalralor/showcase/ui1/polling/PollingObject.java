/*
 * Poll data model that Firestore fills through @PropertyName and Gson through @SerializedName,
 * using the same keys for both. A PollingObject holds poll-level flags, timing and a list of
 * PollQuestion; each PollQuestion holds a list of PollAnswerOption. The question fragments write
 * the user's choice into PollAnswerOption.userAnswer. The public fields are what get mapped, while
 * every getter and the setter carry @Exclude so Firestore does not treat them as extra properties.
 */
package com.jalralor.showcase.ui1.polling;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class PollingObject {

    /**
     * Compared with PollQuestion.questionType to choose how a question is shown; the results
     * screen builds a chart only for the radio, checkbox and picker_view types.
     */
    public static final String RADIO_TYPE = "radio";
    public static final String CHECKBOX_TYPE = "checkbox";
    public static final String PICKER_VIEW_TYPE = "picker_view";
    public static final String STAR_RATING_TYPE = "star_rating";
    public static final String INPUT_TEXT_TYPE = "input_text";

    @PropertyName("live")
    @SerializedName("live")
    public boolean live = false;
    @PropertyName("allow_edit")
    @SerializedName("allow_edit")
    public boolean allowEdit = false;
    /**
     * This key is camelCase while most others are snake_case, so the mapped name must stay exactly
     * "seeResults" to match stored data.
     */
    @PropertyName("seeResults")
    @SerializedName("seeResults")
    public boolean seeResults;
    @PropertyName("number_of_questions")
    @SerializedName("number_of_questions")
    public int numberOfQuestions;
    @PropertyName("start_time")
    @SerializedName("start_time")
    public Date startTime;
    @PropertyName("end_time")
    @SerializedName("end_time")
    public Date endTime;
    /**
     * The stored key is capitalised "Questions"; changing the annotation would stop this list from
     * being filled.
     */
    @PropertyName("Questions")
    @SerializedName("Questions")
    public List<PollQuestion> questionList;

    @Exclude
    public boolean isLive() {
        return live;
    }

    @Exclude
    public boolean isAllowEdit() {
        return allowEdit;
    }

    @Exclude
    public boolean isSeeResults() {
        return seeResults;
    }

    @Exclude
    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    @Exclude
    public Date getStartTime() {
        return startTime;
    }

    @Exclude
    public Date getEndTime() {
        return endTime;
    }

    @Exclude
    public List<PollQuestion> getQuestionList() {
        return questionList;
    }

    /**
     * One question: its type string selects the fragment or chart used, and its option list is
     * where answers are stored.
     */
    public static class PollQuestion{

        @PropertyName("question_id")
        @SerializedName("question_id")
        public String questionID;
        @PropertyName("question_title")
        @SerializedName("question_title")
        public String questionTitle;
        @PropertyName("question_type")
        @SerializedName("question_type")
        public String questionType;
        @PropertyName("answer_limit")
        @SerializedName("answer_limit")
        public int answerLimit;
        @PropertyName("answer_options")
        @SerializedName("answer_options")
        public List<PollingObject.PollAnswerOption> answerOptionList;

        @Exclude
        public String getQuestionID() {
            return questionID;
        }

        @Exclude
        public String getQuestionTitle() {
            return questionTitle;
        }

        @Exclude
        public String getQuestionType() {
            return questionType;
        }

        @Exclude
        public int getAnswerLimit() {
            return answerLimit;
        }

        @Exclude
        public List<PollingObject.PollAnswerOption> getAnswerOptionList() {
            return answerOptionList;
        }
    }

    /**
     * One answer option. For single-choice questions each option carries its own true or false;
     * for text and rating questions every option holds the same value.
     */
    public static class PollAnswerOption{

        @PropertyName("answer_id")
        @SerializedName("answer_id")
        public String answerID;
        @PropertyName("answer_title")
        @SerializedName("answer_title")
        public String answerTitle;
        @PropertyName("answer_type")
        @SerializedName("answer_type")
        public String answerType;
        @PropertyName("track_count")
        @SerializedName("track_count")
        public int trackCount;
        /**
         * Typed as Object because its content depends on the question type: a Boolean for radio
         * and picker, a String for text input, and a number for star rating. A star rating is a
         * Long when read from Firestore and an int when set by the rating fragment.
         */
        @PropertyName("answer")
        @SerializedName("answer")
        public Object userAnswer;

        @Exclude
        public String getAnswerID() {
            return answerID;
        }

        @Exclude
        public String getAnswerTitle() {
            return answerTitle;
        }

        @Exclude
        public String getAnswerType() {
            return answerType;
        }

        @Exclude
        public int getTrackCount() {
            return trackCount;
        }

        @Exclude
        public Object getUserAnswer() {
            return userAnswer;
        }

        @Exclude
        public void setUserAnswer(Object userAnswer) {
            this.userAnswer = userAnswer;
        }
    }
}
