package com.dallalin.app.network.responseModel;

/**
 * Reply of launch_workspaces. Callers only check that a body arrived with HTTP 200 and then use the
 * workspace they already hold, so the class has no fields.
 */
public class LaunchedWorkSpacesAPIResponseModel {
}
