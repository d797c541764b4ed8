package com.dallalin.app.network.responseModel;

/**
 * Gson response of upvote_questions: the question's upvote count after the signed-in user's vote.
 */
public class UpvoteQuestionResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
     */
    private int status;
    /**
     * Shown as a toast on success.
     */
    private String message;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * The new vote count.
     */
    public static class DataEntity {

        /**
         * Count after this vote, copied into the list row on success.
         */
        private int upvoteCount;

        public int getUpvoteCount() {
            return upvoteCount;
        }

        public void setUpvoteCount(int upvoteCount) {
            this.upvoteCount = upvoteCount;
        }
    }
}
