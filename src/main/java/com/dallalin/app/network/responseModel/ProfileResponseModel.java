/*
 * Holds one user profile, with its counters, flags and links, and lets it travel between Android
 * components as a Parcelable. writeToParcel flattens the fields into a Parcel in one fixed
 * sequence. The Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence, so the two lists together form one wire layout. Each boolean goes out as a single
 * byte, 1 or 0, and comes back true for any non-zero byte. The getters and setters only expose the
 * fields, and isChecked is the one field given an explicit default.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parceling goes by position, not by name, and the sequence in writeToParcel is not the
 * declaration order below: workspace_role is declared next to profile_pic but travels last. A new
 * field must therefore be added at the same point in both the writer and the constructor.
 */
public class ProfileResponseModel implements Parcelable {
    private boolean is_influencer;
    private String website;
    /**
     * isChecked starts false for instances built without a Parcel; the Parcel constructor
     * overwrites it with the stored byte.
     */
    private boolean is_follow,isChecked = false;
    private boolean is_invited;
    private String cover_pic;
    private boolean is_first;
    private String profile_pic,workspace_role;
    private boolean is_favourite;
    private int followings_count;
    private String full_name;
    private int answers_count;
    private int followers_count;
    private boolean is_public;
    private String bio_text;
    private String id;
    private String mobile_number;
    private boolean existing_user;
    private String email;
    private String deep_link;
    private boolean is_follower;
    private boolean is_blocked;
    private boolean is_admin;
    private int view_count;
    private String username;
    private String firebase_uid;


    /**
     * Reads the fields strictly in the sequence writeToParcel wrote them. Parcel stores no field
     * tags, so one skipped or extra read makes every later value come from the wrong position.
     */
    protected ProfileResponseModel(Parcel in) {
        is_influencer = in.readByte() != 0;
        website = in.readString();
        is_follow = in.readByte() != 0;
        is_invited = in.readByte() != 0;
        cover_pic = in.readString();
        is_first = in.readByte() != 0;
        profile_pic = in.readString();
        is_favourite = in.readByte() != 0;
        followings_count = in.readInt();
        full_name = in.readString();
        answers_count = in.readInt();
        followers_count = in.readInt();
        is_public = in.readByte() != 0;
        bio_text = in.readString();
        id = in.readString();
        mobile_number = in.readString();
        existing_user = in.readByte() != 0;
        email = in.readString();
        deep_link = in.readString();
        is_follower = in.readByte() != 0;
        is_blocked = in.readByte() != 0;
        is_admin = in.readByte() != 0;
        view_count = in.readInt();
        username = in.readString();
        // isChecked is read here, after username and before firebase_uid, because that is where
        // writeToParcel places it, not where the field is declared.
        isChecked = in.readByte() != 0;
        firebase_uid = in.readString();
        // workspace_role is the last value read; appending a new field after it in both methods
        // leaves every earlier position unchanged.
        workspace_role = in.readString();
    }

    /**
     * Android's unparceling looks up this public static CREATOR to rebuild instances.
     * createFromParcel delegates to the protected constructor, and newArray returns a typed array
     * of the requested size with every slot null.
     */
    public static final Creator<ProfileResponseModel> CREATOR = new Creator<ProfileResponseModel>() {
        @Override
        public ProfileResponseModel createFromParcel(Parcel in) {
            return new ProfileResponseModel(in);
        }

        @Override
        public ProfileResponseModel[] newArray(int size) {
            return new ProfileResponseModel[size];
        }
    };

    public String getFirebase_uid() {
        return firebase_uid;
    }

    public void setFirebase_uid(String firebase_uid) {
        this.firebase_uid = firebase_uid;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setIs_influencer(boolean is_influencer) {
        this.is_influencer = is_influencer;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public void setIs_invited(boolean is_invited) {
        this.is_invited = is_invited;
    }

    public void setCover_pic(String cover_pic) {
        this.cover_pic = cover_pic;
    }

    public void setIs_first(boolean is_first) {
        this.is_first = is_first;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    public void setFollowings_count(int followings_count) {
        this.followings_count = followings_count;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setAnswers_count(int answers_count) {
        this.answers_count = answers_count;
    }

    public void setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
    }

    public void setIs_public(boolean is_public) {
        this.is_public = is_public;
    }

    public void setBio_text(String bio_text) {
        this.bio_text = bio_text;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setExisting_user(boolean existing_user) {
        this.existing_user = existing_user;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDeep_link(String deep_link) {
        this.deep_link = deep_link;
    }

    public void setIs_follower(boolean is_follower) {
        this.is_follower = is_follower;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isIs_influencer() {
        return is_influencer;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    public boolean isIs_invited() {
        return is_invited;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public boolean isIs_first() {
        return is_first;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public boolean isIs_favourite() {
        return is_favourite;
    }

    public int getFollowings_count() {
        return followings_count;
    }

    public String getFull_name() {
        return full_name;
    }

    public int getAnswers_count() {
        return answers_count;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public boolean isIs_public() {
        return is_public;
    }

    public String getBio_text() {
        return bio_text;
    }

    public String getId() {
        return id;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public boolean isExisting_user() {
        return existing_user;
    }

    public String getEmail() {
        return email;
    }

    public String getDeep_link() {
        return deep_link;
    }

    public boolean isIs_follower() {
        return is_follower;
    }

    public int getView_count() {
        return view_count;
    }

    public String getUsername() {
        return username;
    }

    public boolean isIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public boolean isIs_admin() {
        return is_admin;
    }

    public void setIs_admin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public String getWorkspace_role() {
        return workspace_role;
    }

    public void setWorkspace_role(String role) {
        this.workspace_role = role;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors, which matches the
     * bytes, ints and strings written below.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used, and every field is written unconditionally. A null string is accepted by
     * writeString, and readString gives it back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte; for example, is_influencer true writes 1, which the
        // constructor's != 0 test turns back into true.
        dest.writeByte((byte) (is_influencer ? 1 : 0));
        dest.writeString(website);
        dest.writeByte((byte) (is_follow ? 1 : 0));
        dest.writeByte((byte) (is_invited ? 1 : 0));
        dest.writeString(cover_pic);
        dest.writeByte((byte) (is_first ? 1 : 0));
        dest.writeString(profile_pic);
        dest.writeByte((byte) (is_favourite ? 1 : 0));
        dest.writeInt(followings_count);
        dest.writeString(full_name);
        dest.writeInt(answers_count);
        dest.writeInt(followers_count);
        dest.writeByte((byte) (is_public ? 1 : 0));
        dest.writeString(bio_text);
        dest.writeString(id);
        dest.writeString(mobile_number);
        dest.writeByte((byte) (existing_user ? 1 : 0));
        dest.writeString(email);
        dest.writeString(deep_link);
        dest.writeByte((byte) (is_follower ? 1 : 0));
        dest.writeByte((byte) (is_blocked ? 1 : 0));
        dest.writeByte((byte) (is_admin ? 1 : 0));
        dest.writeInt(view_count);
        dest.writeString(username);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(firebase_uid);
        dest.writeString(workspace_role);
    }
}
