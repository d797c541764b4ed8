/*
 * Maps one group together with the viewer's membership in it. The outer class sets
 * DataResponseModel's data type, the nested holder carries the group's fields, and its nested
 * MemberEditAnswerResponseModel holds the viewer's role. Every field has a SerializedName, so the
 * JSON keys stay fixed if a Java field is renamed. This matters because the same holder is parsed
 * both from the network reply and from the community_details JSON that EditGroupActivity reads.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Response of get_particular_community (community?communityId=): one group with the viewer's
 * membership in it.
 */
public class ParticularCommunityResponse extends DataResponseModel<ParticularCommunityResponse.DataEditAnswerResponseModel> {

    /**
     * The group. EditGroupActivity also reads it with Gson from the "community_details" JSON.
     */
    public static class DataEditAnswerResponseModel {

        /**
         * Id of the group, used in edit_community and as the community_id of its feed.
         */
        @SerializedName("uid")
        private String uid;
        @SerializedName("name")
        private String name;
        @SerializedName("description")
        private String description;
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
         * The group type. For "mandatory" groups GroupMembersActivity offers no member management.
         */
        @SerializedName("communityType")
        private String communityType;
        /**
         * Primitive boolean, so a reply without isDefaultCommunity reads as false, the same as a
         * group that is not the default.
         */
        @SerializedName("isDefaultCommunity")
        private boolean isDefaultCommunity;
        /**
         * Whether every member may edit the group's learning maps.
         */
        @SerializedName("lmPubliclyEditable")
        private boolean lmPubliclyEditable;
        /**
         * The viewer's own membership in the group.
         */
        @SerializedName("member")
        private MemberEditAnswerResponseModel member;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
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

        public String getCommunityType() {
            return communityType;
        }

        public void setCommunityType(String communityType) {
            this.communityType = communityType;
        }

        /**
         * The getter keeps the doubled Is of the field name; callers depend on this exact name.
         */
        public boolean isIsDefaultCommunity() {
            return isDefaultCommunity;
        }

        public void setIsDefaultCommunity(boolean isDefaultCommunity) {
            this.isDefaultCommunity = isDefaultCommunity;
        }

        /**
         * Uses the get prefix rather than is, so Kotlin sees a property named lmPubliclyEditable.
         */
        public boolean getLmPubliclyEditable() {
            return lmPubliclyEditable;
        }

        public void setLmPubliclyEditable(boolean lmPubliclyEditable) {
            this.lmPubliclyEditable = lmPubliclyEditable;
        }

        /**
         * Null when the reply carries no member object, so check it before calling getRole.
         */
        public MemberEditAnswerResponseModel getMember() {
            return member;
        }

        public void setMember(MemberEditAnswerResponseModel member) {
            this.member = member;
        }

        /**
         * A membership of the group.
         */
        public static class MemberEditAnswerResponseModel {

            /**
             * Role in the group, compared with the group_admin string resource.
             */
            @SerializedName("role")
            private String role;

            public String getRole() {
                return role;
            }

            public void setRole(String role) {
                this.role = role;
            }
        }
    }
}
