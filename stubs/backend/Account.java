// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is one user account in its memory.
package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * A user account of the stand-in: its numeric id, what the user signs in with and the profile the
 * account replies carry. Changed only under the state's lock.
 */
public final class Account {

    private final String id;
    private final String email;
    private String username;
    private String fullName;
    private String password;
    private String mobileNumber = "";
    private String provider = "";
    private String deviceToken = "";
    private String deviceType = "";
    /**
     * The addresses the account added and confirmed, besides the one it signed up with.
     */
    final List<String> addedEmails = new ArrayList<>();
    /**
     * The profile the account edits (edit_user_profile, profile): its bio, website, the URLs of its
     * uploaded profile and cover pictures, and its notification choices.
     */
    String bioText = "";
    String website = "";
    String profilePic = "";
    String coverPic = "";
    boolean pushNotification = true;
    boolean emailSmsNotification = true;

    Account(String id, String email, String username, String fullName, String password) {
        this.id = id;
        this.email = email;
        this.username = username;
        this.fullName = fullName;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPassword() {
        return password;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * "" for an e-mail account, else the social provider it signed up with ("google", "microsoft").
     */
    public String getProvider() {
        return provider;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    void setUsername(String username) {
        this.username = username;
    }

    void setFullName(String fullName) {
        this.fullName = fullName;
    }

    void setPassword(String password) {
        this.password = password;
    }

    void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber == null ? "" : mobileNumber;
    }

    void setProvider(String provider) {
        this.provider = provider == null ? "" : provider;
    }

    void setDevice(String deviceToken, String deviceType) {
        this.deviceToken = deviceToken == null ? "" : deviceToken;
        this.deviceType = deviceType == null ? "" : deviceType;
    }

    @Override
    public String toString() {
        return "Account{" + id + ", " + email + "}";
    }
}
