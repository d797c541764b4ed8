/*
 * Wraps one ItemsResponseModel and declares Parcelable support, though its parcel methods move no
 * data.
 */
package com.dallalin.app.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dallalin.app.network.responseModel.ItemsResponseModel;

public class StepsModel implements Parcelable {
    public static final Parcelable.Creator<StepsModel> CREATOR = new Parcelable.Creator<StepsModel>() {
        @Override
        public StepsModel createFromParcel(Parcel in) {
            return new StepsModel(in);
        }

        @Override
        public StepsModel[] newArray(int size) {
            return new StepsModel[size];
        }
    };
    /**
     * Gson maps the JSON key data onto this field.
     */
    @SerializedName("data")
    private ItemsResponseModel data;

    /**
     * Reads nothing from the parcel, so a StepsModel rebuilt through CREATOR has data left null.
     */
    protected StepsModel(Parcel in) {

    }

    public ItemsResponseModel getData() {
        return data;
    }

    public void setData(ItemsResponseModel data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
