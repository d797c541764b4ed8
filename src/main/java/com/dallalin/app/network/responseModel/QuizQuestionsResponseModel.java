/*
 * Models a quiz step's question set as one root object that holds a QuestionBean. That bean holds
 * an ordered list of QuestionListBean entries and a SettingBean. The same types are read from
 * three replies and also written as the rearrange request body, so every field carries a
 * SerializedName that keeps the JSON keys fixed in both directions. A question's correct choice is
 * recorded twice, as the answer text and as the isCorrect flag of a choice. Nothing here keeps the
 * two in step, so code that edits one must update the other.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A quiz step's question set, as returned by get_quiz_questions, delete_quiz_question and
 * rearranage_questions. The set is keyed by the quiz step's content value.
 */
public class QuizQuestionsResponseModel {

    @SerializedName("question")
    private QuestionBean question;

    public QuestionBean getQuestion() {
        return question;
    }

    public void setQuestion(QuestionBean question) {
        this.question = question;
    }

    /**
     * The question set: its questions and its settings. It is also the request body of
     * rearranage_questions, which sends only questionList; setting is then null and Gson leaves it
     * out.
     */
    public static class QuestionBean {

        /**
         * Declared as ArrayList, so a caller gets the concrete list and can reorder it in place
         * before sending it back.
         */
        @SerializedName("questionList")
        private ArrayList<QuestionListBean> questionList;
        @SerializedName("setting")
        private SettingBean setting;

        public ArrayList<QuestionListBean> getQuestionList() {
            return questionList;
        }

        public void setQuestionList(ArrayList<QuestionListBean> questionList) {
            this.questionList = questionList;
        }

        public SettingBean getSetting() {
            return setting;
        }

        public void setSetting(SettingBean setting) {
            this.setting = setting;
        }

        /**
         * Settings of the quiz.
         */
        public static class SettingBean {

            /**
             * Share of correct answers, from 0 to 100, that the quiz needs.
             */
            @SerializedName("percentage")
            private Double percentage;

            /**
             * Boxed Double, so a quiz without a percentage reads as null rather than 0; unbox it
             * only after a null check. For example, 70.0 means seven correct answers out of ten.
             */
            public Double getPercentage() {
                return percentage;
            }

            public void setPercentage(Double percentage) {
                this.percentage = percentage;
            }
        }

        /**
         * One question of the quiz with its answer choices.
         */
        public static class QuestionListBean {

            /**
             * Server id of the question. CreateQuizActivity uses "" for a new question that has
             * not been saved yet.
             */
            @SerializedName("id")
            private String id;
            @SerializedName("question")
            private String question;
            /**
             * Text of the correct choice.
             */
            @SerializedName("answer")
            private String answer;
            /**
             * Position of the question in the quiz, starting at 1.
             */
            @SerializedName("index")
            private int index;
            /**
             * The answer choices as a concrete ArrayList, each with its own isCorrect flag.
             */
            @SerializedName("choices")
            private ArrayList<ChoicesBean> choices;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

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

            /**
             * index is stored apart from the question's position in questionList. In a
             * three-question quiz the indexes are 1, 2 and 3, and moving an entry in the list
             * leaves its index unchanged until it is set again.
             */
            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public ArrayList<ChoicesBean> getChoices() {
                return choices;
            }

            public void setChoices(ArrayList<ChoicesBean> choices) {
                this.choices = choices;
            }

            /**
             * One answer choice and whether it is the correct one.
             */
            public static class ChoicesBean {

                @SerializedName("option")
                private String option;
                @SerializedName("isCorrect")
                private boolean isCorrect;

                public String getOption() {
                    return option;
                }

                public void setOption(String option) {
                    this.option = option;
                }

                /**
                 * The getter keeps the doubled Is of the field name. isCorrect defaults to false
                 * when the key is absent, so a choice without it counts as wrong.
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
}
