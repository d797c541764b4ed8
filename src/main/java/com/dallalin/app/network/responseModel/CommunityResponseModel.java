/*
 * The reply's data is a JSON array of groups read as List<DataBean>, while next sits beside it at
 * the top level. A group can leave a screen in two ways: through a Parcel, using writeToParcel and
 * CREATOR, or as Gson JSON. Any field you add must be handled by both the Parcel pair and Gson to
 * survive either route.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of groups (communities), as returned by get_communities and assign_community.
 */
public class CommunityResponseModel extends DataResponseModel<List<CommunityResponseModel.DataBean>> {

    /**
     * Cursor of the following page, sent back as the "next" parameter. GroupsFragment stops paging
     * when a page comes back empty.
     */
    @SerializedName("next")
    private String next;

    /**
     * Null when the reply has no "next"; the value is kept as a string with no parsing.
     */
    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * One group. Parcelable, because AssignGroupActivity returns the chosen groups in a Bundle
     * under "groupList"; GroupsAdapter also passes it as Gson JSON under "community_details". The
     * field order in writeToParcel and in the Parcel constructor must match exactly.
     */
    public static class DataBean implements Parcelable {

        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("description")
        private String description;
        /**
         * int, so a group without "memberCount" reads as 0.
         */
        @SerializedName("memberCount")
        private int memberCount;
        /**
         * Creation time, formatted as yyyy-MM-dd'T'HH:mm:ss.
         */
        @SerializedName("createdAt")
        private String createdAt;
        /**
         * URL of the group picture; empty when there is none.
         */
        @SerializedName("profilePhotoURL")
        private String profilePhotoURL;
        /**
         * URL of the cover picture; empty when there is none.
         */
        @SerializedName("coverPhotoURL")
        private String coverPhotoURL;
        /**
         * True when the learning map has already been assigned to every member of the group
         * (assign_community), so the group can't be picked again.
         */
        @SerializedName("allAssigned")
        private boolean allAssigned;

        /**
         * Only this constructor is declared, so there is no no-arg constructor. Gson still builds
         * instances without one, but field initializers then do not run, so defaults should not be
         * added as initializers.
         */
        protected DataBean(Parcel in) {
            id = in.readString();
            name = in.readString();
            description = in.readString();
            memberCount = in.readInt();
            createdAt = in.readString();
            profilePhotoURL = in.readString();
            coverPhotoURL = in.readString();
            // Reads the single byte written for allAssigned: 1 becomes true and 0 becomes false,
            // since any non-zero byte counts as true.
            allAssigned = in.readByte() != 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                // Delegates to the protected Parcel constructor, which is reachable because
                // CREATOR is a member of DataBean.
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Returns an array of the requested size with null slots.
                return new DataBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        /**
         * Returned as the raw string; no date parsing happens here.
         */
        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getProfilePhotoURL() {
            return profilePhotoURL;
        }

        public void setProfilePhotoURL(String profilePhotoURL) {
            this.profilePhotoURL = profilePhotoURL;
        }

        public String getCoverPhotoURL() {
            return coverPhotoURL;
        }

        public void setCoverPhotoURL(String coverPhotoURL) {
            this.coverPhotoURL = coverPhotoURL;
        }

        public boolean isAllAssigned() {
            return allAssigned;
        }

        public void setAllAssigned(boolean allAssigned) {
            this.allAssigned = allAssigned;
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(description);
            // Position matters: the constructor reads three strings and then this int. Moving this
            // write after createdAt without moving the read would turn createdAt's data into
            // memberCount and misread every field after it.
            dest.writeInt(memberCount);
            dest.writeString(createdAt);
            dest.writeString(profilePhotoURL);
            dest.writeString(coverPhotoURL);
            // The flag is written as a single byte, 1 for true and 0 for false, matching the
            // readByte in the constructor.
            dest.writeByte((byte) (allAssigned ? 1 : 0));
        }
    }
}
