/*
 * Maps the reply that names a workspace's mandatory community. The outer class sets
 * DataResponseModel's data type to the nested holder, and that holder keeps the community's
 * settings as one flat set of fields with plain getters and setters. The permissions screen sends
 * these values back in edit_community, so a field that is missing here cannot be sent back either.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of mandatory_community (GET workspace/community/{workspaceId}): the community every member
 * of the workspace belongs to. Callers store data.uid as "community_id".
 */
public class MandatoryCommunityResponseModel extends DataResponseModel<MandatoryCommunityResponseModel.DataEditAnswerResponseModel> {

    /**
     * The mandatory community. The permissions screen sends these values back unchanged in
     * edit_community, apart from the learning-map setting.
     */
    public static class DataEditAnswerResponseModel {

        /**
         * The community id.
         */
        private String uid;
        private String name;
        /**
         * Kept as the raw string from the reply; no set of allowed values is checked here.
         */
        private String communityType;
        private String description;
        /**
         * Raw string, returned as is in edit_community.
         */
        private String whoCanPost;
        private String url;
        /**
         * These three are primitive booleans, so a key missing from the reply reads as false, and
         * that false is what edit_community then sends back.
         */
        private boolean isDefaultCommunity;
        private boolean notifyMemberEveryPost;
        private boolean showMembersAndCount;
        /**
         * Whether members may edit the community's learning maps. Read through
         * getLmPubliclyEditable, which Kotlin callers see as the property lmPubliclyEditable.
         */
        private boolean lmPubliclyEditable;
        /**
         * coverPhoto and profilePhoto are kept apart from the two ...URL fields below; they are
         * separate values, and nothing here derives one pair from the other.
         */
        private String coverPhoto;
        private String profilePhoto;
        private String profilePhotoURL;
        private String coverPhotoURL;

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

        public String getCommunityType() {
            return communityType;
        }

        public void setCommunityType(String communityType) {
            this.communityType = communityType;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getWhoCanPost() {
            return whoCanPost;
        }

        public void setWhoCanPost(String whoCanPost) {
            this.whoCanPost = whoCanPost;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * The doubled "Is" comes from the field name isDefaultCommunity plus the is- getter
         * prefix; callers use this exact name, so renaming it breaks them.
         */
        public boolean isIsDefaultCommunity() {
            return isDefaultCommunity;
        }

        public void setIsDefaultCommunity(boolean isDefaultCommunity) {
            this.isDefaultCommunity = isDefaultCommunity;
        }

        public boolean isNotifyMemberEveryPost() {
            return notifyMemberEveryPost;
        }

        public void setNotifyMemberEveryPost(boolean notifyMemberEveryPost) {
            this.notifyMemberEveryPost = notifyMemberEveryPost;
        }

        public boolean isShowMembersAndCount() {
            return showMembersAndCount;
        }

        public void setShowMembersAndCount(boolean showMembersAndCount) {
            this.showMembersAndCount = showMembersAndCount;
        }

        public boolean getLmPubliclyEditable() {
            return lmPubliclyEditable;
        }

        public void setLmPubliclyEditable(boolean lmPubliclyEditable) {
            this.lmPubliclyEditable = lmPubliclyEditable;
        }

        public String getCoverPhoto() {
            return coverPhoto;
        }

        public void setCoverPhoto(String coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        public String getProfilePhoto() {
            return profilePhoto;
        }

        public void setProfilePhoto(String profilePhoto) {
            this.profilePhoto = profilePhoto;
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
    }
}
