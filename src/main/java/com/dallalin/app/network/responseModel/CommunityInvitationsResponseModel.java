package com.dallalin.app.network.responseModel;

/**
 * Reply of invitation_community, which invites an e-mail address to the workspace's mandatory
 * community. Callers only log the body and check the HTTP code, so the class has no fields.
 */
public class CommunityInvitationsResponseModel {
}
