/*
 * Drives the sign-in and sign-up screens through Robolectric against a backend started fresh for
 * each test. Each test then checks three things: which screen starts next, which account the
 * backend now holds, and what the app wrote to Pref. Before every test, setUp gives GoogleSignIn
 * and PublicClientApplication an account through setStandInAccount, so a provider button has an
 * account to return unless a test clears it. Google goes through googleSignIn, which plays the
 * account chooser's answer back to the screen. Microsoft is tapped directly once the screen's
 * mSingleAccountApp exists. The stored "firebase_userId", "auth_token" and "refresh_token" values
 * are what prove a session began.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.activity.SignUpScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.utils.Pref;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.microsoft.identity.client.PublicClientApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Account;
import backend.BackendServer;

/** J4: sign-in and sign-up with Google or Microsoft; Facebook and Twitter are not available. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Each test's own server: started in setUp and stopped in tearDown, so accounts and tokens
     * never carry over between tests.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        // Name and email arrive in one string; the first test expects them split into the full
        // name and the account's email.
        GoogleSignIn.setStandInAccount("Ada Lovelace <ada@example.com>");
        // The Microsoft account is given as an email only, so the test checks the provider and id
        // but not a full name.
        PublicClientApplication.setStandInAccount("grace@example.com");
    }

    @After
    public void tearDown() {
        // Stopping here frees the server before the next setUp starts another one.
        backend.stop();
    }

    /** Taps Google on the screen and hands the account chooser's answer back, as the user would. */
    private static void googleSignIn(Activity screen, int button) {
        // The click starts the Google account chooser as an activity.
        screen.findViewById(button).performClick();
        // Taking the intent off the shadow's queue means a later nextStarted in the test sees the
        // screen that follows sign-in, not the chooser.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser's own intent goes back as the result data with RESULT_OK, as a user's pick
        // would, and onActivityResult runs with it.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, chooser);
    }

    @Test
    public void googleSignInWithAFreeEmailMakesTheAccountAndGoesOnToANewWorkspace() throws Exception {
        // setup() takes the activity through create, start and resume, so its buttons are laid out
        // and clickable.
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        googleSignIn(signIn, R.id.img_login_google);

        // The backend has no account with this email yet, so sign-in creates one and, with no
        // workspace to join, leads to creating a workspace; nextStarted waits up to 5000 ms for
        // that screen.
        assertEquals(CreateNewWorkspaceScreenActivity.class.getName(), nextStarted(signIn, 5000).getComponent().getClassName());
        Account ada = backend.accountByEmail("ada@example.com");
        assertEquals("google", ada.getProvider());
        assertEquals("Ada Lovelace", ada.getFullName());
        // The id the app keeps must be the backend's id for the new account, not a value the
        // provider supplied.
        assertEquals(ada.getId(), Pref.getValue(context(), "firebase_userId", ""));
        assertTrue(backend.isAuthTokenLive(Pref.getValue(context(), "auth_token", "")));
    }

    @Test
    public void googleSignInWithATakenEmailStartsTheSessionAndItsServerAuthCodeRenewsIt() throws Exception {
        // The account already exists with one workspace, so this sign-in joins it and leads to the
        // workspace choice instead of creating a workspace.
        Account ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        backend.addWorkspace(ada, "Analytical Engines");
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        googleSignIn(signIn, R.id.img_login_google);

        assertEquals(SelectWorkSpaceScreenActivity.class.getName(), nextStarted(signIn, 5000).getComponent().getClassName());
        assertEquals(ada.getId(), Pref.getValue(context(), "firebase_userId", ""));
        // Kept so the backend can expire exactly this token below.
        String idToken = Pref.getValue(context(), "auth_token", "");

        // The ID token stops working; the next screen renews the session with the kept code.
        backend.expireAuthToken(idToken);
        // The menu's first load meets the expired token and has to renew the session before it can
        // show the workspace.
        WorkSpaceMenuScreenActivity menu = Robolectric.buildActivity(WorkSpaceMenuScreenActivity.class).setup().get();
        assertTrue(waitUntil(() -> shows(menu, "Analytical Engines"), 5000));
        // Exactly one reset_token call: the renewal happens once, not once per request.
        assertEquals(1, backend.callCount("reset_token"));
        assertTrue(backend.isAuthTokenLive(Pref.getValue(context(), "auth_token", "")));
        // Both the new auth token and the refresh token that was written must be live on the
        // backend.
        assertTrue(backend.isRefreshTokenLive(Pref.getValue(context(), "refresh_token", "")));
    }

    @Test
    public void googleSignUpFromTheSignUpScreenGoesOnToSignIn() throws Exception {
        SignUpScreenActivity signUp = Robolectric.buildActivity(SignUpScreenActivity.class).setup().get();
        // The sign-up screen has its own Google button id but reuses the same chooser round trip.
        googleSignIn(signUp, R.id.img_register_google);

        // The dialog appears only after sign-up finishes, so waiting for it also waits for the
        // account to exist on the backend.
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("google", backend.accountByEmail("ada@example.com").getProvider());
        // Confirming the dialog is what moves on to sign-in; the account is already made before
        // this tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignInScreenActivity.class.getName(), nextStarted(signUp, 2000).getComponent().getClassName());
    }

    @Test
    public void microsoftSignInKeepsTheStandInsTokenForTheNextScreen() throws Exception {
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        // The screen builds its Microsoft client asynchronously, so the test waits up to 2000 ms
        // for mSingleAccountApp before tapping; the wait's result is not asserted.
        waitUntil(() -> signIn.mSingleAccountApp != null, 2000);
        signIn.findViewById(R.id.img_login_microsoft).performClick();

        assertEquals(CreateNewWorkspaceScreenActivity.class.getName(), nextStarted(signIn, 5000).getComponent().getClassName());
        Account grace = backend.accountByEmail("grace@example.com");
        assertEquals("microsoft", grace.getProvider());
        assertEquals(grace.getId(), Pref.getValue(context(), "firebase_userId", ""));
        assertTrue(backend.isAuthTokenLive(Pref.getValue(context(), "auth_token", "")));
    }

    @Test
    public void cancelledOrUnavailableSignInsStayOnSignIn() throws Exception {
        // With no accounts given, both providers return nothing: the Google pick and the Microsoft
        // tap below are a cancel and an unavailable account.
        GoogleSignIn.setStandInAccount(null);
        PublicClientApplication.setStandInAccount(null);
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        waitUntil(() -> signIn.mSingleAccountApp != null, 2000);
        googleSignIn(signIn, R.id.img_login_google);
        signIn.findViewById(R.id.img_login_microsoft).performClick();
        // Null means no screen started within 1000 ms, so sign-in stayed put.
        assertNull(nextStarted(signIn, 1000));
        // No backend call at all was made, not even a failed one.
        assertTrue(backend.calls().isEmpty());

        // Facebook and Twitter only show a message, checked through the latest alert dialog after
        // each tap.
        signIn.findViewById(R.id.img_login_facebook).performClick();
        assertEquals("Facebook sign-in is not available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        signIn.findViewById(R.id.img_login_twitter).performClick();
        assertEquals("Twitter sign-in is not available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
