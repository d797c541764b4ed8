package com.dallalin.app.network.responseModel;

/**
 * Reply of workspace_remove_profile, which removes a member from the workspace. Status 200 means
 * removed, and message is shown either way.
 */
public class WorkSpaceRemoveProfilesResponseModel extends CommonResponse {
}
