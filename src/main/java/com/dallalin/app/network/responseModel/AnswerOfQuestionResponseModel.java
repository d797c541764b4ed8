/*
 * Holds the reply for a single question together with one page of its answers, mapped from JSON by
 * Gson. The top-level object carries a message, a numeric status and a data block. The data block
 * pairs the question, read as the shared QuestionsEntity model, with totalPages, currentPage and
 * that page's answer list. Each field binds to the JSON key in its SerializedName annotation, so a
 * key the server leaves out stays null instead of failing the parse. No method here checks or
 * derives anything, so callers must null-check what they read.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;
import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

public class AnswerOfQuestionResponseModel {

    @SerializedName("message")
    private String message;
    /**
     * Boxed Integer: it is null when the reply has no status key, and unboxing it then throws
     * NullPointerException, so check for null before comparing it with an int.
     */
    @SerializedName("status")
    private Integer status;
    /**
     * Stays null if the reply has no data key, so a getData() result needs a null check before
     * getAnswers() or getQuestion() is called on it.
     */
    @SerializedName("data")
    private DataEditAnswerResponseModel data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public DataEditAnswerResponseModel getData() {
        return data;
    }

    public void setData(DataEditAnswerResponseModel data) {
        this.data = data;
    }

    /**
     * Static nested, so Gson or a caller can build it without an outer
     * AnswerOfQuestionResponseModel instance. It shares its simple name with
     * CreateCommunityResponseModel.DataEditAnswerResponseModel, so code that uses both must
     * qualify each one by its outer class.
     */
    public static class DataEditAnswerResponseModel {

        /**
         * Typed as the shared QuestionsEntity rather than the QuestionEditAnswerResponseModel
         * declared below, so the JSON object under question is parsed by that model's own field
         * mappings.
         */
        @SerializedName("question")
        private QuestionsEntity question;
        /**
         * The paging values are read straight from the reply and never checked against each other
         * or against the size of the answer list. Both are null when their keys are absent.
         */
        @SerializedName("total_pages")
        private Integer totalPages;
        @SerializedName("current_page")
        private Integer currentPage;
        /**
         * Holds the answers for the current page only, in the order the JSON array lists them. It
         * is null if the key is missing and an empty list if the array is empty.
         */
        @SerializedName("answers")
        private List<AnswersEditAnswerResponseModel> answers;

        public QuestionsEntity getQuestion() {
            return question;
        }

        public void setQuestion(QuestionsEntity question) {
            this.question = question;
        }

        public Integer getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(Integer totalPages) {
            this.totalPages = totalPages;
        }

        public Integer getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(Integer currentPage) {
            this.currentPage = currentPage;
        }

        public List<AnswersEditAnswerResponseModel> getAnswers() {
            return answers;
        }

        public void setAnswers(List<AnswersEditAnswerResponseModel> answers) {
            this.answers = answers;
        }

        /**
         * Mirrors a question object, with its author, recipient, counters and flags as flat
         * fields. Every field is a wrapper or reference type, so any missing key reads back as
         * null instead of zero or false.
         */
        public static class QuestionEditAnswerResponseModel {

            @SerializedName("question")
            private String question;
            @SerializedName("question_id")
            private String questionId;
            @SerializedName("asked_from_username")
            private String askedFromUsername;
            @SerializedName("asked_from_profile")
            private String askedFromProfile;
            @SerializedName("asked_to_username")
            private String askedToUsername;
            @SerializedName("asked_to_profile")
            private String askedToProfile;
            @SerializedName("from_user_id")
            private String fromUserId;
            @SerializedName("to_user_id")
            private String toUserId;
            /**
             * Boolean flags here are tri-state: true, false, or null when the key is absent.
             * Unboxing a null through isHasAnswer() in an if condition throws
             * NullPointerException, so use Boolean.TRUE.equals(...) when absence should count as
             * false.
             */
            @SerializedName("has_answer")
            private Boolean hasAnswer;
            /**
             * Counters are boxed Integers and come back null rather than 0 when the server omits
             * them.
             */
            @SerializedName("favorite_count")
            private Integer favoriteCount;
            @SerializedName("group_id")
            private String groupId;
            @SerializedName("community_id")
            private String communityId;
            @SerializedName("answers_count")
            private Integer answersCount;
            @SerializedName("upvote_count")
            private Integer upvoteCount;
            @SerializedName("is_upvoted")
            private Boolean isUpvoted;
            @SerializedName("deep_link")
            private String deepLink;
            /**
             * Kept as the raw string from the reply, and nothing here parses it into a date, so
             * its format is whatever the server sends.
             */
            @SerializedName("question_timestamp")
            private String questionTimestamp;
            @SerializedName("is_favourite")
            private Boolean isFavourite;
            @SerializedName("view_count")
            private Integer viewCount;
            /**
             * The element type is left open, so Gson fills these lists with its default object
             * mapping: JSON strings become String, numbers become Double and objects become maps.
             * Callers must cast each element.
             */
            @SerializedName("keywords")
            private List<?> keywords;
            @SerializedName("topics")
            private List<?> topics;

            public String getQuestion() {
                return question;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public String getQuestionId() {
                return questionId;
            }

            public void setQuestionId(String questionId) {
                this.questionId = questionId;
            }

            public String getAskedFromUsername() {
                return askedFromUsername;
            }

            public void setAskedFromUsername(String askedFromUsername) {
                this.askedFromUsername = askedFromUsername;
            }

            public String getAskedFromProfile() {
                return askedFromProfile;
            }

            public void setAskedFromProfile(String askedFromProfile) {
                this.askedFromProfile = askedFromProfile;
            }

            public String getAskedToUsername() {
                return askedToUsername;
            }

            public void setAskedToUsername(String askedToUsername) {
                this.askedToUsername = askedToUsername;
            }

            public String getAskedToProfile() {
                return askedToProfile;
            }

            public void setAskedToProfile(String askedToProfile) {
                this.askedToProfile = askedToProfile;
            }

            public String getFromUserId() {
                return fromUserId;
            }

            public void setFromUserId(String fromUserId) {
                this.fromUserId = fromUserId;
            }

            public String getToUserId() {
                return toUserId;
            }

            public void setToUserId(String toUserId) {
                this.toUserId = toUserId;
            }

            /**
             * Despite the is prefix, this returns the Boolean wrapper, so the result may be null
             * and follows the same unboxing rule as the other flags.
             */
            public Boolean isHasAnswer() {
                return hasAnswer;
            }

            public void setHasAnswer(Boolean hasAnswer) {
                this.hasAnswer = hasAnswer;
            }

            public Integer getFavoriteCount() {
                return favoriteCount;
            }

            public void setFavoriteCount(Integer favoriteCount) {
                this.favoriteCount = favoriteCount;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public String getCommunityId() {
                return communityId;
            }

            public void setCommunityId(String communityId) {
                this.communityId = communityId;
            }

            public Integer getAnswersCount() {
                return answersCount;
            }

            public void setAnswersCount(Integer answersCount) {
                this.answersCount = answersCount;
            }

            public Integer getUpvoteCount() {
                return upvoteCount;
            }

            public void setUpvoteCount(Integer upvoteCount) {
                this.upvoteCount = upvoteCount;
            }

            public Boolean isIsUpvoted() {
                return isUpvoted;
            }

            public void setIsUpvoted(Boolean isUpvoted) {
                this.isUpvoted = isUpvoted;
            }

            public String getDeepLink() {
                return deepLink;
            }

            public void setDeepLink(String deepLink) {
                this.deepLink = deepLink;
            }

            public String getQuestionTimestamp() {
                return questionTimestamp;
            }

            public void setQuestionTimestamp(String questionTimestamp) {
                this.questionTimestamp = questionTimestamp;
            }

            public Boolean isIsFavourite() {
                return isFavourite;
            }

            public void setIsFavourite(Boolean isFavourite) {
                this.isFavourite = isFavourite;
            }

            public Integer getViewCount() {
                return viewCount;
            }

            public void setViewCount(Integer viewCount) {
                this.viewCount = viewCount;
            }

            public List<?> getKeywords() {
                return keywords;
            }

            public void setKeywords(List<?> keywords) {
                this.keywords = keywords;
            }

            public List<?> getTopics() {
                return topics;
            }

            public void setTopics(List<?> topics) {
                this.topics = topics;
            }
        }

        /**
         * Holds one answer on the page, with its author fields, media links and per-user flags.
         * Like the question model, every field can be null because each maps to an optional JSON
         * key.
         */
        public static class AnswersEditAnswerResponseModel {

            @SerializedName("answer_id")
            private String answerId;
            @SerializedName("answer")
            private String answer;
            /**
             * is_uploaded arrives here as a JSON boolean, whereas the attributes in
             * AskAQuestionAPIResponseModel keep the same key as a String, so the two models are
             * not interchangeable.
             */
            @SerializedName("is_uploaded")
            private Boolean isUploaded;
            @SerializedName("external_link")
            private String externalLink;
            @SerializedName("comment_count")
            private Integer commentCount;
            @SerializedName("favorite_count")
            private Integer favoriteCount;
            @SerializedName("view_count")
            private Integer viewCount;
            @SerializedName("video_url")
            private String videoUrl;
            @SerializedName("thumbnail_url")
            private String thumbnailUrl;
            /**
             * Holds the raw text copied from the reply; nothing here converts it to a date.
             */
            @SerializedName("answer_timestamp")
            private String answerTimestamp;
            @SerializedName("deep_link")
            private String deepLink;
            @SerializedName("is_upvoted")
            private Boolean isUpvoted;
            @SerializedName("is_favourite")
            private Boolean isFavourite;
            @SerializedName("upvote_count")
            private Integer upvoteCount;
            /**
             * hasVideo and videoUrl come from separate keys and this class does not tie them
             * together, so a true flag with a null URL, or the reverse, passes through unchanged.
             */
            @SerializedName("has_video")
            private Boolean hasVideo;
            @SerializedName("answer_by_username")
            private String answerByUsername;
            @SerializedName("answer_by_user_id")
            private String answerByUserId;
            @SerializedName("answer_by_profile")
            private String answerByProfile;
            /**
             * The element type is open, as in the question lists: Gson yields String, Double or
             * map elements, so cast them before use.
             */
            @SerializedName("keywords")
            private List<?> keywords;
            @SerializedName("other_ways_to_ask")
            private List<?> otherWaysToAsk;

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public String getAnswerId() {
                return answerId;
            }

            public void setAnswerId(String answerId) {
                this.answerId = answerId;
            }

            public Boolean isIsFavourite() {
                return isFavourite;
            }

            public void setIsFavourite(Boolean isFavourite) {
                this.isFavourite = isFavourite;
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


            /**
             * Returns the wrapper, which is null when is_uploaded was absent.
             */
            public Boolean isIsUploaded() {
                return isUploaded;
            }

            public void setIsUploaded(Boolean isUploaded) {
                this.isUploaded = isUploaded;
            }

            public String getExternalLink() {
                return externalLink;
            }

            public void setExternalLink(String externalLink) {
                this.externalLink = externalLink;
            }

            public Integer getCommentCount() {
                return commentCount;
            }

            public void setCommentCount(Integer commentCount) {
                this.commentCount = commentCount;
            }

            public Integer getFavoriteCount() {
                return favoriteCount;
            }

            public void setFavoriteCount(Integer favoriteCount) {
                this.favoriteCount = favoriteCount;
            }

            public Integer getViewCount() {
                return viewCount;
            }

            public void setViewCount(Integer viewCount) {
                this.viewCount = viewCount;
            }

            public String getDeepLink() {
                return deepLink;
            }

            public void setDeepLink(String deepLink) {
                this.deepLink = deepLink;
            }

            public String getAnswerTimestamp() {
                return answerTimestamp;
            }

            public void setAnswerTimestamp(String answerTimestamp) {
                this.answerTimestamp = answerTimestamp;
            }

            public Boolean isIsUpvoted() {
                return isUpvoted;
            }

            public void setIsUpvoted(Boolean isUpvoted) {
                this.isUpvoted = isUpvoted;
            }

            public Integer getUpvoteCount() {
                return upvoteCount;
            }

            public void setUpvoteCount(Integer upvoteCount) {
                this.upvoteCount = upvoteCount;
            }

            public Boolean isHasVideo() {
                return hasVideo;
            }

            public void setHasVideo(Boolean hasVideo) {
                this.hasVideo = hasVideo;
            }

            public String getAnswerByUsername() {
                return answerByUsername;
            }

            public void setAnswerByUsername(String answerByUsername) {
                this.answerByUsername = answerByUsername;
            }

            public String getAnswerByUserId() {
                return answerByUserId;
            }

            public void setAnswerByUserId(String answerByUserId) {
                this.answerByUserId = answerByUserId;
            }

            public String getAnswerByProfile() {
                return answerByProfile;
            }

            public void setAnswerByProfile(String answerByProfile) {
                this.answerByProfile = answerByProfile;
            }

            public List<?> getKeywords() {
                return keywords;
            }

            public void setKeywords(List<?> keywords) {
                this.keywords = keywords;
            }

            /**
             * Returns the list Gson built, not a copy, so changes made through it show up in later
             * calls to this getter.
             */
            public List<?> getOtherWaysToAsk() {
                return otherWaysToAsk;
            }

            /**
             * Stores the reference as given. Passing null clears the value, and later changes to
             * the caller's list are seen through getOtherWaysToAsk().
             */
            public void setOtherWaysToAsk(List<?> otherWaysToAsk) {
                this.otherWaysToAsk = otherWaysToAsk;
            }
        }
    }
}
