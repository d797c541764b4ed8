/*
 * Robolectric tests of registration reached from the sign-in screen's Register link. fillIn()
 * opens the form through that link, fills every field and ticks the terms. As the username is
 * typed, the screen checks it with the backend's validate_username call, and that check decides
 * whether Register stays enabled. One test registers and returns to sign-in, and the other meets a
 * username that is already taken.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.activity.SignUpScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Account;
import backend.BackendServer;

/** J5: sign-up from the sign-in screen, with the username checked while it is typed. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The sign-up screen as the sign-in screen's Register opens it, filled in and with the terms accepted. */
    private SignUpScreenActivity fillIn(String username) throws Exception {
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        signIn.findViewById(R.id.txt_login_register_button).performClick();
        // Register on the sign-in screen starts the sign-up screen, and its intent is built into a
        // live activity.
        Intent intent = nextStarted(signIn, 2000);
        SignUpScreenActivity screen = Robolectric.buildActivity(SignUpScreenActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_register_full_name)).setText("Grace Hopper");
        ((EditText) screen.findViewById(R.id.et_register_email_address)).setText("grace@example.com");
        ((EditText) screen.findViewById(R.id.et_register_user_name)).setText(username);
        ((EditText) screen.findViewById(R.id.et_register_password)).setText("secret1");
        // A click toggles the unticked box on, accepting the terms.
        screen.findViewById(R.id.chk_register_accept_terms).performClick();
        return screen;
    }

    @Test
    public void aNewUserIsRegisteredAndSentToSignIn() throws Exception {
        SignUpScreenActivity screen = fillIn("grace");
        // The check runs asynchronously, so the wait needs both the validation call and the
        // enabled button.
        assertTrue("the free username leaves Register enabled",
                waitUntil(() -> backend.callCount("validate_username") > 0 && screen.findViewById(R.id.btn_register_register_button).isEnabled(), 5000));
        screen.findViewById(R.id.btn_register_register_button).performClick();

        // The backend stores the account exactly as typed, and a confirming alert appears.
        assertEquals("Your account has been created. Sign in with your e-mail and password.", alertMessage(10000));
        Account grace = backend.accountByEmail("grace@example.com");
        assertNotNull(grace);
        assertEquals("grace", grace.getUsername());
        assertEquals("Grace Hopper", grace.getFullName());
        assertEquals("secret1", grace.getPassword());
        // OK on that alert leads back to sign-in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignInScreenActivity.class.getName(), nextStarted(screen, 2000).getComponent().getClassName());
    }

    @Test
    public void aTakenUsernameIsRefusedAndRegisterStaysOff() throws Exception {
        // The existing username differs from the typed one only in letter case, and the test
        // expects it to count as taken.
        backend.addAccount("ada@example.com", "Grace", "Ada Lovelace", "secret1");
        SignUpScreenActivity screen = fillIn("grace");

        // The refusal text comes from the app's username-error string.
        assertEquals(screen.getString(R.string.edit_profile_username_error), alertMessage(5000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moving focus to the password and typing there does not re-enable Register, and no
        // account is created.
        screen.findViewById(R.id.et_register_password).requestFocus();
        ((EditText) screen.findViewById(R.id.et_register_password)).setText("secret12");
        assertFalse(screen.findViewById(R.id.btn_register_register_button).isEnabled());
        assertNull(backend.accountByEmail("grace@example.com"));
    }
}
