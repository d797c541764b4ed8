/*
 * Gson fills the reply's data, then its collection, then each step as an ItemsResponseModel.
 * Because the same collection is also turned into JSON and read back, every field name here is
 * both a server key and part of that bundle format. Renaming a field, or adding a @SerializedName,
 * makes JSON written under the other name lose that value when it is parsed.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of get_checklist (collections/{id}): a learning map (collection) with its steps.
 * The collection's JSON (Gson) also travels in bundles as "collectionObj" and is parsed back into
 * CollectionEditAnswerResponseModel.
 */
public class ChecklistResponseModel extends DataResponseModel<ChecklistResponseModel.DataEditAnswerResponseModel> {

    /**
     * Holds the collection.
     */
    public static class DataEditAnswerResponseModel {

        private CollectionEditAnswerResponseModel collection;

        public CollectionEditAnswerResponseModel getCollection() {
            return collection;
        }

        public void setCollection(CollectionEditAnswerResponseModel collection) {
            this.collection = collection;
        }

        /**
         * A learning map (collection), as shown on its checklist and detail screens.
         */
        public static class CollectionEditAnswerResponseModel {

            private String id;
            /**
             * Its length() is read, so it should not be null.
             */
            private String name;
            private String description;
            /**
             * "course", or another type such as "checklist" or "blueprint".
             */
            private String type;
            /**
             * Firebase user id of the owner.
             */
            private String userId;
            /**
             * Number of steps.
             */
            private int itemCount;
            /**
             * The steps.
             */
            private List<ItemsResponseModel> items;
            private boolean isPublished;
            /**
             * True when the collection is archived.
             */
            private boolean isDeleted;
            private boolean isFavorite;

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

            /**
             * type is free text; no check limits it to known values, so an unexpected string
             * passes through unchanged.
             */
            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            /**
             * itemCount comes from the reply on its own; nothing here keeps it equal to
             * items.size(), so don't assume the two agree.
             */
            public int getItemCount() {
                return itemCount;
            }

            public void setItemCount(int itemCount) {
                this.itemCount = itemCount;
            }

            /**
             * Null when "items" is missing; returns the live list, so reordering it changes this
             * model.
             */
            public List<ItemsResponseModel> getItems() {
                return items;
            }

            public void setItems(List<ItemsResponseModel> items) {
                this.items = items;
            }

            /**
             * The accessor is named isIsPublished because the field itself starts with "is"; Gson
             * reads the field, not the accessor, so the doubled prefix has no effect on parsing.
             */
            public boolean isIsPublished() {
                return isPublished;
            }

            public void setIsPublished(boolean isPublished) {
                this.isPublished = isPublished;
            }

            public boolean isIsDeleted() {
                return isDeleted;
            }

            /**
             * Setting isDeleted changes only this object; nothing is sent anywhere.
             */
            public void setIsDeleted(boolean isDeleted) {
                this.isDeleted = isDeleted;
            }

            /**
             * Defaults to false when the key is absent, like the other two flags.
             */
            public boolean isIsFavorite() {
                return isFavorite;
            }

            public void setIsFavorite(boolean isFavorite) {
                this.isFavorite = isFavorite;
            }
        }
    }
}
