/*
 * Plain request holder whose three fields are set through setters and read back through getters
 * with no checks, so any string is accepted for type and for search.
 */
package com.dallalin.app.network.model;

/**
 * Describes a To-Do list request: the item type, an optional search and the paging cursor. The
 * To-Do fragments fill one in but send the equivalent HashMap instead.
 */
public class ToDoModel {

    /**
     * "checklist", "course" or "step".
     */
    private String type;
    /**
     * Free-text filter, left null when not searching; if this object is serialized with Gson's
     * default settings, a null search is left out of the JSON entirely.
     */
    private String search;
    /**
     * Paging cursor; set only when there is no search.
     */
    private NextBean next;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public NextBean getNext() {
        return next;
    }

    public void setNext(NextBean next) {
        this.next = next;
    }

    /**
     * Paging cursor of the To-Do lists. The fragments create it empty and never fill it; the cursor
     * they actually send is the "next" string of the previous response.
     */
    public static class NextBean {
    }
}
