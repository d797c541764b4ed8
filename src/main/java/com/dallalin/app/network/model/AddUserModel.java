/*
 * Carries a new account's details in snake_case fields, and those names become the keys of the
 * request body. Callers fill it through the setters. The class copies and validates nothing, so
 * the workspace list handed to setWorkspace_ids is kept by reference and later edits to it change
 * the request. One class serves both account kinds; only which fields are set tells an admin apart
 * from a workspace user.
 */
package com.dallalin.app.network.model;

import java.util.ArrayList;

/**
 * Request body of add_user and add_admin, which create an account and add it to workspaces or to
 * the enterprise. Gson sends the fields under their own names; unset fields are left out.
 */
public class AddUserModel {

    private String email;
    private String password;
    private String full_name;
    private String username;
    private String enterprise_id;
    /**
     * Workspaces the new user joins.
     */
    private ArrayList<String> workspace_ids;
    /**
     * Workspace role, for example "workspace_manager".
     */
    private String role;
    /**
     * "user_active" or "user_inactive".
     */
    private String status;
    /**
     * Enterprise role, set only for add_admin ("enterprise_admin").
     */
    private String enterprise_role;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The accessors keep the underscores so that each one pairs with its field name.
     */
    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public ArrayList<String> getWorkspace_ids() {
        return workspace_ids;
    }

    /**
     * Stored as passed, with no copy made; a null list leaves the user in no workspace.
     */
    public void setWorkspace_ids(ArrayList<String> workspace_ids) {
        this.workspace_ids = workspace_ids;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnterprise_role() {
        return enterprise_role;
    }

    public void setEnterprise_role(String enterprise_role) {
        this.enterprise_role = enterprise_role;
    }
}
