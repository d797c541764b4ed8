package com.dallalin.app.network.responseModel;

/**
 * Response of assign_user_BL. AssignChecklistActivity and DueDateActivity act on the HTTP status
 * code alone (200 returns to the caller) and read no field of the body, so none is mapped here.
 */
public class AssignUserResponseModel {
}
