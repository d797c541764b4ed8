// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves sign-up, sign-in and the start of a session.
package backend;

import com.dallalin.app.network.responseModel.LaunchedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.LoginAPIResponseNewModel;
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel;
import com.dallalin.app.network.responseModel.RegistrationResponseModel;
import com.dallalin.app.network.responseModel.SocialLoginAPIResponseModel;
import com.dallalin.app.network.responseModel.StartSessionResponseModel;
import com.dallalin.app.network.responseModel.UserAttributesBean;
import com.dallalin.app.network.responseModel.UserNameValidityResponseModel;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Accounts: signup_firebase (e-mail sign-up), signup and socialLogin (social accounts),
 * validate_username, loginFirebase (e-mail sign-in), start_session, launch_workspaces and
 * mandatory_community.
 */
final class AccountHandlers {

    private final BackendState state;
    private final MemberStore members;

    AccountHandlers(BackendState state, MemberStore members) {
        this.state = state;
        this.members = members;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("signup_firebase", this::signupFirebase);
        handlers.put("signup", this::signup);
        handlers.put("socialLogin", this::socialLogin);
        handlers.put("validate_username", this::validateUsername);
        handlers.put("loginFirebase", this::loginFirebase);
        handlers.put("start_session", this::startSession);
        handlers.put("launch_workspaces", this::launchWorkspaces);
        handlers.put("mandatory_community", this::mandatoryCommunity);
    }

    /**
     * E-mail sign-up {email, password, full_name, username, mobile_number, device_token,
     * device_type}: 400 with a message when a field is missing or the e-mail or username is taken;
     * otherwise the account is stored and 200 RegistrationResponseModel (message, the profile).
     */
    private ApiReply signupFirebase(ApiRequest request) {
        String email = text(request, "email");
        String password = text(request, "password");
        String username = text(request, "username");
        if (email.isEmpty() || password.isEmpty() || username.isEmpty()) {
            return ApiReply.error(400, "E-mail, username and password are required");
        }
        synchronized (state) {
            ApiReply taken = taken(email, username);
            if (taken != null) {
                return taken;
            }
            Account account = state.addAccount(email, username, text(request, "full_name"), password);
            account.setMobileNumber(text(request, "mobile_number"));
            account.setDevice(text(request, "device_token"), text(request, "device_type"));
            return ApiReply.ok(registration(account, "Your account has been created. Sign in with your e-mail and password."));
        }
    }

    /**
     * Sign-up with a social account {email, full_name, username, firebase_uid, provider, secret,
     * ...}: 400 when the e-mail is taken, or for "google" when secret is not a Google ID token
     * of that e-mail; otherwise stored (username made from the e-mail when empty; a Google ID
     * token is its auth token from now on) and 200 RegistrationResponseModel with existingUser and
     * isInvited false.
     */
    private ApiReply signup(ApiRequest request) {
        String email = text(request, "email");
        if (email.isEmpty()) {
            return ApiReply.error(400, "E-mail is required");
        }
        synchronized (state) {
            String username = text(request, "username");
            if (username.isEmpty()) {
                username = freeUsername(email);
            }
            ApiReply taken = taken(email, username);
            if (taken != null) {
                return taken;
            }
            if (text(request, "provider").equals("google") && !email.equalsIgnoreCase(GoogleTokens.email(text(request, "secret")))) {
                return ApiReply.error(400, "The Google sign-in could not be verified.");
            }
            Account account = state.addAccount(email, username, text(request, "full_name"), text(request, "password"));
            account.setProvider(text(request, "provider"));
            account.setMobileNumber(text(request, "mobile_number"));
            account.setDevice(text(request, "device_token"), text(request, "device_type"));
            state.google.signIn(text(request, "secret"));
            return ApiReply.ok(registration(account, "Your account has been created."));
        }
    }

