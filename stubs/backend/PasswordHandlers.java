// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the forgotten-password codes and the e-mail check of social
// sign-in.
package backend;

import com.dallalin.app.network.responseModel.EmailResponseModel;
import com.dallalin.app.network.responseModel.ForgotPasswordAPIResponseModel;
import com.dallalin.app.network.responseModel.ResetPasswordAPIResponseModel;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * forgot_password_fb mails a one-time code (kept with BackendState.sendMail); reset_password_fb
 * sets a new password with it. get_email_available tells a free e-mail address from a registered
 * one.
 */
final class PasswordHandlers {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final BackendState state;
    /** The live reset codes: code to account, one per account. */
    private final Map<String, Account> codes = new HashMap<>();

    PasswordHandlers(BackendState state) {
        this.state = state;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("forgot_password_fb", this::forgotPassword);
        handlers.put("reset_password_fb", this::resetPassword);
        handlers.put("get_email_available", this::emailAvailable);
    }

    /**
     * {email}: 400 for an unknown address; otherwise a new six-digit code replaces the account's
     * earlier one, is mailed to it, and 200 {status 200, message}.
     */
    private ApiReply forgotPassword(ApiRequest request) {
        String email = text(request, "email");
        synchronized (state) {
            Account account = state.accountByEmail(email);
            if (account == null) {
                return ApiReply.error(400, "There is no account with this e-mail address.");
            }
            codes.values().remove(account);
            String code;
            do {
                code = String.format("%06d", RANDOM.nextInt(1_000_000));
            } while (codes.containsKey(code));
            codes.put(code, account);
            state.sendMail(account.getEmail(), "Your DallaLin password reset code", code);
        }
        ForgotPasswordAPIResponseModel reply = new ForgotPasswordAPIResponseModel();
        reply.setStatus(200);
        reply.setMessage("We have sent a code to " + email + ". Enter it on the next screen to choose a new password.");
        return ApiReply.ok(reply);
    }

    /**
     * {code, newPassword, confirmPassword}: 400 with a message for a wrong or used code, a
     * password under six characters or one that the confirmation does not match; otherwise the
     * password is changed, the code used up, and 200 {status 200, message}.
     */
    private ApiReply resetPassword(ApiRequest request) {
        String password = text(request, "newPassword");
        synchronized (state) {
            Account account = codes.get(text(request, "code"));
            if (account == null) {
                return ApiReply.error(400, "The code is wrong or has already been used.");
            }
            if (password.length() < 6) {
                return ApiReply.error(400, "The password must be at least 6 characters long.");
            }
            if (!password.equals(text(request, "confirmPassword"))) {
                return ApiReply.error(400, "The passwords do not match.");
            }
            codes.remove(text(request, "code"));
            account.setPassword(password);
        }
        ResetPasswordAPIResponseModel reply = new ResetPasswordAPIResponseModel();
        reply.setStatus(200);
        reply.setMessage("Your password has been reset.");
        return ApiReply.ok(reply);
    }

    /**
     * {email} with a Google ID token or an auth token: 200 when no account has the address, 409
     * when one has.
     */
    private ApiReply emailAvailable(ApiRequest request) {
        if (state.accountByEmail(text(request, "email")) != null) {
            return ApiReply.error(409, "This e-mail address is already registered.");
        }
        return ApiReply.ok(new EmailResponseModel());
    }

    private static String text(ApiRequest request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }
}
