/*
 * Maps one page of workspace members for Gson. The data payload is a DataBean that adds a users
 * list and five role counts to the paging fields inherited from PageBean. Each UsersBean holds the
 * member's id, name, e-mail, picture, role and status as received, plus an isChecked flag used
 * only on the client. Field names equal the JSON keys, which is why the getters keep snake_case.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Reply of get_all_members (MembersModel body): one page of a workspace's members with the number
 * of members of each role.
 */
public class ManageMembersResponseModel extends DataResponseModel<ManageMembersResponseModel.DataBean> {

    /**
     * The page of members, the role counts and the paging numbers.
     */
    public static class DataBean extends PageBean {

        /**
         * Null when the key is absent. An empty page gives an empty list.
         */
        private List<UsersBean> users;
        /**
         * Counts per role. All of them are primitives, so any count missing from the reply reads
         * as 0, not null.
         */
        private int owners_count;
        private int admins_count;
        private int members_count;
        private int workspace_managers_count;
        private int learners_count;

        public List<UsersBean> getUsers() {
            return users;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        public int getOwners_count() {
            return owners_count;
        }

        public void setOwners_count(int owners_count) {
            this.owners_count = owners_count;
        }

        public int getAdmins_count() {
            return admins_count;
        }

        public void setAdmins_count(int admins_count) {
            this.admins_count = admins_count;
        }

        public int getMembers_count() {
            return members_count;
        }

        public void setMembers_count(int members_count) {
            this.members_count = members_count;
        }

        public int getWorkspace_managers_count() {
            return workspace_managers_count;
        }

        public void setWorkspace_managers_count(int workspace_managers_count) {
            this.workspace_managers_count = workspace_managers_count;
        }

        public int getLearners_count() {
            return learners_count;
        }

        public void setLearners_count(int learners_count) {
            this.learners_count = learners_count;
        }

        /**
         * One member of the workspace.
         */
        public static class UsersBean {

            /**
             * Identity and display fields copied from the reply keys of the same names.
             */
            private String user_id;
            private String full_name;
            private String email;
            private String profile_pic;
            /**
             * The member's role in the workspace.
             */
            private String account_type;
            /**
             * "user_active" or "user_inactive".
             */
            private String status;
            /**
             * Row selection on the members screen; false as parsed.
             */
            private boolean isChecked;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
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

            /**
             * Returns the picture value as sent, which may be null or empty. Nothing here
             * substitutes a default.
             */
            public String getProfile_pic() {
                return profile_pic;
            }

            public void setProfile_pic(String profile_pic) {
                this.profile_pic = profile_pic;
            }

            public String getAccount_type() {
                return account_type;
            }

            public void setAccount_type(String account_type) {
                this.account_type = account_type;
            }

            /**
             * Returns any value as it arrived; nothing here checks it against the two listed
             * values.
             */
            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public boolean isChecked() {
                return isChecked;
            }

            /**
             * Only changes this row in memory. A new parse creates rows with isChecked false
             * unless the reply carries that key.
             */
            public void setChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }
        }
    }
}