    /**
     * Sign-in with a social account {email, full_name, provider, uid, workspace_id?, ...}: the
     * account of that e-mail, made on first sign-in, with a new auth token in
     * data.attributes.auth_token and is_invited as start_session's isInvited.
     */
    private ApiReply socialLogin(ApiRequest request) {
        String email = text(request, "email");
        if (email.isEmpty()) {
            return ApiReply.error(400, "E-mail is required");
        }
        Account account;
        synchronized (state) {
            account = state.accountByEmail(email);
            if (account == null) {
                account = state.addAccount(email, freeUsername(email), text(request, "full_name"), "");
                account.setProvider(text(request, "provider"));
            }
            account.setDevice(text(request, "device_token"), text(request, "device_type"));
        }
        SocialLoginAPIResponseModel reply = new SocialLoginAPIResponseModel();
        SocialLoginAPIResponseModel.DataEntity data = reply.new DataEntity();
        SocialLoginAPIResponseModel.DataEntity.AttributesEntity attributes = data.new AttributesEntity();
        attributes.setId(Integer.parseInt(account.getId()));
        attributes.setEmail(account.getEmail());
        attributes.setFull_name(account.getFullName());
        attributes.setUsername(account.getUsername());
        attributes.setMobile_number(account.getMobileNumber());
        attributes.setDevice_token(account.getDeviceToken());
        attributes.setDevice_type(account.getDeviceType());
        attributes.setProfile_pic("");
        attributes.setCover_pic("");
        attributes.setAuth_token(state.issueAuthToken(account));
        attributes.setExisting_user(!state.workspacesOf(account).isEmpty());
        attributes.setIs_invited(state.hasPendingInvitations(account) | state.invitationLinks.open(account, text(request, "workspace_id")));
        data.setId(account.getId());
        data.setType("user");
        data.setAttributes(attributes);
        reply.setData(data);
        reply.setType("user");
        reply.setStatus(200);
        reply.setMessage("Signed in");
        return ApiReply.ok(reply);
    }

    /**
     * {username}: 200 with data.available, false when an account has it (case ignored).
     */
    private ApiReply validateUsername(ApiRequest request) {
        String username = text(request, "username");
        if (username.isEmpty()) {
            return ApiReply.error(400, "Username is required");
        }
        UserNameValidityResponseModel.DataEntity data = new UserNameValidityResponseModel.DataEntity();
        data.setAvailable(state.accountByUsername(username) == null);
        UserNameValidityResponseModel reply = new UserNameValidityResponseModel();
        reply.setData(data);
        reply.setMessage(data.isAvailable() ? "Username is available" : "Username is already taken");
        return ApiReply.ok(reply);
    }

    /**
     * {email, password}: 400 with a message for an unknown e-mail or a wrong password; otherwise
     * 200 with a new auth token (accessToken), refresh token and the account id (uid).
     */
    private ApiReply loginFirebase(ApiRequest request) {
        Account account = state.accountByEmail(text(request, "email"));
        if (account == null) {
            return ApiReply.error(400, "There is no account with this e-mail address.");
        }
        if (account.getPassword().isEmpty() || !account.getPassword().equals(text(request, "password"))) {
            return ApiReply.error(400, "The password is wrong.");
        }
        LoginAPIResponseNewModel reply = new LoginAPIResponseNewModel();
        reply.setAccessToken(state.issueAuthToken(account));
        reply.setRefreshToken(state.issueRefreshToken(account));
        reply.setUid(account.getId());
        reply.setMessage("Signed in");
        return ApiReply.ok(reply);
    }

    /**
     * {device_token, device_type, workspace_id?}: stores the device and answers the signed-in
     * account's profile, with existingUser (it has joined a workspace), isInvited (an invitation
     * to a workspace waits for one of its addresses, or it holds an invitation link, workspace_id
     * being the one it came with, to a workspace not joined), its
     * workspaces as default_workspaces, and its role in the enterprise of the first of them.
     */
    private ApiReply startSession(ApiRequest request) {
        Account account = request.account();
        StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel attributes =
                new StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel();
        synchronized (state) {
            account.setDevice(text(request, "device_token"), text(request, "device_type"));
            profile(account, attributes);
            List<StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel.DefaultWorkspaceBean> defaults = new ArrayList<>();
            for (Workspace workspace : state.workspacesOf(account)) {
                StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel.DefaultWorkspaceBean bean =
                        new StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel.DefaultWorkspaceBean();
                bean.setId(workspace.getId());
                bean.setName(workspace.getName());
                bean.setWorkspace_logo(workspace.getLogo());
                bean.setAccount_type(members.role(workspace, account));
                bean.setEnterprise_id(workspace.getEnterpriseId());
                bean.setIs_admin(state.isAdmin(workspace, account));
                defaults.add(bean);
            }
            attributes.setDefault_workspaces(defaults);
            attributes.setExistingUser(!defaults.isEmpty());
            attributes.setIsInvited(state.hasPendingInvitations(account) | state.invitationLinks.open(account, text(request, "workspace_id")));
            attributes.setEnterprise_role(state.enterprises.role(defaults.isEmpty() ? "" : defaults.get(0).getEnterprise_id(), account));
        }
        StartSessionResponseModel.DataEditAnswerResponseModel data = new StartSessionResponseModel.DataEditAnswerResponseModel();
        data.setAttributes(attributes);
        StartSessionResponseModel reply = new StartSessionResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_ids, email, enterprise_id}: 200 when the signed-in account is a member of every
     * workspace named; 404 for an unknown one, 403 for one it has not joined.
     */
    private ApiReply launchWorkspaces(ApiRequest request) {
        JsonElement ids = request.json().get("workspace_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            return ApiReply.error(400, "workspace_ids is required");
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            Workspace workspace = state.workspace(id.getAsString());
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            if (!state.isMember(workspace, request.account())) {
                return ApiReply.error(403, "You are not a member of " + workspace.getName());
            }
        }
        return ApiReply.ok(new LaunchedWorkSpacesAPIResponseModel());
    }

