/*
 * Request body that Gson turns into JSON for launch_workspaces, with the keys email, enterprise_id
 * and workspace_ids. It is filled through the setters before the call. Under Gson's default
 * settings, any field left null is left out of the JSON.
 */
package com.dallalin.app.network.responseModel;

import java.util.ArrayList;

/**
 * Request body of launch_workspaces, which opens the given workspaces for the user. Gson sends the
 * fields under their own names.
 */
public class LaunchWorkspaceModel {

    /**
     * The e-mail address the workspaces were joined with.
     */
    private String email;
    /**
     * Filled by APICalls from the stored "enterprise_id" when one is set.
     */
    private String enterprise_id;
    /**
     * Ids of the workspaces to launch.
     */
    private ArrayList<String> workspace_ids;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
     * Keeps the list that is passed in, so later changes to that list show up in the body.
     */
    public void setWorkspace_ids(ArrayList<String> workspace_ids) {
        this.workspace_ids = workspace_ids;
    }
}
