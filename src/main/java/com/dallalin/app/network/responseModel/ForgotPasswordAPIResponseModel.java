package com.dallalin.app.network.responseModel;

/**
 * Reply of forgot_password_fb, which sends the reset code to the given e-mail address. Status 200
 * means the code was sent; any other status is reported with message.
 */
public class ForgotPasswordAPIResponseModel {

    /**
     * Primitive int, so a missing "status" reads as 0.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
