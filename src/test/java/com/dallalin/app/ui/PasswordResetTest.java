/*
 * Tests the password-reset flow end to end: the in-process backend started in setUp records each
 * mail it sends, and the tests read the reset code from the last recorded mail. The helpers build
 * each screen directly with Robolectric, fill its fields and click its button. They then wait for
 * either the alert the screen shows or the next activity it starts. The static helpers share
 * Robolectric's record of the latest alert dialog, so alert() clears it after each read and the
 * next call waits for a new dialog.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.ForgotPasswordScreenActivity;
import com.dallalin.app.ui.activity.ResetPasswordScreenActivity;
import com.dallalin.app.ui.activity.ResetPasswordSuccessScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import backend.Mail;

/** J6 and J7: a forgotten password's code is mailed, and the code sets a new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * Each test gets a new server from setUp with exactly one account, and tearDown stops it.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
    }

    @After
    public void tearDown() {
        // Stopping the server after every test keeps each test's accounts and mails apart from the
        // next test's.
        backend.stop();
    }

    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** The next alert, shown once the stand-in has answered (null if none comes). */
    private static AlertDialog alert() throws InterruptedException {
        // The wait's result is not checked, so after 5000 ms with no dialog the method goes on and
        // returns null.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the shadow's latest dialog makes the next call wait for a new alert instead of
        // returning this one again.
        ShadowAlertDialog.reset();
        return alert;
    }

    private static String message() throws InterruptedException {
        return shadowOf(alert()).getMessage().toString();
    }

    /** Asks for a code on the forgot-password screen; returns the screen. */
    private static ForgotPasswordScreenActivity requestCode(String email) {
        // The screen is built on its own rather than from the sign-in screen's intent, so tests
        // that only need a code skip the sign-in step.
        ForgotPasswordScreenActivity forgot = Robolectric.buildActivity(ForgotPasswordScreenActivity.class).setup().get();
        type(forgot, R.id.et_forgot_password_email_address, email);
        forgot.findViewById(R.id.btn_forgot_pass_send_button).performClick();
        return forgot;
    }

    private static ResetPasswordScreenActivity reset(String code, String password) {
        ResetPasswordScreenActivity reset = Robolectric.buildActivity(ResetPasswordScreenActivity.class).setup().get();
        type(reset, R.id.et_reset_password_verification_code, code);
        type(reset, R.id.et_reset_password_new_password, password);
        type(reset, R.id.et_reset_password_confirm_password, password);
        reset.findViewById(R.id.btn_reset_pass_send_button).performClick();
        return reset;
    }

    private String mailedCode() {
        // Takes the most recent mail, so the test must already have waited for a code to be sent.
        // The recipient check makes sure the code belongs to the test account.
        Mail mail = backend.mails().get(backend.mails().size() - 1);
        assertEquals("ada@example.com", mail.getTo());
        return mail.getCode();
    }

    private static SignInScreenActivity signIn(Intent intent, String password) throws InterruptedException {
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class, intent).setup().get();
        type(signIn, R.id.et_login_email_address, "ada@example.com");
        type(signIn, R.id.et_login_password, password);
        // The click comes only after the login button reports enabled or 3000 ms pass; the wait's
        // result is not asserted.
        waitUntil(() -> signIn.findViewById(R.id.ll_login_btn_login).isEnabled(), 3000);
        signIn.findViewById(R.id.ll_login_btn_login).performClick();
        return signIn;
    }

    @Test
    public void forgotPasswordMailsACodeAndOpensTheResetScreen() throws Exception {
        // Starts from the sign-in screen so the test also checks that the forgot-password link
        // leads to the right screen.
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        signIn.findViewById(R.id.txt_login_forgot_password).performClick();
        Intent forgotIntent = nextStarted(signIn, 2000);
        assertEquals(ForgotPasswordScreenActivity.class.getName(), forgotIntent.getComponent().getClassName());

        ForgotPasswordScreenActivity forgot = Robolectric.buildActivity(ForgotPasswordScreenActivity.class, forgotIntent).setup().get();
        type(forgot, R.id.et_forgot_password_email_address, "ada@example.com");
        forgot.findViewById(R.id.btn_forgot_pass_send_button).performClick();
        AlertDialog sent = alert();
        assertTrue(shadowOf(sent).getMessage().toString().contains("We have sent a code to ada@example.com"));
        // The mailed code must be exactly six digits.
        assertTrue(mailedCode().matches("\\d{6}"));

        // The reset screen opens only after the positive button of the "code sent" alert is
        // pressed, which is why that dialog is kept in a variable.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ResetPasswordScreenActivity.class.getName(), nextStarted(forgot, 2000).getComponent().getClassName());
    }

    @Test
    public void theMailedCodeSetsANewPasswordThatSignsIn() throws Exception {
        requestCode("ada@example.com");
        // The "code sent" alert is read and cleared so that the later message() call sees only the
        // sign-in result.
        alert();
        ResetPasswordScreenActivity reset = reset(mailedCode(), "newsecret2");
        Intent success = nextStarted(reset, 5000);
        assertEquals(ResetPasswordSuccessScreenActivity.class.getName(), success.getComponent().getClassName());

        ResetPasswordSuccessScreenActivity done = Robolectric.buildActivity(ResetPasswordSuccessScreenActivity.class, success).setup().get();
        assertTrue(shows(done, "Your password has been reset."));
        done.findViewById(R.id.btn_reset_pass_success_login).performClick();
        Intent signInIntent = nextStarted(done, 2000);

        // The same intent is used twice, so the old and new passwords are each tried on a new
        // sign-in screen. The old password must now be refused.
        signIn(signInIntent, "secret1");
        assertEquals("The password is wrong.", message());
        SignInScreenActivity newPassword = signIn(signInIntent, "newsecret2");
        // setUp adds no workspace, and a successful sign-in with the new password is expected to
        // open the create-workspace screen.
        assertEquals(CreateNewWorkspaceScreenActivity.class.getName(), nextStarted(newPassword, 5000).getComponent().getClassName());
    }

    @Test
    public void unknownAddressesAndWrongOrUsedCodesAreRefused() throws Exception {
        // An unknown address gets an error alert, and the mail list stays empty, so no code was
        // sent.
        requestCode("nobody@example.com");
        assertEquals("There is no account with this e-mail address.", message());
        assertTrue(backend.mails().isEmpty());

        requestCode("ada@example.com");
        alert();
        String code = mailedCode();
        // A wrong code is picked that can never match the mailed one. If the mailed code were
        // 000000 the test would send 111111, and otherwise it sends 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        reset(wrong, "newsecret2");
        assertEquals("The code is wrong or has already been used.", message());

        // The right code works once: a next screen must start, and a non-null intent shows that it
        // did.
        assertTrue(nextStarted(reset(code, "newsecret2"), 5000) != null);
        // Using the same code a second time is refused, so each code works only once.
        reset(code, "newsecret3");
        assertEquals("The code is wrong or has already been used.", message());
    }
}
