/*
 * Gson maps a JSON reply onto this tree of plain holder classes. The outer object keeps message,
 * status and type beside a data object; data holds id, type and attributes; and attributes holds
 * one question plus a list of answers. Each field is filled only from the JSON key named in its
 * @SerializedName, and a key that is missing or JSON null leaves the field null. So a chain such
 * as getData().getAttributes().getAnswers() needs a null check at each step. The setters only
 * overwrite fields and check nothing, and nothing here sends a request or parses text itself.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;
import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

public class AddQuestionWithAnswerResponseModel {

    /**
     * The text is kept exactly as received; nothing here checks or translates it.
     */
    @SerializedName("message")
    private String message;
    /**
     * Boxed Integer so that an absent "status" stays null instead of 0; unboxing it into an int in
     * that case throws NullPointerException.
     */
    @SerializedName("status")
    private Integer status;
    /**
     * This is independent of the "type" key inside data; each level reads only its own key of that
     * name.
     */
    @SerializedName("type")
    private String type;
    /**
     * Holds the nested "data" object. If the reply carries "data" as an array or a string, Gson
     * cannot bind it to this class and parsing fails with an exception rather than leaving the
     * field null.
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the same instance Gson built, so changes made through its setters show up in this
     * response object.
     */
    public DataEditAnswerResponseModel getData() {
        return data;
    }

    public void setData(DataEditAnswerResponseModel data) {
        this.data = data;
    }

    /**
     * Static, so Gson can create it without an instance of the enclosing class; its own "type"
     * field is read from the key inside data, never from the outer one.
     */
    public static class DataEditAnswerResponseModel {
        @SerializedName("id")
        private String id;
        @SerializedName("type")
        private String type;
        /**
         * Null when "attributes" is absent, in which case neither the question nor the answers can
         * be reached.
         */
        @SerializedName("attributes")
        private AttributesEditAnswerResponseModel attributes;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public AttributesEditAnswerResponseModel getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesEditAnswerResponseModel attributes) {
            this.attributes = attributes;
        }

        /**
         * Worked example: for
         * {"data":{"attributes":{"answers":[{"answer_id":"7","upvote_count":3}]}}},
         * getData().getAttributes().getAnswers().get(0) yields answerId "7" and upvoteCount 3. In
         * that same reply getQuestion() and every unlisted answer field stay null.
         */
        public static class AttributesEditAnswerResponseModel {
            /**
             * Typed as the shared QuestionsEntity from the model package rather than the nested
             * question class below, so the "question" object in this reply is read by that
             * entity's own field mapping.
             */
            @SerializedName("question")
            private QuestionsEntity question;
            /**
             * Gson fills this with a new list whose AnswersEditAnswerResponseModel elements follow
             * the JSON array order. "[]" gives an empty list, while an absent key leaves it null,
             * so callers must tell the two apart before calling size().
             */
            @SerializedName("answers")
            private List<AnswersEditAnswerResponseModel> answers;

            public QuestionsEntity getQuestion() {
                return question;
            }

            public void setQuestion(QuestionsEntity question) {
                this.question = question;
            }

            /**
             * Returns the list itself, not a copy, so adding or removing elements through it
             * changes this object's state.
             */
            public List<AnswersEditAnswerResponseModel> getAnswers() {
                return answers;
            }

            public void setAnswers(List<AnswersEditAnswerResponseModel> answers) {
                this.answers = answers;
            }

            /**
             * Maps a question object from snake_case keys into camelCase fields. Counts are boxed
             * Integer and flags boxed Boolean, so each of them can be null when its key is absent.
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
                @SerializedName("has_answer")
                private Boolean hasAnswer;
                @SerializedName("favorite_count")
                private Integer favoriteCount;
                @SerializedName("group_id")
                private String groupId;
                @SerializedName("community_id")
                private String communityId;
                /**
                 * Read from the reply as given; it is not computed from any list of answers here,
                 * so it can differ from the number of answers a caller holds.
                 */
                @SerializedName("answers_count")
                private Integer answersCount;
                @SerializedName("upvote_count")
                private Integer upvoteCount;
                @SerializedName("is_upvoted")
                private Boolean isUpvoted;
                @SerializedName("deep_link")
                private String deepLink;
                /**
                 * Kept as the raw string; nothing here parses it or assumes a date format.
                 */
                @SerializedName("question_timestamp")
                private String questionTimestamp;
                @SerializedName("is_favourite")
                private Boolean isFavourite;
                @SerializedName("view_count")
                private Integer viewCount;
                /**
                 * The nested type is an object class, so a JSON object under "dallalin" is read
                 * with all of its keys skipped. An array under that key makes parsing fail.
                 */
                @SerializedName("dallalin")
                private DallalinEditAnswerResponseModel dallalin;
                @SerializedName("external_link")
                private String externalLink;
                /**
                 * With a wildcard element type, Gson builds each element by its JSON kind: ["a",
                 * 2] becomes the String "a" and the Double 2.0, and nested objects become maps.
                 * Callers must check each element's class before casting.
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

                public String getExternalLink() {
                    return externalLink;
                }

                public void setExternalLink(String externalLink) {
                    this.externalLink = externalLink;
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
                 * Returns the boxed value, which is null when "has_answer" was absent. Using it
                 * directly in an if condition unboxes it and throws NullPointerException in that
                 * case.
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

                /**
                 * May be null independently of the answers list in the attributes object, since
                 * each is read from its own key.
                 */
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

                /**
                 * Null here means the "is_upvoted" key was missing, which is distinct from false.
                 */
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

                public DallalinEditAnswerResponseModel getDallalin() {
                    return dallalin;
                }

                public void setDallalin(DallalinEditAnswerResponseModel dallalin) {
                    this.dallalin = dallalin;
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

                /**
                 * Has no fields, so it keeps no dallalin data from the response.
                 */
                public static class DallalinEditAnswerResponseModel {
                }
            }

            /**
             * Maps one element of the "answers" array. Keys that are not declared here are ignored
             * by Gson, and declared keys that are missing leave their fields null.
             */
            public static class AnswersEditAnswerResponseModel {

                @SerializedName("answer_id")
                private String answerId;
                @SerializedName("answer_by_username")
                private String answerByUsername;
                @SerializedName("answer_by_user_id")
                private String answerByUserId;
                @SerializedName("answer_by_profile")
                private String answerByProfile;
                @SerializedName("answer")
                private String answer;
                @SerializedName("is_favourite")
                private Boolean isFavourite;
                /**
                 * Stored exactly as received; nothing here checks that it is a usable URL or that
                 * it is consistent with hasVideo.
                 */
                @SerializedName("video_url")
                private String videoUrl;
                @SerializedName("thumbnail_url")
                private String thumbnailUrl;
                @SerializedName("is_uploaded")
                private Boolean isUploaded;
                @SerializedName("external_link")
                private String externalLink;
                /**
                 * Boxed like the other counts, so a missing "comment_count" gives null, not 0.
                 */
                @SerializedName("comment_count")
                private Integer commentCount;
                @SerializedName("favorite_count")
                private Integer favoriteCount;
                @SerializedName("view_count")
                private Integer viewCount;
                @SerializedName("deep_link")
                private String deepLink;
                /**
                 * Kept unparsed, like the question timestamp.
                 */
                @SerializedName("answer_timestamp")
                private String answerTimestamp;
                @SerializedName("is_upvoted")
                private Boolean isUpvoted;
                @SerializedName("upvote_count")
                private Integer upvoteCount;
                @SerializedName("has_video")
                private Boolean hasVideo;
                /**
                 * Like keywords, the elements arrive as Strings, Doubles, Booleans, maps or lists
                 * depending on the JSON, because no element type is given.
                 */
                @SerializedName("other_ways_to_ask")
                private List<?> otherWaysToAsk;
                @SerializedName("keywords")
                private List<?> keywords;
                /**
                 * The key is plural "learnmaps" here, while the question class uses singular
                 * "dallalin" with an object type. The two are mapped separately.
                 */
                @SerializedName("learnmaps")
                private List<?> learnmaps;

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

                /**
                 * Boxed, so null stands for a missing "is_favourite" key, distinct from false;
                 * unboxing it without a check throws NullPointerException.
                 */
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

                /**
                 * Returns null when "has_video" was absent. Deciding whether to show videoUrl
                 * therefore needs a null check before this value is unboxed.
                 */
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

                public List<?> getOtherWaysToAsk() {
                    return otherWaysToAsk;
                }

                public void setOtherWaysToAsk(List<?> otherWaysToAsk) {
                    this.otherWaysToAsk = otherWaysToAsk;
                }

                /**
                 * Returns the raw list. What each element is depends on what "learnmaps" held in
                 * the JSON, following the same Object mapping as keywords.
                 */
                public List<?> getLearnmaps() {
                    return learnmaps;
                }

                public void setLearnmaps(List<?> learnmaps) {
                    this.learnmaps = learnmaps;
                }
            }

        }
    }
}
