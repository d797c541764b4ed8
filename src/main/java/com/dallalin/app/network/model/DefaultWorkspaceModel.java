/*
 * Names a workspace within an enterprise and the flag to set on it, and holds no logic.
 */
package com.dallalin.app.network.model;

/**
 * Request body of make_default_ws, which marks or unmarks a workspace as one of the user's default
 * workspaces.
 */
public class DefaultWorkspaceModel {

    /**
     * A primitive that is always sent; false unmarks, so a caller that never sets it unmarks the
     * workspace.
     */
    private boolean default_workspace;
    private String workspace_id;
    private String enterprise_id;

    public boolean isDefault_workspace() {
        return default_workspace;
    }

    public void setDefault_workspace(boolean default_workspace) {
        this.default_workspace = default_workspace;
    }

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
}
