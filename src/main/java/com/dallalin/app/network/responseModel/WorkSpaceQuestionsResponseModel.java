/*
 * Builds the feed entry type from three generic bases: QuestionsPageBean supplies the paged list,
 * QuestionAnswersBean the question with its answer list, and AnswerBean the common answer fields.
 * This class only fixes the type parameters and adds the answer fields specific to the feed. That
 * lets Gson know which concrete answer class to build for each element of the nested lists.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of workspace_questions and community_questions: one page of the home feed, each question
 * with its answers. Callers treat status 200 as success.
 */
public class WorkSpaceQuestionsResponseModel extends StatusDataResponseModel<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel> {

    /**
     * The page of questions and the paging numbers.
     */
    public static class DataEditAnswerResponseModel extends QuestionsPageBean<DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> {

        /**
         * One feed entry: the question and the answers given to it.
         */
        public static class QuestionsEditAnswerResponseModel extends QuestionAnswersBean<QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel> {

            /**
             * One answer. The feed stores it as JSON under "answer_details" for the edit screen,
             * which reads it back with this class.
             */
            public static class AnswersEditAnswerResponseModel extends AnswerBean {

                private String answer_by_user_id;
                private String answer_by_username;
                /**
                 * The annotations map the snake-case keys video_url and external_link to camelCase
                 * fields, so the accessors are getVideoUrl and getExternalLink.
                 */
                @SerializedName("video_url")
                private String videoUrl;
                @SerializedName("external_link")
                private String externalLink;
                /**
                 * Other wordings of the question that this answer covers.
                 */
                private List<String> otherWaysToAsk;

                /**
                 * A String id kept as sent, not parsed into a number.
                 */
                public String getAnswer_by_user_id() {
                    return answer_by_user_id;
                }

                public void setAnswer_by_user_id(String answer_by_user_id) {
                    this.answer_by_user_id = answer_by_user_id;
                }

                public String getAnswer_by_username() {
                    return answer_by_username;
                }

                public void setAnswer_by_username(String answer_by_username) {
                    this.answer_by_username = answer_by_username;
                }

                /**
                 * Null when the answer has no video; nothing here checks the URL.
                 */
                public String getVideoUrl() {
                    return videoUrl;
                }

                public void setVideoUrl(String videoUrl) {
                    this.videoUrl = videoUrl;
                }

                public String getExternalLink() {
                    return externalLink;
                }

                public void setExternalLink(String externalLink) {
                    this.externalLink = externalLink;
                }

                /**
                 * Read from the camelCase key "otherWaysToAsk", since the field has no annotation;
                 * null when the key is absent.
                 */
                public List<String> getOtherWaysToAsk() {
                    return otherWaysToAsk;
                }

                public void setOtherWaysToAsk(List<String> otherWaysToAsk) {
                    this.otherWaysToAsk = otherWaysToAsk;
                }
            }
        }
    }
}
