/*
 * Maps the manage_workspace reply for Gson. The typed payload is a DataDTO that holds one
 * AttributesDTO under the key attributes. Every attribute field is pinned with @SerializedName to
 * a snake_case key, so the Java names can stay camelCase without changing the JSON that is parsed
 * or written back. Nothing here validates the values; they are kept exactly as the server sent
 * them.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of manage_workspace, which saves a workspace's settings. The saved workspace is in
 * data.attributes and message is shown to the user. The attributes are stored as JSON under
 * "workSpaceDetails" and read back as ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity
 * (by the workspace menu and the next setData of ManageWorkSpace), so they carry the same JSON keys
 * as that model, including the role and flags those readers read.
 */
public class ManageWorkspaceResponseModel extends MessageDataResponseModel<ManageWorkspaceResponseModel.DataDTO> {

    /**
     * Wraps the attributes of the saved workspace.
     */
    public static class DataDTO {

        /**
         * Null when the reply has no attributes object, so readers must check it before calling
         * its getters.
         */
        @SerializedName("attributes")
        private AttributesDTO attributes;

        public AttributesDTO getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesDTO attributes) {
            this.attributes = attributes;
        }

        /**
         * The saved workspace.
         */
        public static class AttributesDTO {

            @SerializedName("id")
            private String id;
            @SerializedName("name")
            private String name;
            @SerializedName("workspace_logo")
            private String workspaceLogo;
            @SerializedName("admin_email")
            private String adminEmail;
            /**
             * The invite link and the who_can_join rule arrive as strings and stay as text. No URL
             * or enum parsing happens here.
             */
            @SerializedName("invite_link")
            private String inviteLink;
            @SerializedName("who_can_join")
            private String whoCanJoin;
            /**
             * Primitive booleans, so a missing is_admin or is_default_display_picture key parses
             * as false.
             */
            @SerializedName("is_admin")
            private boolean isAdmin;
            @SerializedName("is_default_display_picture")
            private boolean isDefaultDisplayPicture;
            /**
             * The user's role in the workspace, kept under the key account_type.
             */
            @SerializedName("account_type")
            private String accountType;
            /**
             * Declared as a string, not a boolean, so whatever text the server sends is kept as it
             * is.
             */
            @SerializedName("can_invite")
            private String canInvite;
            /**
             * Boxed Boolean, unlike the flags above, so a missing key stays null and absent can be
             * told apart from false. Unboxing it without a null check throws.
             */
            @SerializedName("default_workspace")
            private Boolean defaultWorkspace;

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

            public String getInviteLink() {
                return inviteLink;
            }

            public void setInviteLink(String inviteLink) {
                this.inviteLink = inviteLink;
            }

            public String getWhoCanJoin() {
                return whoCanJoin;
            }

            public void setWhoCanJoin(String whoCanJoin) {
                this.whoCanJoin = whoCanJoin;
            }

            public boolean isAdmin() {
                return isAdmin;
            }

            public void setIsAdmin(boolean isAdmin) {
                this.isAdmin = isAdmin;
            }

            public boolean isDefaultDisplayPicture() {
                return isDefaultDisplayPicture;
            }

            public void setIsDefaultDisplayPicture(boolean isDefaultDisplayPicture) {
                this.isDefaultDisplayPicture = isDefaultDisplayPicture;
            }

            public String getAccountType() {
                return accountType;
            }

            public void setAccountType(String accountType) {
                this.accountType = accountType;
            }

            public String getCanInvite() {
                return canInvite;
            }

            public void setCanInvite(String canInvite) {
                this.canInvite = canInvite;
            }

            /**
             * A null result means the default_workspace key was absent.
             */
            public Boolean getDefaultWorkspace() {
                return defaultWorkspace;
            }

            public void setDefaultWorkspace(Boolean defaultWorkspace) {
                this.defaultWorkspace = defaultWorkspace;
            }
        }
    }
}
