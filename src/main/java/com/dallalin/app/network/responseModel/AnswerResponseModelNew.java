package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * Gson response of answer_of_question_new: one question with all of its answers. The question
 * detail, answer and edit screens read it and hand the answer list to FeedDetailAnswersAdapter.
 */
public class AnswerResponseModelNew {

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
     * The question and the answers given to it.
     */
    public static class DataEditAnswerResponseModel {

        private QuestionsEntity question;
        /**
         * Every answer to the question; callers check size() before reading the first one.
         */
        private List<AnswersEditAnswerResponseModel> answers;

        public QuestionsEntity getQuestion() {
            return question;
        }

        public void setQuestion(QuestionsEntity question) {
            this.question = question;
        }

        public List<AnswersEditAnswerResponseModel> getAnswers() {
            return answers;
        }

        public void setAnswers(List<AnswersEditAnswerResponseModel> answers) {
            this.answers = answers;
        }

        /**
         * One answer. Its JSON (Gson) also travels in a bundle as "answer_details", where
         * EditQuestionScreenController reads it back as WorkSpaceQuestionsResponseModel's answer
         * model, so both models keep the same field names.
         */
        public static class AnswersEditAnswerResponseModel {

            private String answerId;
            /**
             * Answer text; its length() is read, so it should not be null.
             */
            private String answer;
            /**
             * Id of the user who answered, compared with the signed-in user's id to offer the
             * answer menu.
             */
            private String answerByUserId;
            private String answerByUsername;
            /**
             * Profile image URL shown beside the answer.
             */
            private String asked_from_profile;
            /**
             * Display text for when the answer was given.
             */
            private String answerTimestamp;
            /**
             * Changed locally after an upvote call, from the count the server returns.
             */
            private int upvoteCount;
            /**
             * Changed locally after a comment is posted.
             */
            private int commentCount;
            private int viewCount;
            /**
             * False for a text-only answer, which hides the video thumbnail.
             */
            private boolean hasVideo;
            private String videoUrl;
            /**
             * Compared with "" before loading, so an answer without a thumbnail should carry an
             * empty string.
             */
            private String thumbnailUrl;
            private String externalLink;
            /**
             * Link used when the answer is shared.
             */
            private String deepLink;
            private List<String> keywords;
            /**
             * Other wordings of the question that this answer also covers.
             */
            private List<String> otherWaysToAsk;
            /**
             * Learning maps the answer is tagged with; size() is read, so an empty list rather than
             * null when there are none.
             */
            private List<LearnmapsEditAnswerResponseModel> learnmaps;

            public String getAnswerId() {
                return answerId;
            }

            public void setAnswerId(String answerId) {
                this.answerId = answerId;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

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

            public int getUpvoteCount() {
                return upvoteCount;
            }

            public void setUpvoteCount(int upvoteCount) {
                this.upvoteCount = upvoteCount;
            }

            public int getCommentCount() {
                return commentCount;
            }

            public void setCommentCount(int commentCount) {
                this.commentCount = commentCount;
            }

            public int getViewCount() {
                return viewCount;
            }

            public void setViewCount(int viewCount) {
                this.viewCount = viewCount;
            }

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

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public void setThumbnailUrl(String thumbnailUrl) {
                this.thumbnailUrl = thumbnailUrl;
            }

            public String getExternalLink() {
                return externalLink;
            }

            public void setExternalLink(String externalLink) {
                this.externalLink = externalLink;
            }

            public String getDeepLink() {
                return deepLink;
            }

            public void setDeepLink(String deepLink) {
                this.deepLink = deepLink;
            }

            public List<String> getKeywords() {
                return keywords;
            }

            public void setKeywords(List<String> keywords) {
                this.keywords = keywords;
            }

            public List<String> getOtherWaysToAsk() {
                return otherWaysToAsk;
            }

            public void setOtherWaysToAsk(List<String> otherWaysToAsk) {
                this.otherWaysToAsk = otherWaysToAsk;
            }

            public List<LearnmapsEditAnswerResponseModel> getLearnmaps() {
                return learnmaps;
            }

            public void setLearnmaps(List<LearnmapsEditAnswerResponseModel> learnmaps) {
                this.learnmaps = learnmaps;
            }

            /**
             * A learning map attached to an answer.
             */
            public static class LearnmapsEditAnswerResponseModel {

                /**
                 * Learning map (collection) id, passed on to open its preview.
                 */
                private String id;
                private String name;
                /**
                 * Compared with "" before it is shown, so an absent value should come as an empty
                 * string.
                 */
                private String description;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }
            }
        }
    }
}
