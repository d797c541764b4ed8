package com.dallalin.app.network.responseModel;

/**
 * Reply shared by calls that only acknowledge an action, such as delete_group, delete_step,
 * delete_BL_user, delete_course_user, delete_group_member, add_group_member, complete_question,
 * join_community, make_default_ws and update_settings. Has no fields: callers look only at the HTTP
 * code and read any error text from the error body, so Gson reads any body into an empty object.
 */
public class DeleteUserResponseModel {
}
