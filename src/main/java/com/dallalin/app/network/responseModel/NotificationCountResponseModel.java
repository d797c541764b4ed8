/*
 * Maps the counts reply onto DataResponseModel with the nested DataEntity as its data. Both counts
 * are primitive ints, so a count missing from the body reads as 0 and hides the badge, just as a
 * real zero does.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of notification_counts: the numbers shown on the bell badge and the profile header.
 */
public class NotificationCountResponseModel extends DataResponseModel<NotificationCountResponseModel.DataEntity> {

    /**
     * The counts.
     */
    public static class DataEntity {

        /**
         * Unread notifications; the badge is hidden at 0.
         */
        private int all_count;
        /**
         * Questions asked to the user that have no answer yet.
         */
        private int unanswered_count;

        public int getAll_count() {
            return all_count;
        }

        public void setAll_count(int all_count) {
            this.all_count = all_count;
        }

        public int getUnanswered_count() {
            return unanswered_count;
        }

        public void setUnanswered_count(int unanswered_count) {
            this.unanswered_count = unanswered_count;
        }
    }
}
