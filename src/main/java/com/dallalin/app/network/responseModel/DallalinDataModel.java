/*
 * Gson writes this object as the list request body, and a key appears only when its field is
 * non-null. A field keeps its value until it is set again, so reusing one instance carries an
 * earlier search, cursor or published filter into the next call.
 */
package com.dallalin.app.network.responseModel;

/**
 * Request body for the three learning-map lists (get_dallalin_list, get_favorite_list and
 * get_archived_list). The fields are object types, so a field the caller does not set stays null
 * and Gson leaves it out: callers send either search or next, and only the main list sends
 * published.
 */
public class DallalinDataModel {

    /**
     * Cursor of the page to load, taken from the previous response's next. Empty for the first
     * page.
     */
    private String next;
    /**
     * Whether to list published (true) or unpublished (false) learning maps.
     */
    private Boolean published;
    /**
     * Text to filter the learning maps by.
     */
    private String search;

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * Returns the boxed value; null means the key is left out and the server gets no published
     * filter, and unboxing it into a boolean would throw.
     */
    public Boolean getPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
