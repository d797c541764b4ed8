/*
 * Describes a workspace invitation as an id, a type and a nested attributes object. The attributes
 * hold the workspace name, logo, invite link and admin email. The class has only getters and
 * setters and computes nothing.
 */
package com.dallalin.app.network.model;

public class WorkSpaceInvitationModel {


    /**
     * attributes : {"name", "id", "workspace_logo", "invite_link", "admin_email"}
     * id : 27
     * type : user
     */

    private AttributesEntity attributes;
    /**
     * Held as a String, while AttributesEntity.id is an int, so the sample value 27 appears as
     * "27" here and as 27 there.
     */
    private String id;
    private String type;

    public void setAttributes(AttributesEntity attributes) {
        this.attributes = attributes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AttributesEntity getAttributes() {
        return attributes;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing WorkSpaceInvitationModel
     * and must be created through one, as in outer.new AttributesEntity().
     */
    public class AttributesEntity {
        /**
         * id : 27
         * workspace_logo : ssds
         */

        private String name;
        /**
         * A primitive int, so it reads 0 until it is set.
         */
        private int id;
        private String workspace_logo;
        private String invite_link;
        private String admin_email;

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setWorkspace_logo(String workspace_logo) {
            this.workspace_logo = workspace_logo;
        }

        public void setInvite_link(String invite_link) {
            this.invite_link = invite_link;
        }

        public void setAdmin_email(String admin_email) {
            this.admin_email = admin_email;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public String getWorkspace_logo() {
            return workspace_logo;
        }

        public String getInvite_link() {
            return invite_link;
        }

        public String getAdmin_email() {
            return admin_email;
        }
    }
}
