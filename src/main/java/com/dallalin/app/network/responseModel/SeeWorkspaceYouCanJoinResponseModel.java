/*
 * Models the list of workspaces a user can join: an envelope with status, message and type around
 * data, which holds one WorkspacesDTO per workspace. Gson maps each snake_case JSON key to a
 * camelCase field through @SerializedName. The Java names can change freely, but the annotation
 * strings must stay as the server sends them. Flags mix primitive and boxed types, and that choice
 * decides what a missing key turns into.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeeWorkspaceYouCanJoinResponseModel {

    @SerializedName("data")
    private DataDTO data;
    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("type")
    private String type;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataDTO {
        @SerializedName("workspaces")
        private List<WorkspacesDTO> workspaces;

        /**
         * Returns Gson's list as it is: null when the workspaces key is absent, and empty when the
         * JSON array is empty.
         */
        public List<WorkspacesDTO> getWorkspaces() {
            return workspaces;
        }

        public void setWorkspaces(List<WorkspacesDTO> workspaces) {
            this.workspaces = workspaces;
        }

        public static class WorkspacesDTO {

            @SerializedName("admin_email")
            private String adminEmail;
            /**
             * do_not_disturb is a boxed Integer, so it is null when absent, and unboxing it then
             * throws. has_joined and is_admin are primitive, so an absent key means false.
             */
            @SerializedName("do_not_disturb")
            private Integer doNotDisturb;
            @SerializedName("has_joined")
            private boolean hasJoined;
            @SerializedName("id")
            private String id;
            /**
             * invite_link and invited_by are plain strings with no format checks; either may be
             * null when the key is left out.
             */
            @SerializedName("invite_link")
            private String inviteLink;
            @SerializedName("invited_by")
            private String invitedBy;
            @SerializedName("is_admin")
            private boolean isAdmin;
            @SerializedName("name")
            private String name;
            /**
             * who_can_join is kept as a free string; no set of allowed values is checked here.
             */
            @SerializedName("who_can_join")
            private String whoCanJoin;
            @SerializedName("workspace_logo")
            private String workspaceLogo;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getWhoCanJoin() {
                return whoCanJoin;
            }

            public void setWhoCanJoin(String whoCanJoin) {
                this.whoCanJoin = whoCanJoin;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getInviteLink() {
                return inviteLink;
            }

            public void setInviteLink(String inviteLink) {
                this.inviteLink = inviteLink;
            }

            /**
             * The name is isIsAdmin because the field is isAdmin. Gson reads and writes the field
             * directly and ignores getters, so renaming this method does not change parsing.
             */
            public boolean isIsAdmin() {
                return isAdmin;
            }

            public void setIsAdmin(boolean isAdmin) {
                this.isAdmin = isAdmin;
            }

            public String getWorkspaceLogo() {
                return workspaceLogo;
            }

            public void setWorkspaceLogo(String workspaceLogo) {
                this.workspaceLogo = workspaceLogo;
            }

            public String getAdminEmail() {
                return adminEmail;
            }

            public void setAdminEmail(String adminEmail) {
                this.adminEmail = adminEmail;
            }

            public String getInvitedBy() {
                return invitedBy;
            }

            public void setInvitedBy(String invitedBy) {
                this.invitedBy = invitedBy;
            }

            public Integer getDoNotDisturb() {
                return doNotDisturb;
            }

            public void setDoNotDisturb(Integer doNotDisturb) {
                this.doNotDisturb = doNotDisturb;
            }

            public boolean isHasJoined() {
                return hasJoined;
            }

            public void setHasJoined(boolean hasJoined) {
                this.hasJoined = hasJoined;
            }
        }
    }
}
