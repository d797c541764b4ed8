package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of workspace_profiles and LM_assign_users: one page of the workspace's member
 * profiles, for the people screen, the Explore profiles tab and the member pickers.
 */
public class WorkSpaceProfilesResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
     */
    private int status;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * One page of profiles with its paging position.
     */
    public static class DataEntity {

        private List<ProfileResponseModel> profiles;
        private int total_pages;
        private int current_page;

        public List<ProfileResponseModel> getProfiles() {
            return profiles;
        }

        public void setProfiles(List<ProfileResponseModel> profiles) {
            this.profiles = profiles;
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
