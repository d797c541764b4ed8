// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves an account's e-mail addresses.
package backend;

import com.dallalin.app.network.responseModel.AddEmailInWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.VerifiedEmailsListAPIResponseModel;

import java.util.Map;

/**
 * An account's addresses: get_verified_emails_list, create_and_send_confirmation (keeps the
 * confirmation mail with its link) and confirm_email/{token}, the link's address, which a browser
 * opens without a token.
 */
final class EmailHandlers {

    private final BackendState state;

    EmailHandlers(BackendState state) {
        this.state = state;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("get_verified_emails_list", this::verifiedEmails);
        handlers.put("create_and_send_confirmation", this::sendConfirmation);
        handlers.put("confirm_email", this::confirm);
    }

    /**
     * data.verified_emails: the address the account signed up with, then the ones it confirmed.
     */
    private ApiReply verifiedEmails(ApiRequest request) {
        VerifiedEmailsListAPIResponseModel.DataEntity data = new VerifiedEmailsListAPIResponseModel.DataEntity();
        data.setVerified_emails(state.emailsOf(request.account()));
        VerifiedEmailsListAPIResponseModel reply = new VerifiedEmailsListAPIResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {email}: 400 for an invalid address, 409 when it is already one of the account's or another
     * account's. Otherwise a confirmation mail with the link /confirm_email/TOKEN is kept for it;
     * 200 with the message and the account's profile.
     */
    private ApiReply sendConfirmation(ApiRequest request) {
        Account account = request.account();
        String email = request.param("email") == null ? "" : request.param("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return ApiReply.error(400, "Enter a valid e-mail address.");
        }
        AddEmailInWorkSpaceAPIResponseModel reply = new AddEmailInWorkSpaceAPIResponseModel();
        AddEmailInWorkSpaceAPIResponseModel.DataEntity data = reply.new DataEntity();
        AddEmailInWorkSpaceAPIResponseModel.DataEntity.AttributesEntity attributes = data.new AttributesEntity();
        synchronized (state) {
            if (BackendState.containsIgnoreCase(state.emailsOf(account), email)) {
                return ApiReply.error(409, email + " is already one of your verified addresses.");
            }
            if (state.accountOfAnyEmail(email) != null) {
                return ApiReply.error(409, email + " is used by another account.");
            }
            String token = state.addEmailConfirmation(account, email);
            state.sendMail(email, "Confirm your e-mail address", request.baseUrl() + "/confirm_email/" + token);
            attributes.setId(Integer.parseInt(account.getId()));
            attributes.setUsername(account.getUsername());
            attributes.setEmail(account.getEmail());
            attributes.setFull_name(account.getFullName());
            attributes.setMobile_number(account.getMobileNumber());
            attributes.setDevice_token(account.getDeviceToken());
            attributes.setDevice_type(account.getDeviceType());
            attributes.setProfile_pic("");
            attributes.setCover_pic("");
            attributes.setDeep_link("");
        }
        data.setId(account.getId());
        data.setType("user");
        data.setAttributes(attributes);
        reply.setData(data);
        reply.setType("user");
        reply.setStatus(200);
        reply.setMessage("We sent a confirmation link to " + email + ".");
        return ApiReply.ok(reply);
    }

    /**
     * /confirm_email/{token}: the address waiting under the token becomes one of its account's
     * verified ones: 200; 404 for an unknown or used token.
     */
    private ApiReply confirm(ApiRequest request) {
        String email = state.confirmEmail(request.arg(0));
        if (email == null) {
            return ApiReply.error(404, "This confirmation link is not valid or was used already.");
        }
        CommonResponse reply = new CommonResponse();
        reply.setStatus(200);
        reply.setMessage(email + " is now one of your verified addresses.");
        return ApiReply.ok(reply);
    }
}
