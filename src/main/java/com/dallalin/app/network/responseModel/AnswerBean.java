/*
 * Holds the shared answer fields that Gson fills on every subclass, because Gson also reads and
 * writes the fields a class inherits; the subclasses add only their own keys. All accessors store
 * and return values as given, with no copying or checks.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The fields every answer in a question reply has. The replies extend it with their own extra
 * fields.
 */
public class AnswerBean {

    /**
     * The blank line after the annotation does not detach it: it still applies to answerId, so
     * Gson maps the JSON key "answer_id" to that field.
     */
    @SerializedName("answer_id")

    private String answerId;
    /**
     * Answer text; its length() is read, so it should not be null. Empty when the answer is a
     * video only.
     */
    private String answer;
    /**
     * Changed locally after an upvote call, from the count the server returns.
     */
    @SerializedName("upvote_count")
    private int upvoteCount;
    /**
     * Changed locally after a comment is posted.
     */
    @SerializedName("comment_count")
    private int commentCount;
    /**
     * Compared with "" before loading, so an answer without a thumbnail (no video) should carry an
     * empty string.
     */
    private String thumbnailUrl;
    /**
     * Link used when the answer is shared.
     */
    private String deepLink;
    /**
     * Learning maps the answer is tagged with. The feed allows null; the question screens read
     * size(), so an empty list rather than null when there are none.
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

    /**
     * int, so a reply without "upvote_count" reads as 0 rather than null.
     */
    public int getUpvoteCount() {
        return upvoteCount;
    }

    /**
     * Replaces the stored count rather than adding to it: setUpvoteCount(7) on a count of 6 leaves
     * 7, not 13.
     */
    public void setUpvoteCount(int upvoteCount) {
        this.upvoteCount = upvoteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Same overwrite rule as the upvote count; a missing "comment_count" starts it at 0.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * Returns the live list, so adding or removing entries through it changes what every holder of
     * this answer sees.
     */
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
         * Compared with "" before it is shown, so an absent value should come as an empty string.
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
