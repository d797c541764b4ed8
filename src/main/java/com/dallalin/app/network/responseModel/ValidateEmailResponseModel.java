/*
 * Maps five independent boolean flags under data, beside the message from
 * MessageDataResponseModel; nothing here combines them or decides what a caller does with them.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of validate_email, which tells where an e-mail address already has an account before a user
 * is added. message explains the cases that block adding.
 */
public class ValidateEmailResponseModel extends MessageDataResponseModel<ValidateEmailResponseModel.DataBean> {

    /**
     * Where the address is already known.
     */
    public static class DataBean {

        private boolean exist_in_enterprise;
        private boolean exist_in_enterprise_workspace;
        private boolean exist_in_other_enterprise;
        /**
         * Not linked to the other flags in this class, so any combination of them can arrive.
         */
        private boolean has_free_workspaces;
        /**
         * True when no account uses the address, so the user can be added.
         */
        private boolean is_new_user;

        public boolean isExist_in_enterprise() {
            return exist_in_enterprise;
        }

        public void setExist_in_enterprise(boolean exist_in_enterprise) {
            this.exist_in_enterprise = exist_in_enterprise;
        }

        public boolean isExist_in_enterprise_workspace() {
            return exist_in_enterprise_workspace;
        }

        public void setExist_in_enterprise_workspace(boolean exist_in_enterprise_workspace) {
            this.exist_in_enterprise_workspace = exist_in_enterprise_workspace;
        }

        public boolean isExist_in_other_enterprise() {
            return exist_in_other_enterprise;
        }

        public void setExist_in_other_enterprise(boolean exist_in_other_enterprise) {
            this.exist_in_other_enterprise = exist_in_other_enterprise;
        }

        public boolean isHas_free_workspaces() {
            return has_free_workspaces;
        }

        public void setHas_free_workspaces(boolean has_free_workspaces) {
            this.has_free_workspaces = has_free_workspaces;
        }

        /**
         * The accessor isIs_new_user keeps the full field name after the "is" prefix. A missing
         * key reads as false, so the address counts as not new.
         */
        public boolean isIs_new_user() {
            return is_new_user;
        }

        public void setIs_new_user(boolean is_new_user) {
            this.is_new_user = is_new_user;
        }
    }
}
