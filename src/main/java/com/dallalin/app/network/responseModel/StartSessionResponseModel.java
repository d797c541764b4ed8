/*
 * Maps the start_session reply as data, then attributes. The attributes class extends the signup
 * attributes, so it also carries UserAttributesBean's fields and the existingUser and isInvited
 * flags. On top of these it adds the enterprise role and a list of default workspaces. The caller
 * reads the first default workspace, so an empty or null list needs a check before get(0).
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Reply of start_session, which loads the signed-in user's profile and default workspaces right
 * after login.
 */
public class StartSessionResponseModel extends DataResponseModel<StartSessionResponseModel.DataEditAnswerResponseModel> {

    /**
     * Wraps the attributes of the signed-in user.
     */
    public static class DataEditAnswerResponseModel {

        private AttributesEditAnswerResponseModel attributes;

        public AttributesEditAnswerResponseModel getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesEditAnswerResponseModel attributes) {
            this.attributes = attributes;
        }

        /**
         * The signed-in user's profile and settings, copied into preferences after login, plus the
         * workspaces to open by default. The rest is as in the signup reply.
         */
        public static class AttributesEditAnswerResponseModel extends RegistrationResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel {

            /**
             * Callers launch the first entry directly when it has an enterprise_id; otherwise the
             * user picks a workspace.
             */
            private List<DefaultWorkspaceBean> default_workspaces;
            /**
             * The user's role in the enterprise, stored as "enterprise_role".
             */
            private String enterprise_role;

            /**
             * Returns the parsed list itself. It is null when the key is absent and empty when the
             * body sends an empty array.
             */
            public List<DefaultWorkspaceBean> getDefault_workspaces() {
                return default_workspaces;
            }

            public void setDefault_workspaces(List<DefaultWorkspaceBean> default_workspaces) {
                this.default_workspaces = default_workspaces;
            }

            public String getEnterprise_role() {
                return enterprise_role;
            }

            public void setEnterprise_role(String enterprise_role) {
                this.enterprise_role = enterprise_role;
            }

            /**
             * A workspace the user opens by default. It is stored as JSON under "workSpaceDetails"
             * and read back as ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity, so its
             * field names follow that model's JSON keys.
             */
            public static class DefaultWorkspaceBean {

                /**
                 * These field names are the JSON keys of WorkspacesEntity, so renaming any of them
                 * here breaks reading the stored copy back.
                 */
                private String id;
                private String name;
                private String workspace_logo;
                /**
                 * The user's role in this workspace, stored as "account_type".
                 */
                private String account_type;
                /**
                 * Empty when the workspace belongs to no enterprise.
                 */
                private String enterprise_id;
                private boolean is_admin;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                /**
                 * name has no getter here; it is read back from the stored JSON as part of
                 * WorkspacesEntity.
                 */
                public void setName(String name) {
                    this.name = name;
                }

                public String getWorkspace_logo() {
                    return workspace_logo;
                }

                public void setWorkspace_logo(String workspace_logo) {
                    this.workspace_logo = workspace_logo;
                }

                public String getAccount_type() {
                    return account_type;
                }

                public void setAccount_type(String account_type) {
                    this.account_type = account_type;
                }

                /**
                 * A missing key leaves this null rather than empty, so a caller that tests only
                 * for an empty string also needs a null check.
                 */
                public String getEnterprise_id() {
                    return enterprise_id;
                }

                public void setEnterprise_id(String enterprise_id) {
                    this.enterprise_id = enterprise_id;
                }

                /**
                 * The getter keeps the doubled Is of the field name is_admin. It is a primitive
                 * boolean, so it reads false when the key is absent.
                 */
                public boolean isIs_admin() {
                    return is_admin;
                }

                public void setIs_admin(boolean is_admin) {
                    this.is_admin = is_admin;
                }
            }
        }
    }
}
