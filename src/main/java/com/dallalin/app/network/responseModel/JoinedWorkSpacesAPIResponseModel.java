/*
 * Models the joined_workspaces reply for Gson. The data payload is a DataEntity whose workspaces
 * list carries one WorkspacesEntity per joined workspace. Each entry keeps the id, name, logo,
 * account type and admin flag from the server. Its active flag serves both as the server's state
 * and as the row's tick. isActive and isSelected read the same field, so setActive changes what
 * both report.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Reply of joined_workspaces: the workspaces the user already belongs to for an e-mail address.
 */
public class JoinedWorkSpacesAPIResponseModel extends DataResponseModel<JoinedWorkSpacesAPIResponseModel.DataEntity> {

    /**
     * Wraps the workspace list.
     */
    public static class DataEntity {

        /**
         * Null when the server omits the list.
         */
        private List<WorkspacesEntity> workspaces;

        public List<WorkspacesEntity> getWorkspaces() {
            return workspaces;
        }

        public void setWorkspaces(List<WorkspacesEntity> workspaces) {
            this.workspaces = workspaces;
        }

        /**
         * One joined workspace. The chosen one is stored as JSON under "workSpaceDetails" and read
         * back as ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity, so the field names
         * follow that model's JSON keys.
         */
        public static class WorkspacesEntity {

            /**
             * Plain string fields matched to JSON keys of the same names. Missing keys leave them
             * null.
             */
            private String id;
            private String name;
            private String workspace_logo;
            /**
             * The user's role in this workspace, stored as "account_type".
             */
            private String account_type;
            /**
             * True when the user administers this workspace.
             */
            private boolean is_admin;
            /**
             * Whether the workspace is picked for launching. The server sends the current state and
             * the selection list toggles it.
             */
            private boolean active;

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

            public String getWorkspace_logo() {
                return workspace_logo;
            }

            public void setWorkspace_logo(String workspace_logo) {
                this.workspace_logo = workspace_logo;
            }

            /**
             * Returns the role string as the server sent it; no mapping is done here.
             */
            public String getAccount_type() {
                return account_type;
            }

            public void setAccount_type(String account_type) {
                this.account_type = account_type;
            }

            /**
             * The getter and setter are named isAdmin and setAdmin while the field stays is_admin.
             * Gson reads fields, so it still maps the JSON key is_admin.
             */
            public boolean isAdmin() {
                return is_admin;
            }

            public void setAdmin(boolean is_admin) {
                this.is_admin = is_admin;
            }

            public boolean isActive() {
                return active;
            }

            /**
             * Flips the in-memory flag only. Nothing here tells the server about the change.
             */
            public void setActive(boolean active) {
                this.active = active;
            }

            /**
             * Whether the row is ticked. Both workspace lists use WorkSpaceSelectionListAdapter,
             * which ticks a row through setActive, so this reads the same flag as isActive.
             */
            public boolean isSelected() {
                return active;
            }
        }
    }
}
