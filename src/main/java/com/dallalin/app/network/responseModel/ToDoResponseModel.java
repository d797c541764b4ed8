package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * Gson response of todo_list: one page of the questions waiting for the signed-in user's answer.
 */
public class ToDoResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
     */
    private int status;
    private DataEditAnswerResponseModel data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEditAnswerResponseModel getData() {
        return data;
    }

    public void setData(DataEditAnswerResponseModel data) {
        this.data = data;
    }

    /**
     * One page of questions with its paging position.
     */
    public static class DataEditAnswerResponseModel {

        private List<QuestionsEditAnswerResponseModel> questions;
        private int totalPages;
        private int currentPage;

        public List<QuestionsEditAnswerResponseModel> getQuestions() {
            return questions;
        }

        public void setQuestions(List<QuestionsEditAnswerResponseModel> questions) {
            this.questions = questions;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        /**
         * One To-Do entry.
         */
        public static class QuestionsEditAnswerResponseModel {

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
