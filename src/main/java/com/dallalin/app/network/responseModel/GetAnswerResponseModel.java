/*
 * Models the get_answer reply for Gson. The typed data payload holds a question and a list of
 * answer objects. Answer entries declare no fields, so Gson drops any keys inside them while
 * parsing, and only the length of the list is kept.
 */
package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * Gson response of get_answer: the answer looked up by its id, together with the question it
 * belongs to. Callers take the question from it and then load the full answer list by question id.
 */
public class GetAnswerResponseModel extends DataResponseModel<GetAnswerResponseModel.DataGetAnswerResponseModel> {

    /**
     * The question and its answers.
     */
    public static class DataGetAnswerResponseModel {

        private QuestionsEntity question;
        /**
         * Null when the reply has no answers key. Each element parses to an empty object.
         */
        private List<AnswersGetAnswerResponseModel> answers;

        public QuestionsEntity getQuestion() {
            return question;
        }

        public void setQuestion(QuestionsEntity question) {
            this.question = question;
        }

        public List<AnswersGetAnswerResponseModel> getAnswers() {
            return answers;
        }

        public void setAnswers(List<AnswersGetAnswerResponseModel> answers) {
            this.answers = answers;
        }

        /**
         * One answer in this response. No caller reads its contents: the answers are loaded again
         * by question id.
         */
        public static class AnswersGetAnswerResponseModel {
        }
    }
}
