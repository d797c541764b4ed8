/*
 * Only the copy's name is mapped: Gson ignores the other keys of data, and name is null if the
 * reply has none.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Response of duplicate_collection: the new copy of the learning map, under "data".
 */
public class DuplicateLMResponseModel extends DataResponseModel<DuplicateLMResponseModel.DataEditAnswerResponseModel> {

    /**
     * The duplicated learning map. Its name is shown in the success dialog.
     */
    public static class DataEditAnswerResponseModel {

        @SerializedName("name")
        private String name;

        /**
         * May be null, so check it before building the success dialog text.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
