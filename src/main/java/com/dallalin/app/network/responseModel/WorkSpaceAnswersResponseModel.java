package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * Reply of workspace_answers: one page of answered questions of the workspace, used by the home
 * feed and the Explore answers tab. Callers treat status 200 as success.
 */
public class WorkSpaceAnswersResponseModel {

    /**
     * Primitive int, so a missing "status" reads as 0.
     */
    private int status;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * The page of answers and the paging numbers.
     */
    public static class DataEntity {

        /**
         * Each entry is a question together with its answer.
         */
        private List<QuestionsEntity> answers;
        private int total_pages;
        private int current_page;

        public List<QuestionsEntity> getAnswers() {
            return answers;
        }

        public void setAnswers(List<QuestionsEntity> answers) {
            this.answers = answers;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }
    }
}
