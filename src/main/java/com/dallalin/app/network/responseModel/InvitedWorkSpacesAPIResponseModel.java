/*
 * Models the invited_workspaces reply for Gson. The data payload is a DataEntity whose workspaces
 * list holds one WorkspacesEntity per invitation. Each entry carries the workspace id, name, logo,
 * inviter and admin e-mail from the server, plus an invitationAccepted flag that is flipped on the
 * client. The list is declared as ArrayList, so Gson builds that concrete type and rows can be
 * added or removed in place.
 */
package com.dallalin.app.network.responseModel;

import java.util.ArrayList;

/**
 * Reply of invited_workspaces: the workspaces the user has been invited to.
 */
public class InvitedWorkSpacesAPIResponseModel extends DataResponseModel<InvitedWorkSpacesAPIResponseModel.DataEntity> {

    /**
     * Wraps the invitation list.
     */
    public static class DataEntity {

        /**
         * Null when the server omits the list.
         */
        private ArrayList<WorkspacesEntity> workspaces;

        public ArrayList<WorkspacesEntity> getWorkspaces() {
            return workspaces;
        }

        public void setWorkspaces(ArrayList<WorkspacesEntity> workspaces) {
            this.workspaces = workspaces;
        }

        /**
         * One workspace the user is invited to.
         */
        public static class WorkspacesEntity {

            /**
             * Workspace id, display name and logo value, read from the keys of the same names.
             */
            private String id;
            private String name;
            private String workspace_logo;
            /**
             * Who sent the invitation, shown on the row.
             */
            private String invited_by;
            /**
             * E-mail of the workspace admin, sent when joining its community.
             */
            private String admin_email;
            /**
             * Set once the user accepts on the invitations screen; false as parsed unless the
             * server sends it.
             */
            private boolean invitationAccepted;

            /**
             * Returned as sent, with no trimming or validation.
             */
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

            public String getInvited_by() {
                return invited_by;
            }

            public void setInvited_by(String invited_by) {
                this.invited_by = invited_by;
            }

            /**
             * Null when the reply leaves out admin_email, so anything that passes it on should
             * check it first.
             */
            public String getAdmin_email() {
                return admin_email;
            }

            public void setAdmin_email(String admin_email) {
                this.admin_email = admin_email;
            }

            public boolean isInvitationAccepted() {
                return invitationAccepted;
            }

            /**
             * Changes only this parsed object. Nothing here sends the acceptance to the server.
             */
            public void setInvitationAccepted(boolean invitationAccepted) {
                this.invitationAccepted = invitationAccepted;
            }
        }
    }
}
