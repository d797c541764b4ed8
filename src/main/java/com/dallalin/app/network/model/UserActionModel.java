/*
 * Carries a status together with the user ids, workspace and enterprise it applies to, as plain
 * fields with getters and setters. The sample above shows the user_ids and status keys.
 */
package com.dallalin.app.network.model;

import java.util.ArrayList;

public class UserActionModel {

    /**
     * "data": {
     * "user_ids": [
     * "16", "25"
     * ],
     * "status": "accept"
     * }
     */

    private String enterprise_id;
    /**
     * This is a primitive, so it reads false until it is set.
     */
    private boolean select_all;
    private String status;
    private String workspace_id;
    /**
     * Starts as null. getUser_ids returns this same list, not a copy, so a caller that changes the
     * returned list changes this model.
     */
    private ArrayList<String> user_ids;


    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public boolean isSelect_all() {
        return select_all;
    }

    public void setSelect_all(boolean select_all) {
        this.select_all = select_all;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWorkspace_id() {
        return workspace_id;
    }

    public void setWorkspace_id(String workspace_id) {
        this.workspace_id = workspace_id;
    }

    public ArrayList<String> getUser_ids() {
        return user_ids;
    }

    public void setUser_ids(ArrayList<String> user_ids) {
        this.user_ids = user_ids;
    }
}
