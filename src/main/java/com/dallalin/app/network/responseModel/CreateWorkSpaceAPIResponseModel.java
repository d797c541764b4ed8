/*
 * Reads the create_workspace reply into MessageDataResponseModel, whose data is a DataEntity
 * holding the workspace under attributes. No field carries @SerializedName, so Gson matches each
 * JSON key to the Java field name exactly, which is why fields such as workspace_logo are in
 * snake_case. Renaming a field changes its key, both for the reply and for any JSON already saved
 * with this class.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of create_workspace. The new workspace is in data.attributes and message is the text shown
 * to the user.
 */
public class CreateWorkSpaceAPIResponseModel extends MessageDataResponseModel<CreateWorkSpaceAPIResponseModel.DataEntity> {

    /**
     * Wraps the attributes of the created workspace.
     */
    public static class DataEntity {

        /**
         * Null when the reply has no attributes object, so check it before reading the workspace.
         */
        private AttributesEntity attributes;

        public AttributesEntity getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesEntity attributes) {
            this.attributes = attributes;
        }

        /**
         * The created workspace. It is also stored as JSON under "workSpaceDetails" and read back
         * with this class, so its field names are the JSON keys used there.
         */
        public static class AttributesEntity {

            private String id;
            private String name;
            /**
             * Logo URL; empty when the workspace has no logo.
             */
            private String workspace_logo;
            /**
             * E-mail address of the workspace creator.
             */
            private String admin_email;
            /**
             * Link that lets others join the workspace.
             */
            private String invite_link;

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

            /**
             * Getter keeps the snake_case name of its field; Gson reads fields directly and does
             * not use it.
             */
            public String getWorkspace_logo() {
                return workspace_logo;
            }

            public void setWorkspace_logo(String workspace_logo) {
                this.workspace_logo = workspace_logo;
            }

            public String getAdmin_email() {
                return admin_email;
            }

            public void setAdmin_email(String admin_email) {
                this.admin_email = admin_email;
            }

            public String getInvite_link() {
                return invite_link;
            }

            public void setInvite_link(String invite_link) {
                this.invite_link = invite_link;
            }
        }
    }
}
