/*
 * Maps the status and data envelope around a page whose entries are full QuestionsEntity objects
 * under "answers", with the paging fields from PageBean.
 */
package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * Reply of workspace_answers: one page of answered questions of the workspace, used by the home
 * feed and the Explore answers tab. Callers treat status 200 as success.
 */
public class WorkSpaceAnswersResponseModel extends StatusDataResponseModel<WorkSpaceAnswersResponseModel.DataEntity> {

    /**
     * The page of answers and the paging numbers.
     */
    public static class DataEntity extends PageBean {

        /**
         * Each entry is a question together with its answer.
         */
        private List<QuestionsEntity> answers;

        /**
         * Null when the reply has no "answers" key; an empty page is an empty list only if the
         * server sends one.
         */
        public List<QuestionsEntity> getAnswers() {
            return answers;
        }

        public void setAnswers(List<QuestionsEntity> answers) {
            this.answers = answers;
        }
    }
}
