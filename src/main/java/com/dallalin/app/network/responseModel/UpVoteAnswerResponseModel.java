/*
 * Adds a top-level message beside the inherited envelope, so the reply reads as message plus
 * data.upvoteCount; UpvoteQuestionResponseModel reuses this layout unchanged.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of upvote_answers: the answer's upvote count after the signed-in user's vote.
 */
public class UpVoteAnswerResponseModel extends StatusDataResponseModel<UpVoteAnswerResponseModel.DataEntity> {

    /**
     * Shown as a toast on success.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The new vote count.
     */
    public static class DataEntity {

        /**
         * Count after this vote, copied into the list row on success.
         */
        private int upvoteCount;

        /**
         * Zero when the key is missing, since Gson leaves an int field at its default.
         */
        public int getUpvoteCount() {
            return upvoteCount;
        }

        public void setUpvoteCount(int upvoteCount) {
            this.upvoteCount = upvoteCount;
        }
    }
}
