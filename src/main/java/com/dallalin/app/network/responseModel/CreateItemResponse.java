/*
 * Carries the fields of a learning-map item change from the caller to Gson, which writes them as
 * the request body. Callers set only the fields their request needs. header and index are declared
 * Boolean and Integer rather than boolean and int because a primitive would always be written, as
 * false or 0, even when the caller never set it.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Despite its name, this is the request body Gson writes for creating, updating and deleting
 * learning-map items (create_item, update_item, delete_items). Every field is an object type, so
 * anything a caller leaves unset stays null and Gson leaves it out of the JSON: a delete sends only
 * itemIds and type, a rename sends no media URLs.
 */
public class CreateItemResponse {

    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("content")
    private String content;
    /**
     * True when the item is a section header rather than a step.
     */
    @SerializedName("header")
    private Boolean header;
    /**
     * Position of the item, starting at 1.
     */
    @SerializedName("index")
    private Integer index;
    /**
     * Ids of the items to delete; only the delete request sets it.
     */
    @SerializedName("itemIds")
    private List<String> itemIds;
    /**
     * Each media key is written on its own, so setting only one of the two URLs sends only that
     * key.
     */
    @SerializedName("mediaDownloadURL")
    private String mediaDownloadURL;
    @SerializedName("mediaThumbURL")
    private String mediaThumbURL;
    @SerializedName("sourceUrl")
    private String sourceUrl;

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
     * Returns the boxed value, which may be null; unboxing it straight into a boolean would throw
     * a NullPointerException.
     */
    public Boolean getHeader() {
        return header;
    }

    public void setHeader(Boolean header) {
        this.header = header;
    }

    /**
     * May be null for requests that do not position the item, so unboxing it into an int would
     * throw.
     */
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public List<String> getItemIds() {
        return itemIds;
    }

    /**
     * Keeps the caller's list as given, so changes made to that list before the request is written
     * show up in the JSON.
     */
    public void setItemIds(List<String> itemIds) {
        this.itemIds = itemIds;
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

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
