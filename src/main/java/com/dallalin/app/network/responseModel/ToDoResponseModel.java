/*
 * Nests the inherited status and data envelope, a paged list from QuestionsPageBean and a wrapper
 * for each entry, so each JSON list element is an object that holds a "question" key rather than
 * being the question itself.
 */
package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

/**
 * Gson response of todo_list: one page of the questions waiting for the signed-in user's answer.
 */
public class ToDoResponseModel extends StatusDataResponseModel<ToDoResponseModel.DataEditAnswerResponseModel> {

    /**
     * One page of questions with its paging position.
     */
    public static class DataEditAnswerResponseModel extends QuestionsPageBean<DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> {

        /**
         * One To-Do entry.
         */
        public static class QuestionsEditAnswerResponseModel {

            /**
             * Filled from the "question" key, and null when an entry lacks that key.
             */
            private QuestionsEntity question;

            public QuestionsEntity getQuestion() {
                return question;
            }

            public void setQuestion(QuestionsEntity question) {
                this.question = question;
            }
        }
    }
}
