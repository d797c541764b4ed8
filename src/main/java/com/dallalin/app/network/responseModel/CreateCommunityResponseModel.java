/*
 * Holds the reply to a community creation: a message and a data record describing the community.
 * The record includes its settings flags, workspace and user ids, timestamps and a list of member
 * entries with their roles. Data fields bind to the keys in their SerializedName annotations, but
 * message has none, so it binds by its field name. The classes only store and return values, so
 * absent keys show up as nulls.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateCommunityResponseModel {

    /**
     * This field has no annotation, so Gson's default naming reads the key message, and renaming
     * the field would stop it being filled.
     */
    private String message;
    @SerializedName("data")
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
     * Static nested, and distinct from the class of the same simple name inside
     * AnswerOfQuestionResponseModel, so code importing both needs the outer class to tell them
     * apart.
     */
    public static class DataEditAnswerResponseModel {

        @SerializedName("coverPhoto")
        private String coverPhoto;
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;
        @SerializedName("communityType")
        private String communityType;
        @SerializedName("workspaceId")
        private String workspaceId;
        /**
         * Settings flags are Boolean wrappers that are null when the key is missing, and unboxing
         * one in a condition then throws NullPointerException.
         */
        @SerializedName("isDefaultCommunity")
        private Boolean isDefaultCommunity;
        @SerializedName("whoCanPost")
        private String whoCanPost;
        /**
         * createdAt and updatedAt are kept as the server's raw strings; nothing here parses or
         * compares them.
         */
        @SerializedName("createdAt")
        private String createdAt;
        @SerializedName("dallalinUserId")
        private String dallalinUserId;
        @SerializedName("userUID")
        private String userUID;
        @SerializedName("showMembersAndCount")
        private Boolean showMembersAndCount;
        @SerializedName("updatedAt")
        private String updatedAt;
        @SerializedName("notifyMemberEveryPost")
        private Boolean notifyMemberEveryPost;
        @SerializedName("description")
        private String description;
        /**
         * Bound to the JSON key id but exposed only through getUid and setUid, since there is no
         * getId or setId.
         */
        @SerializedName("id")
        private String id;
        /**
         * Holds the members in the order of the JSON array, or null if the key is absent.
         */
        @SerializedName("members")
        private List<MembersEditAnswerResponseModel> members;

        public String getCoverPhoto() {
            return coverPhoto;
        }

        public void setCoverPhoto(String coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCommunityType() {
            return communityType;
        }

        public void setCommunityType(String communityType) {
            this.communityType = communityType;
        }

        public String getWorkspaceId() {
            return workspaceId;
        }

        public void setWorkspaceId(String workspaceId) {
            this.workspaceId = workspaceId;
        }

        public Boolean isIsDefaultCommunity() {
            return isDefaultCommunity;
        }

        public void setIsDefaultCommunity(Boolean isDefaultCommunity) {
            this.isDefaultCommunity = isDefaultCommunity;
        }

        public String getWhoCanPost() {
            return whoCanPost;
        }

        public void setWhoCanPost(String whoCanPost) {
            this.whoCanPost = whoCanPost;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getDallalinUserId() {
            return dallalinUserId;
        }

        public void setDallalinUserId(String dallalinUserId) {
            this.dallalinUserId = dallalinUserId;
        }

        public String getUserUID() {
            return userUID;
        }

        public void setUserUID(String userUID) {
            this.userUID = userUID;
        }

        public Boolean isShowMembersAndCount() {
            return showMembersAndCount;
        }

        public void setShowMembersAndCount(Boolean showMembersAndCount) {
            this.showMembersAndCount = showMembersAndCount;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public Boolean isNotifyMemberEveryPost() {
            return notifyMemberEveryPost;
        }

        public void setNotifyMemberEveryPost(Boolean notifyMemberEveryPost) {
            this.notifyMemberEveryPost = notifyMemberEveryPost;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Returns the community's id field, filled from the id key, unlike the member class below,
         * whose getUid reads a uid key.
         */
        public String getUid() {
            return id;
        }

        public void setUid(String id) {
            this.id = id;
        }

        public List<MembersEditAnswerResponseModel> getMembers() {
            return members;
        }

        public void setMembers(List<MembersEditAnswerResponseModel> members) {
            this.members = members;
        }

        /**
         * Holds one member entry with the user id, role text and timestamps. role is a free
         * string, and nothing here restricts its values.
         */
        public static class MembersEditAnswerResponseModel {

            @SerializedName("createdAt")
            private String createdAt;
            @SerializedName("dallalinUserId")
            private String dallalinUserId;
            @SerializedName("role")
            private String role;
            @SerializedName("updatedAt")
            private String updatedAt;
            /**
             * Bound to the uid key, separate from dallalinUserId; this class does not relate the
             * two.
             */
            @SerializedName("uid")
            private String uid;

            public String getRole() {
                return role;
            }

            public void setRole(String role) {
                this.role = role;
            }

            public String getDallalinUserId() {
                return dallalinUserId;
            }

            public void setDallalinUserId(String dallalinUserId) {
                this.dallalinUserId = dallalinUserId;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public void setCreatedAt(String createdAt) {
                this.createdAt = createdAt;
            }

            public String getUpdatedAt() {
                return updatedAt;
            }

            public void setUpdatedAt(String updatedAt) {
                this.updatedAt = updatedAt;
            }

            public String getUid() {
                return uid;
            }

            /**
             * Stores the given value directly, with no format check, and accepts null.
             */
            public void setUid(String uid) {
                this.uid = uid;
            }
        }
    }
}
