package com.dallalin.app.network.responseModel;

/**
 * Reply of workspace_logout, which signs the user out of one workspace. Callers look only at the
 * HTTP code, so the class has no fields.
 */
public class WorkSpaceSignOutResponseModel {
}
