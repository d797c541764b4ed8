/*
 * Maps the status and data envelope around a page of ProfileResponseModel entries under
 * "profiles", with the paging fields from PageBean; both endpoints share this shape.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of workspace_profiles and LM_assign_users: one page of the workspace's member
 * profiles, for the people screen, the Explore profiles tab and the member pickers.
 */
public class WorkSpaceProfilesResponseModel extends StatusDataResponseModel<WorkSpaceProfilesResponseModel.DataEntity> {

    /**
     * One page of profiles with its paging position.
     */
    public static class DataEntity extends PageBean {

        /**
         * Null when the key is absent from the reply.
         */
        private List<ProfileResponseModel> profiles;

        public List<ProfileResponseModel> getProfiles() {
            return profiles;
        }

        public void setProfiles(List<ProfileResponseModel> profiles) {
            this.profiles = profiles;
        }
    }
}
