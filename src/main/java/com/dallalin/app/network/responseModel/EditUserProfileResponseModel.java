package com.dallalin.app.network.responseModel;

/**
 * Gson response of edit_user_profile. On success the settings screen stores the returned attributes
 * in the preferences, so later edits are compared with what the server saved.
 */
public class EditUserProfileResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
     */
    private int status;
    private String message;
    private DataDTO data;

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

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Holds the saved profile.
     */
    public static class DataDTO {

        private AttributesDTO attributes;

        public AttributesDTO getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesDTO attributes) {
            this.attributes = attributes;
        }

        /**
         * The user's profile as saved.
         */
        public static class AttributesDTO extends UserAttributesBean {
        }
    }
}
