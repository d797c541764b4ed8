/*
 * Adds a message to StatusDataResponseModel's status and data. data.attributes holds the saved
 * profile as an AttributesDTO, which declares no members of its own, so its keys are exactly those
 * of UserAttributesBean.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of edit_user_profile. On success the settings screen stores the returned attributes
 * in the preferences, so later edits are compared with what the server saved.
 */
public class EditUserProfileResponseModel extends StatusDataResponseModel<EditUserProfileResponseModel.DataDTO> {

    /**
     * Read from the body's message key by field name; null when the reply has no message.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Holds the saved profile.
     */
    public static class DataDTO {

        /**
         * Null if the reply has no attributes object, so check it before storing anything in the
         * preferences.
         */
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
