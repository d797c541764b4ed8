/*
 * Robolectric tests of signing out from the workspace menu and from settings, both of which end in
 * the same confirmation dialog that confirmSignOut checks. The menu test writes a session into
 * preferences using tokens the backend issued, and the settings test reaches a session through
 * Google sign-in with a preset account. After confirmation, the sign-in screen must open and the
 * backend's logout must run once. The token must also be dead on the backend, the login flag
 * cleared and the intro flag set.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.SettingsScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.utils.Pref;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Account;
import backend.BackendServer;

/** J9: signing out from the workspace menu or from settings. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /**
     * Started per test and stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * Owner of the one workspace that setUp creates.
     */
    private Account olive;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        olive = backend.addAccount("olive@example.com", "olive", "Olive Owner", "secret1");
        backend.addWorkspace(olive, "Analytical Engines");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Confirms the sign-out dialog; the stand-in drops the token and sign-in opens. */
    private void confirmSignOut(Activity screen, String token) throws InterruptedException {
        // The dialog's message must be the logout question, and its positive button confirms.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignInScreenActivity.class.getName(), nextStarted(screen, 5000).getComponent().getClassName());
        // Exactly one logout call is made, and the token passed in is no longer live on the
        // backend.
        assertEquals(1, backend.callCount("logout"));
        assertFalse(backend.isAuthTokenLive(token));
        assertFalse(Pref.getValueboolean(context(), "isLogin", false));
        // The intro flag is true after sign-out, while the login flag is false.
        assertTrue(Pref.getValueboolean(context(), "isIntroShown", false));
    }

    @Test
    public void signOutFromTheWorkspaceMenu() throws Exception {
        BackendServer.Tokens tokens = backend.issueTokens(olive);
        // The menu reads the session from preferences, so the token, the address and the login
        // flag are written directly instead of signing in.
        Pref.setValue(context(), "auth_token", tokens.authToken);
        Pref.setValue(context(), "email", olive.getEmail());
        Pref.setValueboolean(context(), "isLogin", true);
        WorkSpaceMenuScreenActivity menu = Robolectric.buildActivity(WorkSpaceMenuScreenActivity.class).setup().get();
        // The menu loads asynchronously, and the wait covers the workspace name, its creator line
        // and the signed-in line.
        assertTrue(waitUntil(() -> shows(menu, "Analytical Engines") && shows(menu, "Created by:\nolive@example.com")
                && shows(menu, "Logged in as: olive@example.com"), 5000));

        menu.findViewById(R.id.txt_work_space_menu_sign_out).performClick();
        confirmSignOut(menu, tokens.authToken);
    }

    @Test
    public void signOutFromSettingsAfterGoogleSignIn() throws Exception {
        GoogleSignIn.setStandInAccount("Olive Owner <olive@example.com>");
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        // The Google button starts an account chooser. Its intent is fed back as an OK result,
        // with the same intent as data, which completes the sign-in.
        signIn.findViewById(R.id.img_login_google).performClick();
        Intent chooser = shadowOf(signIn).getNextStartedActivity();
        shadowOf(signIn).receiveResult(chooser, Activity.RESULT_OK, chooser);
        // Any next screen will do here; the test only needs the sign-in to have finished.
        assertTrue(nextStarted(signIn, 5000) != null);
        // After Google sign-in, the saved auth token must be one the backend accepts.
        String idToken = Pref.getValue(context(), "auth_token", "");
        assertTrue(backend.isAuthTokenLive(idToken));

        SettingsScreenActivity settings = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        // Settings shows the signed-in address before signing out.
        assertTrue(shows(settings, "olive@example.com"));
        settings.findViewById(R.id.txt_settings_sign_out).performClick();
        confirmSignOut(settings, idToken);
    }
}
