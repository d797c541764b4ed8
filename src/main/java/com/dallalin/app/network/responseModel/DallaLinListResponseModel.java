/*
 * Maps one page of a learning-map list into DataResponseModel's data: a list of collections plus a
 * next cursor. Each collection carries its id, name, type, flags, owner id, owner info and item
 * count, all bound by @SerializedName. The boolean and int fields are primitives, so keys missing
 * from the JSON read as false and 0 rather than null; only the strings, the list and userInfo can
 * be null.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of learning maps, as returned by get_dallalin_list, get_favorite_list and
 * get_archived_list.
 */
public class DallaLinListResponseModel extends DataResponseModel<DallaLinListResponseModel.DataEditAnswerResponseModel> {

    /**
     * The page: its learning maps and the cursor for the page after it.
     */
    public static class DataEditAnswerResponseModel {

        /**
         * Null if the page has no collections key; callers get an empty list only when the server
         * sends one.
         */
        @SerializedName("collections")
        private List<CollectionsEditAnswerResponseModel> collections;
        /**
         * Cursor of the following page, sent back as DallalinDataModel's next. Null or empty when
         * there is no further page.
         */
        @SerializedName("next")
        private String next;

        public List<CollectionsEditAnswerResponseModel> getCollections() {
            return collections;
        }

        public void setCollections(List<CollectionsEditAnswerResponseModel> collections) {
            this.collections = collections;
        }

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        /**
         * One learning map in the list. DallalinTagsAdapter also turns it into JSON with Gson, so
         * its keys are the ones below.
         */
        public static class CollectionsEditAnswerResponseModel {

            @SerializedName("id")
            private String id;
            @SerializedName("name")
            private String name;
            /**
             * "blueprint" (can be run) or "course" (can be assigned).
             */
            @SerializedName("type")
            private String type;
            /**
             * False when the key is absent, so a map counts as published only if the reply says
             * so.
             */
            @SerializedName("published")
            private boolean published;
            @SerializedName("isDeleted")
            private boolean isDeleted;
            /**
             * Reads false when absent, the same as a map that is not a favourite.
             */
            @SerializedName("isFavorite")
            private boolean isFavorite;
            /**
             * Id of the owner, compared with the signed-in user's firebase_userId.
             */
            @SerializedName("userId")
            private String userId;
            /**
             * The owner's details. Can be null.
             */
            @SerializedName("userInfo")
            private UserInfoEditAnswerResponseModel userInfo;
            /**
             * Reads 0 both when the map has no items and when the key is missing.
             */
            @SerializedName("itemCount")
            private int itemCount;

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

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public boolean isPublished() {
                return published;
            }

            public void setPublished(boolean published) {
                this.published = published;
            }

            public boolean isIsDeleted() {
                return isDeleted;
            }

            public void setIsDeleted(boolean isDeleted) {
                this.isDeleted = isDeleted;
            }

            public boolean isIsFavorite() {
                return isFavorite;
            }

            public void setIsFavorite(boolean isFavorite) {
                this.isFavorite = isFavorite;
            }

            /**
             * Compare with equals rather than ==, since both ids are strings built at runtime.
             */
            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public UserInfoEditAnswerResponseModel getUserInfo() {
                return userInfo;
            }

            public void setUserInfo(UserInfoEditAnswerResponseModel userInfo) {
                this.userInfo = userInfo;
            }

            public int getItemCount() {
                return itemCount;
            }

            public void setItemCount(int itemCount) {
                this.itemCount = itemCount;
            }

            /**
             * The learning map's owner, as shown under its title.
             */
            public static class UserInfoEditAnswerResponseModel {

                /**
                 * Only the owner's name is mapped; Gson skips any other keys inside userInfo.
                 */
                @SerializedName("name")
                private String name;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
