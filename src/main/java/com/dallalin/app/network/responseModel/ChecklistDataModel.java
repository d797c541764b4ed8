/*
 * Holds one checklist entry, mapped from JSON by Gson keys and carried between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must write and read the same four
 * values in the same order. That order is the completion flag as a byte, then collectionId, name
 * and id as strings.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChecklistDataModel implements Parcelable {
    @SerializedName("isCompleted")
    private Boolean isCompleted;
    @SerializedName("collectionId")
    private String collectionId;
    @SerializedName("name")
    private String name;
    @SerializedName("id")
    private String id;

    protected ChecklistDataModel(Parcel in) {
        byte tmpIsCompleted = in.readByte();
        // Decodes the tri-state byte: 0 gives null, 1 gives true, and any other value, normally 2,
        // gives false.
        isCompleted = tmpIsCompleted == 0 ? null : tmpIsCompleted == 1;
        collectionId = in.readString();
        name = in.readString();
        id = in.readString();
    }

    public static final Creator<ChecklistDataModel> CREATOR = new Creator<ChecklistDataModel>() {
        @Override
        public ChecklistDataModel createFromParcel(Parcel in) {
            return new ChecklistDataModel(in);
        }

        @Override
        public ChecklistDataModel[] newArray(int size) {
            return new ChecklistDataModel[size];
        }
    };

    public Boolean isIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(Boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Encodes the nullable flag as one byte, for example null as 0, true as 1 and false as 2,
        // which the constructor reverses. Reordering these writes would shift every later string.
        parcel.writeByte((byte) (isCompleted == null ? 0 : isCompleted ? 1 : 2));
        parcel.writeString(collectionId);
        parcel.writeString(name);
        parcel.writeString(id);

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
