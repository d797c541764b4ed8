/*
 * Wraps the created or updated learning map in DataResponseModel's data. Gson fills the nested
 * class from its four keys, and the same object then travels between screens as a Parcelable. A
 * field added later must be read in the Parcel constructor and written in writeToParcel at the
 * same position, or every field after it shifts.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Response of create_dallalin and update_collection: the learning map that was created or
 * updated, under "data".
 */
public class CreateDallalinResponse extends DataResponseModel<CreateDallalinResponse.DataEditAnswerResponseModel> {

    /**
     * The learning map itself. Parcelable, because CreateDallalinActivity hands it to
     * StepsActivity in a Bundle under "DallalinData". The field order in writeToParcel and in the
     * Parcel constructor must match exactly.
     */
    public static class DataEditAnswerResponseModel implements Parcelable {

        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("description")
        private String description;
        /**
         * The learning-map type, such as "blueprint" or "course".
         */
        @SerializedName("type")
        private String type;

        /**
         * Reads the four strings back as id, name, description, type. readString returns null
         * where null was written, so unset fields stay null after the trip.
         */
        protected DataEditAnswerResponseModel(Parcel in) {
            id = in.readString();
            name = in.readString();
            description = in.readString();
            type = in.readString();
        }

        /**
         * Android calls createFromParcel to rebuild the object from the Bundle; newArray only
         * allocates an array of the requested size with every slot null.
         */
        public static final Creator<DataEditAnswerResponseModel> CREATOR = new Creator<DataEditAnswerResponseModel>() {
            @Override
            public DataEditAnswerResponseModel createFromParcel(Parcel in) {
                return new DataEditAnswerResponseModel(in);
            }

            @Override
            public DataEditAnswerResponseModel[] newArray(int size) {
                return new DataEditAnswerResponseModel[size];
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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * 0 because nothing in the Parcel is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null, so a map with no description is still written and read
            // back in step.
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeString(type);
        }
    }
}
