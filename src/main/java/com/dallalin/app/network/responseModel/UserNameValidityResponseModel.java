/*
 * Wraps a single boolean in the message and data envelope inherited from MessageDataResponseModel.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of validate_username, which tells whether a user name is still free.
 */
public class UserNameValidityResponseModel extends MessageDataResponseModel<UserNameValidityResponseModel.DataEntity> {

    /**
     * The availability flag for the name that was asked about.
     */
    public static class DataEntity {

        /**
         * False when another account already uses the name.
         */
        private boolean available;

        /**
         * Also false when the key is missing, so an incomplete reply reads as a taken name.
         */
        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }
    }
}
