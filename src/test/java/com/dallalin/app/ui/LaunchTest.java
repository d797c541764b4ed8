/*
 * Checks where SplashScreenActivity sends the user, based on flags saved through Pref. Each test
 * writes the flags it needs, builds the splash screen, and reads the intent it starts through
 * launch. The last test also builds the home screen while holding an expired auth token. It then
 * checks that the app renews the token with the backend and stores the new pair.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.IntroScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.activity.SplashScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import backend.BackendServer;

/** J1: the launch routes by the stored flags. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the first intent the splash screen starts within 10 seconds, which is what each test
     * compares against the expected screen.
     */
    private Intent launch() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return nextStarted(splash, 10000);
    }

    @Test
    public void freshInstallOpensTheIntro() throws Exception {
        // With no stored flags at all, the intro screen opens.
        assertEquals(IntroScreenActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void introSeenAndSignedOutOpensSignIn() throws Exception {
        // Once the intro has been seen, a user who is not signed in goes to sign-in.
        Pref.setValueboolean(context(), "isIntroShown", true);
        assertEquals(SignInScreenActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void signedInWithAChosenWorkspaceOpensHomeAndRenewsAnExpiredToken() throws Exception {
        Account account = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        BackendServer.Tokens tokens = backend.issueTokens(account);
        // Only the auth token is expired; the refresh token stays valid so that renewal can
        // succeed.
        backend.expireAuthToken(tokens.authToken);
        Pref.setValue(context(), "auth_token", tokens.authToken);
        Pref.setValue(context(), "refresh_token", tokens.refreshToken);
        Pref.setValue(context(), "email", account.getEmail());
        // All four flags are set, since together they route the launch to home rather than to
        // intro, sign-in or workspace selection.
        Pref.setValueboolean(context(), "isIntroShown", true);
        Pref.setValueboolean(context(), "isLogin", true);
        Pref.setValueboolean(context(), "isExistingUser", true);
        Pref.setValueboolean(context(), "isWorkSpacesSelected", true);

        Intent home = launch();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Home must actually be built, because its first authenticated request is the one that is
        // refused with the expired token.
        Robolectric.buildActivity(HomeScreenActivity.class, home).setup();

        assertTrue("home's first call is refused, then the token is renewed",
                waitUntil(() -> backend.callCount("reset_token") > 0, 10000));
        // The stored auth_token is replaced with one the backend accepts; the empty default fails
        // this check while nothing new is stored.
        assertTrue(waitUntil(() -> backend.isAuthTokenLive(Pref.getValue(context(), "auth_token", "")), 5000));
        // Renewal also rotates the refresh token, so the stored refresh token differs from the one
        // issued at the start.
        assertNotEquals(tokens.refreshToken, Pref.getValue(context(), "refresh_token", ""));
    }
}
