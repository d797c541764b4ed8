/*
 * Holds plain fields whose names are the JSON keys inside data.attributes, with getters and
 * setters only and no validation, so unset values keep Java's defaults: null for strings, 0 for id
 * and false for the two notification flags.
 */
package com.dallalin.app.network.responseModel;

/**
 * A user's profile and settings, as the account replies (signup, start_session,
 * edit_user_profile) carry them in data.attributes. Callers copy them into the preferences.
 */
public class UserAttributesBean {

    /**
     * Numeric user id; callers store it as text under "user_id".
     */
    private int id;
    private String fullName;
    private String username;
    private String email;
    private String deviceType;
    private String deviceToken;
    /**
     * Kept as a String, so formatting such as leading zeros or a plus sign stays as it was sent.
     */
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
    /**
     * Both notification flags read false when the reply omits them, which cannot be told apart
     * from a setting that is switched off.
     */
    private boolean pushNotification;
    private boolean emailSmsNotification;

    /**
     * Returns 0 when the reply has no id, so a caller that stores it as text stores "0".
     */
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

    /**
     * URL text as received; nothing here checks that it is well formed or non-empty.
     */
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
}
