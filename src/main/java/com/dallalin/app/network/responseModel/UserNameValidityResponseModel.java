package com.dallalin.app.network.responseModel;

/**
 * Reply of validate_username, which tells whether a user name is still free.
 */
public class UserNameValidityResponseModel {

    private String message;
    private DataEntity data;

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
     * The availability flag for the name that was asked about.
     */
    public static class DataEntity {

        /**
         * False when another account already uses the name.
         */
        private boolean available;

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }
    }
}
