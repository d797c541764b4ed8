/*
 * Holds a workspace id and a list of members, each with an email, a user id and a role, with no
 * logic of its own. The keys here are camelCase, unlike the snake_case keys of AddUserModel. The
 * members list is kept as the caller passed it, so later changes to that list show up in the
 * request.
 */
package com.dallalin.app.network.model;

import java.util.List;

/**
 * Request body for add_group_member: the workspace and the people to add to a group.
 */
public class AddMemberModel {

    private String workspaceId;
    /**
     * One entry per person; order and any duplicates are sent as given, since nothing here filters
     * them.
     */
    private List<MembersBean> members;

    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public List<MembersBean> getMembers() {
        return members;
    }

    public void setMembers(List<MembersBean> members) {
        this.members = members;
    }

    /**
     * One person to add, with the role they get in the group.
     */
    public static class MembersBean {

        private String email;
        /**
         * The person's Firebase user id.
         */
        private String userId;
        /**
         * Plain text that this class never checks against any set of roles.
         */
        private String role;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }
    }
}
