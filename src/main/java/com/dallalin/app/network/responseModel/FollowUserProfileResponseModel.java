package com.dallalin.app.network.responseModel;

/**
 * Gson response of follow_unfollow. The profile screen only checks that a body came back and then
 * reloads the profile, so no field is read.
 */
public class FollowUserProfileResponseModel {
}
