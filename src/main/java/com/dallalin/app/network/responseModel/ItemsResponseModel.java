/*
 * Holds one learning-map step, which Gson fills from JSON and Android can flatten into a Parcel to
 * move between screens. The Parcel constructor and writeToParcel mirror each other field by field,
 * and the framework calls CREATOR to rebuild single objects and typed arrays. Strings go through
 * writeString and readString, which keep null values. A step with no media URLs therefore comes
 * back with nulls, not empty strings.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One step (item) of a learning map: its id, name, type (editor, web content, quiz, video or
 * image), content and 1-based position. Parcelable, because screens pass the step list to each
 * other in a Bundle under "stepItemList" or "itemList". The write order in writeToParcel and the
 * read order in the Parcel constructor must match exactly.
 */
public class ItemsResponseModel implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * Compared against the step-type string resources (editor, web_content, quiz, video, image).
     */
    @SerializedName("type")
    private String type;
    /**
     * What the step holds, depending on its type: the editor text, a URL, a YouTube link, or for a
     * quiz the id of its question set.
     */
    @SerializedName("content")
    private String content;
    /**
     * Position of the step within its learning map, starting at 1. Lists are sorted on it.
     */
    @SerializedName("index")
    private int index;
    /**
     * True for a section header row, which is shown in bold.
     */
    @SerializedName("isHeader")
    private boolean isHeader;
    /**
     * URLs of the step's media file and its thumbnail. Each is null when the reply has no such
     * key.
     */
    @SerializedName("mediaDownloadURL")
    private String mediaDownloadURL;
    @SerializedName("mediaThumbURL")
    private String mediaThumbURL;

    /**
     * Reads the fields in the order writeToParcel wrote them: id, name, type, content, index,
     * the isHeader byte, mediaDownloadURL and mediaThumbURL.
     */
    protected ItemsResponseModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        content = in.readString();
        // Read with readInt because writeToParcel wrote the value with writeInt. Reading a
        // different width here would shift every field read after it.
        index = in.readInt();
        // The flag was written as a single byte, 1 for true and 0 for false. Any non-zero byte
        // reads back as true.
        isHeader = in.readByte() != 0;
        mediaDownloadURL = in.readString();
        mediaThumbURL = in.readString();
    }

    /**
     * Required by Parcelable. The Android framework uses it to rebuild instances from a Parcel.
     */
    public static final Creator<ItemsResponseModel> CREATOR = new Creator<ItemsResponseModel>() {
        @Override
        public ItemsResponseModel createFromParcel(Parcel in) {
            return new ItemsResponseModel(in);
        }

        @Override
        public ItemsResponseModel[] newArray(int size) {
            // Only allocates the array. Its elements stay null until the framework fills them
            // through createFromParcel.
            return new ItemsResponseModel[size];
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The field is a primitive, so a step whose JSON lacks index gets 0. That value sorts ahead of
     * every 1-based step.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isIsHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getMediaDownloadURL() {
        return mediaDownloadURL;
    }

    public void setMediaDownloadURL(String mediaDownloadURL) {
        this.mediaDownloadURL = mediaDownloadURL;
    }

    public String getMediaThumbURL() {
        return mediaThumbURL;
    }

    public void setMediaThumbURL(String mediaThumbURL) {
        this.mediaThumbURL = mediaThumbURL;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Each write here must have a matching read in the Parcel constructor, at the same position
     * and with the same type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(content);
        dest.writeInt(index);
        // Encodes true as 1 and false as 0, which matches the non-zero test in the Parcel
        // constructor.
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeString(mediaDownloadURL);
        dest.writeString(mediaThumbURL);
    }
}
