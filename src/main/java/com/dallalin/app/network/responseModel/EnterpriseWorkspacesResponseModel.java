package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Reply of get_enterprise_workspaces: one page of the enterprise's workspaces.
 */
public class EnterpriseWorkspacesResponseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The page of workspaces and the paging numbers.
     */
    public static class DataBean {

        /**
         * Entries are the top-level WorkspacesBean, which is Parcelable so a row can be passed to
         * the workspace detail screen.
         */
        private List<WorkspacesBean> workspaces;
        private int total_pages;
        private int current_page;

        public List<WorkspacesBean> getWorkspaces() {
            return workspaces;
        }

        public void setWorkspaces(List<WorkspacesBean> workspaces) {
            this.workspaces = workspaces;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }
    }
}
