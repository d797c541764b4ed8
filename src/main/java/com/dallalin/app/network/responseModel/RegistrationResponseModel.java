package com.dallalin.app.network.responseModel;

/**
 * Reply of signup and signup_firebase. The new account is in data.attributes; on failure message is
 * shown.
 */
public class RegistrationResponseModel {

    private String message;
    private DataEditAnswerResponseModel data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataEditAnswerResponseModel getData() {
        return data;
    }

    public void setData(DataEditAnswerResponseModel data) {
        this.data = data;
    }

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
        public static class AttributesEditAnswerResponseModel {

            /**
             * Numeric user id; callers store it as text under "user_id".
             */
            private int id;
            private String fullName;
            private String username;
            private String email;
            private String deviceType;
            private String deviceToken;
            private String mobileNumber;
            /**
             * URL of the profile banner image.
             */
            private String coverPic;
            /**
             * URL of the profile image.
             */
            private String profilePic;
            private String website;
            private String bioText;
            private boolean pushNotification;
            private boolean emailSmsNotification;
            /**
             * True when the user already belongs to at least one workspace.
             */
            private boolean existingUser;
            /**
             * True when an invitation to a workspace is waiting for the user.
             */
            private boolean isInvited;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getFullName() {
                return fullName;
            }

            public void setFullName(String fullName) {
                this.fullName = fullName;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public String getDeviceToken() {
                return deviceToken;
            }

            public void setDeviceToken(String deviceToken) {
                this.deviceToken = deviceToken;
            }

            public String getMobileNumber() {
                return mobileNumber;
            }

            public void setMobileNumber(String mobileNumber) {
                this.mobileNumber = mobileNumber;
            }

            public String getCoverPic() {
                return coverPic;
            }

            public void setCoverPic(String coverPic) {
                this.coverPic = coverPic;
            }

            public String getProfilePic() {
                return profilePic;
            }

            public void setProfilePic(String profilePic) {
                this.profilePic = profilePic;
            }

            public String getWebsite() {
                return website;
            }

            public void setWebsite(String website) {
                this.website = website;
            }

            public String getBioText() {
                return bioText;
            }

            public void setBioText(String bioText) {
                this.bioText = bioText;
            }

            public boolean isPushNotification() {
                return pushNotification;
            }

            public void setPushNotification(boolean pushNotification) {
                this.pushNotification = pushNotification;
            }

            public boolean isEmailSmsNotification() {
                return emailSmsNotification;
            }

            public void setEmailSmsNotification(boolean emailSmsNotification) {
                this.emailSmsNotification = emailSmsNotification;
            }

            public boolean isExistingUser() {
                return existingUser;
            }

            public void setExistingUser(boolean existingUser) {
                this.existingUser = existingUser;
            }

            public boolean isIsInvited() {
                return isInvited;
            }

            public void setIsInvited(boolean isInvited) {
                this.isInvited = isInvited;
            }
        }
    }
}
