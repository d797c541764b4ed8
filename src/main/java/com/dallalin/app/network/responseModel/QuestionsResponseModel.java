/*
 * Builds the reply from four layers. StatusDataResponseModel adds the body status,
 * QuestionsPageBean supplies the page and its counters, QuestionAnswersBean pairs each question
 * with its answers, and AnswerBean carries the shared answer fields, which this class extends with
 * the author. Each generic parameter names the next nested class, so changing the type of one
 * layer means editing the extends clause of the layer above it.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of questions_list (Explore, answers tab) and ask_questions_list (question
 * suggestions while asking): one page of questions, each with its answers.
 */
public class QuestionsResponseModel extends StatusDataResponseModel<QuestionsResponseModel.DataEditAnswerResponseModel> {

    /**
     * One page of questions with its paging position.
     */
    public static class DataEditAnswerResponseModel extends QuestionsPageBean<DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> {

        /**
         * A question and its answers. The Explore list shows the first answer.
         */
        public static class QuestionsEditAnswerResponseModel extends QuestionAnswersBean<QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel> {

            /**
             * One answer, as shown by ExploreAnswersListAdapter.
             */
            public static class AnswersEditAnswerResponseModel extends AnswerBean {

                /**
                 * The answer's author, given as an id and a name in two separate plain strings
                 * from the body.
                 */
                private String answerByUserId;
                private String answerByUsername;

                public String getAnswerByUserId() {
                    return answerByUserId;
                }

                public void setAnswerByUserId(String answerByUserId) {
                    this.answerByUserId = answerByUserId;
                }

                public String getAnswerByUsername() {
                    return answerByUsername;
                }

                public void setAnswerByUsername(String answerByUsername) {
                    this.answerByUsername = answerByUsername;
                }
            }
        }
    }
}
