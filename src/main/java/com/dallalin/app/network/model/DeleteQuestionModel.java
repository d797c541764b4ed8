/*
 * A single list of question ids, stored by reference; an empty list sends an empty array rather
 * than leaving the key out.
 */
package com.dallalin.app.network.model;

import java.util.List;

/**
 * Request body for delete_quiz_question: the ids of the questions to remove from a quiz.
 */
public class DeleteQuestionModel {

    private List<String> questionListIds;

    public List<String> getQuestionListIds() {
        return questionListIds;
    }

    public void setQuestionListIds(List<String> questionListIds) {
        this.questionListIds = questionListIds;
    }
}
