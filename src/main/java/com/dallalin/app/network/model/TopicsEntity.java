/*
 * Holds one topic record that Realm can persist through its RealmObject base and that Android can
 * pass between components as a Parcelable. Getters and setters wrap the public fields.
 * writeToParcel and the Parcel constructor form a pair that must write and read the same strings
 * in the same order.
 */
package com.dallalin.app.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class TopicsEntity extends RealmObject implements Parcelable {


    /**
     * This is the Parcel side of the pair. Android calls createFromParcel to rebuild an instance
     * from the bytes writeToParcel produced, and calls newArray to size arrays of them.
     */
    public static final Creator<TopicsEntity> CREATOR = new Creator<TopicsEntity>() {
        @Override
        public TopicsEntity createFromParcel(Parcel in) {
            return new TopicsEntity(in);
        }

        @Override
        public TopicsEntity[] newArray(int size) {
            return new TopicsEntity[size];
        }
    };

    public String topic_id;
    public String topic_name;
    public String name;
    public String user_id;
    public boolean is_favourite;


    /**
     * Realm needs this no-argument constructor to create managed instances.
     */
    public TopicsEntity() {

    }

    /**
     * Reads topic_id, topic_name, name and user_id in the exact order writeToParcel writes them;
     * reordering either side puts values in the wrong fields. is_favourite is not read, so it
     * keeps its default of false.
     */
    protected TopicsEntity(Parcel in) {
        topic_id = in.readString();
        topic_name = in.readString();
        name = in.readString();
        user_id = in.readString();

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    public String getTopic_id() {
        return topic_id;


    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(topic_id);
        parcel.writeString(topic_name);
        parcel.writeString(name);
        parcel.writeString(user_id);

    }
}
