package com.dallalin.app.network.responseModel;

/**
 * Reply of accept_community_invitation, sent after a workspace invitation is accepted to join its
 * mandatory community. Callers look only at the HTTP code (201 on success), so the class has no
 * fields.
 */
public class AcceptInvitedCommunityAPIResponseModel {
}
