/*
 * Maps a page of enterprise members. data extends PageBean for the paging numbers and adds the
 * member list. No field carries @SerializedName, so Gson matches keys to the snake_case field
 * names as written, and renaming a field breaks its mapping. Each member holds identity, contact
 * and role fields plus a count of joined workspaces.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Reply of get_enterprise_members: one page of the enterprise's members. The list is named
 * workspaces in the JSON but holds people.
 */
public class EnterpriseMembersResponseModel extends DataResponseModel<EnterpriseMembersResponseModel.DataBean> {

    /**
     * The page of members and the paging numbers.
     */
    public static class DataBean extends PageBean {

        /**
         * Renaming this field to match its contents would stop Gson from filling it, because the
         * key comes from the field name.
         */
        private List<WorkspacesBean> workspaces;

        public List<WorkspacesBean> getWorkspaces() {
            return workspaces;
        }

        public void setWorkspaces(List<WorkspacesBean> workspaces) {
            this.workspaces = workspaces;
        }

        /**
         * One enterprise member. Not the same type as the top-level WorkspacesBean, which is a
         * workspace.
         */
        public static class WorkspacesBean {

            /**
             * The member's user id.
             */
            private String id;
            /**
             * full_name, email and profile_pic are kept as the raw strings from the JSON and are
             * null when a key is missing.
             */
            private String full_name;
            private String email;
            private String profile_pic;
            /**
             * Role key, for example "enterprise_owner".
             */
            private String enterprise_role;
            /**
             * Role name for display.
             */
            private String enterprise_role_name;
            /**
             * Reads 0 when the key is missing, the same as a member who has joined no workspace.
             */
            private int joined_workspaces_count;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getFull_name() {
                return full_name;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getProfile_pic() {
                return profile_pic;
            }

            public void setProfile_pic(String profile_pic) {
                this.profile_pic = profile_pic;
            }

            /**
             * Role checks should compare this key; enterprise_role_name is display text and is not
             * meant to be matched.
             */
            public String getEnterprise_role() {
                return enterprise_role;
            }

            public void setEnterprise_role(String enterprise_role) {
                this.enterprise_role = enterprise_role;
            }

            public String getEnterprise_role_name() {
                return enterprise_role_name;
            }

            public void setEnterprise_role_name(String enterprise_role_name) {
                this.enterprise_role_name = enterprise_role_name;
            }

            public int getJoined_workspaces_count() {
                return joined_workspaces_count;
            }

            public void setJoined_workspaces_count(int joined_workspaces_count) {
                this.joined_workspaces_count = joined_workspaces_count;
            }
        }
    }
}
