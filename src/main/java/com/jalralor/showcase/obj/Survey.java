/*
 * Pairs a profile question's title with its list of Answer entries, each holding a title and a
 * description.
 */
package com.jalralor.showcase.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * A profile question with the answers given to it.
 */
public class Survey {

    private String title;
    /**
     * Starts empty, so getAnswerList is non-null until setAnswerList replaces it; the getter hands
     * out the live list, so adding to it changes this survey.
     */
    private List<Answer> answerList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    public static class Answer {
        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
