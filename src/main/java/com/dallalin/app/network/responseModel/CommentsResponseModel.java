/*
 * Gson fills one page: the paging fields come from PageBean, which DataEntity extends, and the
 * comments from DataEntity's own list. Each CommentsEntity is matched on snake_case JSON keys
 * equal to its field names, since none has @SerializedName.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of get_comments: one page of the comments on an answer.
 */
public class CommentsResponseModel extends StatusDataResponseModel<CommentsResponseModel.DataEntity> {

    /**
     * One page of comments with its paging position.
     */
    public static class DataEntity extends PageBean {

        /**
         * Holds only this page's comments; each page arrives as a new list, so a caller showing
         * several pages joins them itself.
         */
        private List<CommentsEntity> comments;

        /**
         * Null when "comments" is absent; returns the live list, not a copy.
         */
        public List<CommentsEntity> getComments() {
            return comments;
        }

        public void setComments(List<CommentsEntity> comments) {
            this.comments = comments;
        }

        /**
         * One comment, as shown by CommentsListAdapter.
         */
        public static class CommentsEntity {

            private String comment;
            /**
             * Display text for when the comment was made.
             */
            private String commented_at;
            /**
             * The username is kept as a plain string, with no formatting added here.
             */
            private String commented_by_username;
            /**
             * Profile image URL of the commenter; may be empty.
             */
            private String commented_by_profile;

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getCommented_at() {
                return commented_at;
            }

            public void setCommented_at(String commented_at) {
                this.commented_at = commented_at;
            }

            public String getCommented_by_username() {
                return commented_by_username;
            }

            public void setCommented_by_username(String commented_by_username) {
                this.commented_by_username = commented_by_username;
            }

            /**
             * An empty string is stored like any other value; this model does not turn it into
             * null.
             */
            public String getCommented_by_profile() {
                return commented_by_profile;
            }

            public void setCommented_by_profile(String commented_by_profile) {
                this.commented_by_profile = commented_by_profile;
            }
        }
    }
}
