/*
 * Maps one page of invited users for Gson. The inherited data payload is a DataBean, which adds
 * the invited_users list to the paging fields it inherits from PageBean. Field names equal the
 * JSON keys, which is why the fields and getters use snake_case. Each InvitedUsersBean mixes
 * values parsed from the reply with isChecked, a selection flag kept only on the client.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Reply of get_invited_user: one page of the people invited to the workspace who have not joined
 * yet.
 */
public class InvitedUsersResponseModel extends DataResponseModel<InvitedUsersResponseModel.DataBean> {

    /**
     * The page of invitations and the paging numbers.
     */
    public static class DataBean extends PageBean {

        /**
         * Null when the key is absent. An empty JSON array gives an empty list.
         */
        private List<InvitedUsersBean> invited_users;

        public List<InvitedUsersBean> getInvited_users() {
            return invited_users;
        }

        public void setInvited_users(List<InvitedUsersBean> invited_users) {
            this.invited_users = invited_users;
        }

        /**
         * One invited person.
         */
        public static class InvitedUsersBean {

            /**
             * Id, e-mail and inviter name are plain strings copied from the reply keys of the same
             * names.
             */
            private String user_id;
            private String email;
            private String invited_by_name;
            /**
             * When the invitation was sent, shown as given.
             */
            private String invited_at;
            /**
             * Row selection on the invitations screen; false as parsed.
             */
            private boolean isChecked;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getInvited_by_name() {
                return invited_by_name;
            }

            public void setInvited_by_name(String invited_by_name) {
                this.invited_by_name = invited_by_name;
            }

            public String getInvited_at() {
                return invited_at;
            }

            public void setInvited_at(String invited_at) {
                this.invited_at = invited_at;
            }

            /**
             * Stays false unless the reply carries an isChecked key. Toggling it only changes this
             * in-memory row.
             */
            public boolean isChecked() {
                return isChecked;
            }

            public void setChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }
        }
    }
}