    /**
     * /api/workspace/community/{workspaceId}: the workspace's mandatory group with its settings
     * (as create_community and edit_community stored them); 404 while it has
     * none (its admin then creates it) or for an unknown workspace, 403 for a non-member.
     */
    private ApiReply mandatoryCommunity(ApiRequest request) {
        Workspace workspace = state.workspace(request.arg(0));
        if (workspace == null) {
            return ApiReply.error(404, "Workspace not found");
        }
        if (!state.isMember(workspace, request.account())) {
            return ApiReply.error(403, "You are not a member of this workspace");
        }
        if (workspace.getCommunityId() == null) {
            return ApiReply.error(404, "This workspace has no mandatory group yet. Ask its admin to open it.");
        }
        MandatoryCommunityResponseModel.DataEditAnswerResponseModel data = new MandatoryCommunityResponseModel.DataEditAnswerResponseModel();
        data.setUid(workspace.getCommunityId());
        data.setIsDefaultCommunity(true);
        synchronized (state) {
            Community community = state.community(workspace.getCommunityId());
            data.setName(community.name);
            data.setCommunityType(community.type);
            data.setDescription(community.description);
            data.setWhoCanPost(community.whoCanPost);
            data.setUrl(community.url);
            data.setNotifyMemberEveryPost(true);
            data.setShowMembersAndCount(true);
            data.setLmPubliclyEditable(community.lmPubliclyEditable);
            data.setProfilePhoto(community.photo);
            data.setProfilePhotoURL(community.photo);
            data.setCoverPhoto(community.coverPhoto);
            data.setCoverPhotoURL(community.coverPhoto);
        }
        MandatoryCommunityResponseModel reply = new MandatoryCommunityResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * 400 when an account has the e-mail or the username, else null.
     */
    private ApiReply taken(String email, String username) {
        if (state.accountByEmail(email) != null) {
            return ApiReply.error(400, "The e-mail address is already in use by another account.");
        }
        if (state.accountByUsername(username) != null) {
            return ApiReply.error(400, "The username is already taken.");
        }
        return null;
    }

    /**
     * The part of the e-mail before "@", with a number added until no account has it.
     */
    private String freeUsername(String email) {
        String base = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        String username = base;
        for (int n = 2; state.accountByUsername(username) != null; n++) {
            username = base + n;
        }
        return username;
    }

    private RegistrationResponseModel registration(Account account, String message) {
        RegistrationResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel attributes =
                new RegistrationResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel();
        profile(account, attributes);
        attributes.setExistingUser(false);
        attributes.setIsInvited(false);
        RegistrationResponseModel.DataEditAnswerResponseModel data = new RegistrationResponseModel.DataEditAnswerResponseModel();
        data.setAttributes(attributes);
        RegistrationResponseModel reply = new RegistrationResponseModel();
        reply.setData(data);
        reply.setMessage(message);
        return reply;
    }

    private static void profile(Account account, UserAttributesBean attributes) {
        attributes.setId(Integer.parseInt(account.getId()));
        attributes.setFullName(account.getFullName());
        attributes.setUsername(account.getUsername());
        attributes.setEmail(account.getEmail());
        attributes.setMobileNumber(account.getMobileNumber());
        attributes.setDeviceToken(account.getDeviceToken());
        attributes.setDeviceType(account.getDeviceType());
        attributes.setCoverPic("");
        attributes.setProfilePic("");
        attributes.setWebsite("");
        attributes.setBioText("");
        attributes.setPushNotification(true);
        attributes.setEmailSmsNotification(true);
    }

    private static String text(ApiRequest request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }
}
