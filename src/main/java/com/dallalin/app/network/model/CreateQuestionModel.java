/*
 * Wraps one question in QuestionInfoBean, whose choices are ChoicesBean entries that each hold
 * option text and a correct flag. The correct choice is recorded twice: by isCorrect on the
 * choice, and by answer holding that choice's text. Nothing here links the two, so the caller must
 * keep them consistent. index is a nullable Integer so a create can omit it, while isCorrect is a
 * primitive that is always sent.
 */
package com.dallalin.app.network.model;

import java.util.List;

/**
 * Request body for create_question and update_question_info: one quiz question with its choices.
 * Gson maps the fields by name, so the field names are the JSON keys.
 */
public class CreateQuestionModel {

    /**
     * Id of the question set to add the question to: the quiz step's content value. Only the
     * create request sets it; the update request names the set in its URL instead.
     */
    private String questionId;
    /**
     * If this is null, only the set id goes out and no question content is sent.
     */
    private QuestionInfoBean questionInfo;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public QuestionInfoBean getQuestionInfo() {
        return questionInfo;
    }

    public void setQuestionInfo(QuestionInfoBean questionInfo) {
        this.questionInfo = questionInfo;
    }

    /**
     * The question text, its choices and the text of the correct choice.
     */
    public static class QuestionInfoBean {

        private String question;
        /**
         * Text of the choice marked correct. Stays null when no choice is marked.
         */
        private String answer;
        /**
         * Position of the question in the quiz. Only the update request sets it, so a create
         * leaves it null and Gson leaves it out.
         */
        private Integer index;
        /**
         * Choices are sent in list order, and answer must match one entry's option text exactly to
         * point at it.
         */
        private List<ChoicesBean> choices;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public List<ChoicesBean> getChoices() {
            return choices;
        }

        public void setChoices(List<ChoicesBean> choices) {
            this.choices = choices;
        }

        /**
         * One answer choice and whether it is the correct one.
         */
        public static class ChoicesBean {

            private String option;
            /**
             * A primitive, so a choice whose flag is never set is sent as false and is never left
             * out.
             */
            private boolean isCorrect;

            public String getOption() {
                return option;
            }

            public void setOption(String option) {
                this.option = option;
            }

            /**
             * The doubled prefix comes from the JavaBean pattern for a boolean named isCorrect;
             * the field name is unchanged.
             */
            public boolean isIsCorrect() {
                return isCorrect;
            }

            public void setIsCorrect(boolean isCorrect) {
                this.isCorrect = isCorrect;
            }
        }
    }
}
