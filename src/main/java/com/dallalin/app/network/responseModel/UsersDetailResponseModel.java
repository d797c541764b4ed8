/*
 * Maps three JSON keys through @SerializedName and carries the same three strings across
 * activities as a Parcelable.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user assigned to a learning map: id, name and avatar. Parcelable, because the assignment
 * screens pass lists of them in a Bundle under "userDataList". The field order in writeToParcel
 * and in the Parcel constructor must match exactly.
 */
public class UsersDetailResponseModel implements Parcelable {

    /**
     * The user's id, sent back in userIds when the user is removed from the assignment.
     */
    @SerializedName("uuid")
    private String uuid;
    /**
     * The annotation names equal the field names, so they only pin the keys in case a field is
     * renamed.
     */
    @SerializedName("name")
    private String name;
    /**
     * URL of the profile picture.
     */
    @SerializedName("avatar")
    private String avatar;

    /**
     * Protected, so outside code rebuilds instances through CREATOR; reads the strings back in the
     * uuid, name, avatar order that writeToParcel uses.
     */
    protected UsersDetailResponseModel(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        avatar = in.readString();
    }

    /**
     * Required by Parcelable. The Android framework uses it to rebuild instances from a Parcel.
     */
    public static final Creator<UsersDetailResponseModel> CREATOR = new Creator<UsersDetailResponseModel>() {
        @Override
        public UsersDetailResponseModel createFromParcel(Parcel in) {
            return new UsersDetailResponseModel(in);
        }

        @Override
        public UsersDetailResponseModel[] newArray(int size) {
            // Only allocates the array, and its slots stay null until they are filled.
            return new UsersDetailResponseModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel carries null strings through writeString and readString, so a missing name or
        // avatar survives the trip as null.
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(avatar);
    }
}
