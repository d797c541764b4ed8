/*
 * Holds the filters for one page of members, with nothing parsed or checked. The page is a String,
 * so a caller turns its counter into text; page 2 becomes "2" and is sent as a JSON string. An
 * empty search or status means no filter, but roles uses null for that, so an empty roles list is
 * a different value from an unset one.
 */
package com.dallalin.app.network.model;

import java.util.ArrayList;

/**
 * Request body of get_all_members: one page of a workspace's members with the list filters. Kotlin
 * callers set the fields as properties through the setters.
 */
public class MembersModel {

    private String workspace_id;
    private String enterprise_id;
    /**
     * Search text; empty for no search.
     */
    private String search_cont;
    /**
     * Page number, starting at 1.
     */
    private String page;
    /**
     * Account types to keep; left null for every role.
     */
    private ArrayList<String> roles;
    /**
     * "user_active", "user_inactive", or empty for no status filter.
     */
    private String status;

    public String getWorkspace_id() {
        return workspace_id;
    }

    public void setWorkspace_id(String workspace_id) {
        this.workspace_id = workspace_id;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public String getSearch_cont() {
        return search_cont;
    }

    public void setSearch_cont(String search_cont) {
        this.search_cont = search_cont;
    }

    public String getPage() {
        return page;
    }

    /**
     * Stored as text, with no check that it is numeric or at least 1.
     */
    public void setPage(String page) {
        this.page = page;
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    /**
     * Kept by reference, so later edits to the list change the request.
     */
    public void setRoles(ArrayList<String> roles) {
        this.roles = roles;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
