/*
 * Maps the sign-up reply as a MessageDataResponseModel whose data holds one attributes object. The
 * attributes inherit the shared profile fields from UserAttributesBean and add the two flags that
 * decide the next screen. Reading goes from data to attributes to the fields. Data or attributes
 * is null when the body leaves them out, and message is then the field to read.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of signup and signup_firebase. The new account is in data.attributes; on failure message is
 * shown.
 */
public class RegistrationResponseModel extends MessageDataResponseModel<RegistrationResponseModel.DataEditAnswerResponseModel> {

    /**
     * Wraps the attributes of the registered user.
     */
    public static class DataEditAnswerResponseModel {

        private AttributesEditAnswerResponseModel attributes;

        public AttributesEditAnswerResponseModel getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesEditAnswerResponseModel attributes) {
            this.attributes = attributes;
        }

        /**
         * The registered user's profile and settings, copied into preferences after sign-up.
         * existingUser and isInvited decide which screen comes next.
         */
        public static class AttributesEditAnswerResponseModel extends UserAttributesBean {

            /**
             * True when the user already belongs to at least one workspace.
             */
            private boolean existingUser;
            /**
             * True when an invitation to a workspace is waiting for the user.
             */
            private boolean isInvited;

            public boolean isExistingUser() {
                return existingUser;
            }

            public void setExistingUser(boolean existingUser) {
                this.existingUser = existingUser;
            }

            /**
             * Both flags are primitive booleans and read false when absent. The doubled Is in this
             * getter mirrors the field name isInvited, and callers use this exact name.
             */
            public boolean isIsInvited() {
                return isInvited;
            }

            public void setIsInvited(boolean isInvited) {
                this.isInvited = isInvited;
            }
        }
    }
}
