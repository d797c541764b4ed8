/*
 * Maps the active workspaces response, with Gson's @SerializedName naming the JSON key for each
 * field. An envelope of type, status and message wraps data, whose workspaces list holds one
 * WorkspacesEntity per workspace. Gson fills the fields when it parses the body, and the getters
 * and setters read and replace them. WorkspacesEntity also keeps isSelected, which the sample
 * payload does not show and which setSelected changes.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActiveWorkSpacesAPIResponseModel {

    /**
     * data : {"workspaces":[...]}
     * type : active_workspaces
     * status : 200
     * message : null
     */

    @SerializedName("data")
    private DataEntity data;
    @SerializedName("type")
    private String type;
    /**
     * A boxed Integer rather than an int, so it stays null when the key is missing. Callers must
     * check for null before unboxing, for example before comparing it with 200.
     */
    @SerializedName("status")
    private Integer status;
    /**
     * The sample shows null here on a 200 response.
     */
    @SerializedName("message")
    private String message;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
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

    /**
     * A static nested class, so Gson can create it without an enclosing instance. workspaces stays
     * null when its key is absent.
     */
    public static class DataEntity {
        @SerializedName("workspaces")
        private List<WorkspacesEntity> workspaces;

        public List<WorkspacesEntity> getWorkspaces() {
            return workspaces;
        }

        public void setWorkspaces(List<WorkspacesEntity> workspaces) {
            this.workspaces = workspaces;
        }

        /**
         * Holds one workspace entry. Gson sets each annotated field from its key, and fields
         * missing from the JSON keep Java defaults such as null, false or 0.
         */
        public static class WorkspacesEntity {
            /**
             * id : 28
             * name : NewWorkspace
             * workspace_logo : ds
             * is_admin : true
             * do_not_disturb : 0
             * is_default_display_picture : false
             */

            @SerializedName("id")
            private String id;
            @SerializedName("name")
            private String name;
            @SerializedName("workspace_logo")
            private String workspaceLogo;
            /**
             * Stored as a primitive boolean, even though isIsAdmin and setIsAdmin use Boolean.
             */
            @SerializedName("is_admin")
            private boolean isAdmin;
            @SerializedName("invite_link")
            private String inviteLink;
            @SerializedName("who_can_join")
            private String whoCanJoin;
            @SerializedName("invited_by")
            private String invitedBy;
            @SerializedName("admin_email")
            private String adminEmail;
            /**
             * A float, so a numeric value such as the sample's 0 reads back as 0.0.
             */
            @SerializedName("do_not_disturb")
            private float doNotDisturb;
            @SerializedName("do_not_disturb_time")
            private String doNotDisturbTime;
            @SerializedName("is_default_display_picture")
            private boolean is_default_display_picture;
            @SerializedName("account_type")
            private String account_type;

            @SerializedName("can_invite")
            private String can_invite;

            private Boolean default_workspace;


            /**
             * Not annotated and not in the sample; it stays false until setSelected is called.
             */
            private boolean isSelected;

            public Boolean getDefault_workspace() {
                return default_workspace;
            }

            public void setDefault_workspace(Boolean default_workspace) {
                this.default_workspace = default_workspace;
            }

            public String getCan_invite() {
                return can_invite;
            }

            public void setCan_invite(String can_invite) {
                this.can_invite = can_invite;
            }

            public String getAccount_type() {
                return account_type;
            }

            public void setAccount_type(String account_type) {
                this.account_type = account_type;
            }

            public boolean isIs_default_display_picture() {
                return is_default_display_picture;
            }

            public void setIs_default_display_picture(boolean is_default_display_picture) {
                this.is_default_display_picture = is_default_display_picture;
            }

            public String getDoNotDisturbTime() {
                return doNotDisturbTime;
            }

            public void setDoNotDisturbTime(String doNotDisturbTime) {
                this.doNotDisturbTime = doNotDisturbTime;
            }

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
             * Autoboxes the primitive field, so it never returns null.
             */
            public Boolean isIsAdmin() {
                return isAdmin;
            }

            /**
             * Unboxes the argument into the primitive field, so passing null throws
             * NullPointerException.
             */
            public void setIsAdmin(Boolean isAdmin) {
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

            /**
             * Returns the float value, so the sample's do_not_disturb of 0 comes back as 0.0f.
             */
            public float getDoNotDisturb() {
                return doNotDisturb;
            }

            public void setDoNotDisturb(float doNotDisturb) {
                this.doNotDisturb = doNotDisturb;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }
        }
    }
}
