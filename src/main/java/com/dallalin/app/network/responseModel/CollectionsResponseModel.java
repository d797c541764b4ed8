/*
 * Gson creates it through the public no-arg constructor, and Android recreates it from a Parcel
 * through CREATOR, which calls the Parcel constructor. The three strings travel in the order name,
 * description, type.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A learning map (collection) as returned inside a checklist run (ResumeChecklistResponseModel). It
 * is Parcelable because the run screens pass it on in bundles as "collectionList". The field order
 * in writeToParcel and in the Parcel constructor must match.
 */
public class CollectionsResponseModel implements Parcelable {

    private String name;
    private String description;
    /**
     * "course", or another type such as "checklist".
     */
    private String type;

    /**
     * Used by Gson, which fills the fields by reflection.
     */
    public CollectionsResponseModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CollectionsResponseModel(Parcel in) {
        // readString returns the next string written, or null if null was written, so a field
        // absent from the JSON comes back from the round trip as null.
        name = in.readString();
        description = in.readString();
        type = in.readString();
    }

    public static final Creator<CollectionsResponseModel> CREATOR = new Creator<CollectionsResponseModel>() {
        @Override
        public CollectionsResponseModel createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the reading logic stays in one place.
            return new CollectionsResponseModel(in);
        }

        @Override
        public CollectionsResponseModel[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new CollectionsResponseModel[size];
        }
    };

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

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field here without reading it at the same position in the constructor shifts
        // every later read by one value.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
    }
}
