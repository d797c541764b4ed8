package com.dallalin.app.network.responseModel;

/**
 * Reply of forgot_password_fb, which sends the reset code to the given e-mail address. Status 200
 * means the code was sent; any other status is reported with message.
 */
public class ForgotPasswordAPIResponseModel extends CommonResponse {
}
