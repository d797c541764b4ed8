/*
 * Gson builds the whole tree in one pass: the reply wrapper, its DataEditAnswerResponseModel
 * payload, and each answer as this file's detail class, which inherits the Explore-list answer's
 * fields and adds its own. The detail class is passed as QuestionAnswersBean's type argument, so
 * wherever that base class uses its type parameter, the detail class is what appears. It shares
 * its simple name with its superclass, which is why the superclass is written out with its full
 * nesting path. Renaming a field or changing a @SerializedName here alters both the server mapping
 * and the JSON passed between screens.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response of answer_of_question_new: one question with all of its answers. The question
 * detail, answer and edit screens read it and hand the answer list to FeedDetailAnswersAdapter.
 */
public class AnswerResponseModelNew extends StatusDataResponseModel<AnswerResponseModelNew.DataEditAnswerResponseModel> {

    /**
     * The question and the answers given to it.
     */
    public static class DataEditAnswerResponseModel extends QuestionAnswersBean<DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> {

        /**
         * One answer. Its JSON (Gson) also travels in a bundle as "answer_details", where
         * EditQuestionScreenController reads it back as WorkSpaceQuestionsResponseModel's answer
         * model, so both models keep the same field names; FeedDetailAnswersAdapter hands it to the
         * answer player, which reads it as QuestionsEntity (answer_id, video_url, external_link). It
         * adds the detail fields to the Explore list's answer.
         */
        public static class AnswersEditAnswerResponseModel extends QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel {

            /**
             * Profile image URL shown beside the answer.
             */
            private String asked_from_profile;
            /**
             * Display text for when the answer was given.
             */
            private String answerTimestamp;
            /**
             * int, so a missing "viewCount" reads as 0.
             */
            private int viewCount;
            /**
             * False for a text-only answer, which hides the video thumbnail.
             */
            private boolean hasVideo;
            /**
             * Only videoUrl and externalLink are mapped to snake_case keys through annotations;
             * the other fields here are matched under their own Java names, asked_from_profile
             * included.
             */
            @SerializedName("video_url")
            private String videoUrl;
            @SerializedName("external_link")
            private String externalLink;
            private List<String> keywords;
            /**
             * Other wordings of the question that this answer also covers.
             */
            private List<String> otherWaysToAsk;

            public String getAsked_from_profile() {
                return asked_from_profile;
            }

            public void setAsked_from_profile(String asked_from_profile) {
                this.asked_from_profile = asked_from_profile;
            }

            public String getAnswerTimestamp() {
                return answerTimestamp;
            }

            public void setAnswerTimestamp(String answerTimestamp) {
                this.answerTimestamp = answerTimestamp;
            }

            public int getViewCount() {
                return viewCount;
            }

            public void setViewCount(int viewCount) {
                this.viewCount = viewCount;
            }

            /**
             * Defaults to false when the key is absent, so an answer whose reply lacks "hasVideo"
             * is treated as text-only even when videoUrl is set.
             */
            public boolean isHasVideo() {
                return hasVideo;
            }

            public void setHasVideo(boolean hasVideo) {
                this.hasVideo = hasVideo;
            }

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
             * Null rather than empty when the reply has no "keywords", so check for null before
             * calling size().
             */
            public List<String> getKeywords() {
                return keywords;
            }

            public void setKeywords(List<String> keywords) {
                this.keywords = keywords;
            }

            /**
             * Returns the stored list itself, and follows the same null rule as keywords when the
             * key is missing.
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
