package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of get_comments: one page of the comments on an answer.
 */
public class CommentsResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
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
     * One page of comments with its paging position.
     */
    public static class DataEntity {

        private int current_page;
        private int total_pages;
        private List<CommentsEntity> comments;

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }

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

            public String getCommented_by_profile() {
                return commented_by_profile;
            }

            public void setCommented_by_profile(String commented_by_profile) {
                this.commented_by_profile = commented_by_profile;
            }
        }
    }
}
