/*
 * Maps a page of enterprise workspaces: data extends PageBean for the paging numbers and adds the
 * list under the key workspaces, matched by field name.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Reply of get_enterprise_workspaces: one page of the enterprise's workspaces.
 */
public class EnterpriseWorkspacesResponseModel extends DataResponseModel<EnterpriseWorkspacesResponseModel.DataBean> {

    /**
     * The page of workspaces and the paging numbers.
     */
    public static class DataBean extends PageBean {

        /**
         * Entries are the top-level WorkspacesBean, which is Parcelable so a row can be passed to
         * the workspace detail screen.
         */
        private List<WorkspacesBean> workspaces;

        /**
         * Returns the list Gson built, or null if the key is absent.
         */
        public List<WorkspacesBean> getWorkspaces() {
            return workspaces;
        }

        public void setWorkspaces(List<WorkspacesBean> workspaces) {
            this.workspaces = workspaces;
        }
    }
}
