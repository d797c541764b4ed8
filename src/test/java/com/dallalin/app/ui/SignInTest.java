/*
 * Robolectric tests of email and password sign-in against a fresh backend that holds one account
 * with no workspace. signIn() builds the screen, fills both fields and taps login without waiting.
 * Each test then reads the outcome from the next started activity, the latest alert, the saved
 * preferences and the backend's call counts.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Account;
import backend.BackendServer;

/** J3: sign-in with e-mail and password, then the session starts and the app routes the user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer backend;
    private Account ada;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns straight after the tap, because the request finishes later; callers wait through
     * nextStarted or alertMessage.
     */
    private SignInScreenActivity signIn(String email, String password) {
        SignInScreenActivity screen = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_email_address)).setText(email);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
        screen.findViewById(R.id.ll_login_btn_login).performClick();
        return screen;
    }

    @Test
    public void aUserWithoutWorkspaceIsSignedInAndAskedToCreateOne() throws Exception {
        // Because the account has no workspace, a successful sign-in routes to workspace creation.
        Intent next = nextStarted(signIn("ada@example.com", "secret1"), 10000);

        assertEquals(CreateNewWorkspaceScreenActivity.class.getName(), next.getComponent().getClassName());
        // The session is stored in preferences: the login flag, user id, full name and both
        // tokens, and the backend must still hold both tokens as live.
        assertTrue(Pref.getValueboolean(context(), "isLogin", false));
        assertEquals(ada.getId(), Pref.getValue(context(), "user_id", ""));
        assertEquals("Ada Lovelace", Pref.getValue(context(), "full_name", ""));
        assertTrue(backend.isAuthTokenLive(Pref.getValue(context(), "auth_token", "")));
        assertTrue(backend.isRefreshTokenLive(Pref.getValue(context(), "refresh_token", "")));
        // Exactly one start_session call is made per successful sign-in.
        assertEquals(1, backend.callCount("start_session"));
    }

    @Test
    public void anUnknownEmailOrAWrongPasswordShowsTheServersMessageAndSignsNobodyIn() throws Exception {
        SignInScreenActivity unknown = signIn("nobody@example.com", "secret1");
        // The alert shows the server's message for an unknown address, and no screen starts within
        // 500 ms.
        assertEquals("There is no account with this e-mail address.", alertMessage(10000));
        assertNull(nextStarted(unknown, 500));
        // Dismissing this alert first makes the next alertMessage read the new dialog instead of
        // this one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SignInScreenActivity wrong = signIn("ada@example.com", "secret2");
        assertEquals("The password is wrong.", alertMessage(10000));
        assertNull(nextStarted(wrong, 500));
        // Neither failed attempt stores the login flag or starts a session.
        assertFalse(Pref.getValueboolean(context(), "isLogin", false));
        assertEquals(0, backend.callCount("start_session"));
    }
}
