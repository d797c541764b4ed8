/*
 * Robolectric tests of deep links tapped from outside the app. Each test builds a VIEW intent for
 * a link, checks that the package manager resolves it to the splash screen, lets the splash pick
 * the next screen, and asserts on the intent it starts. A fake BackendServer, started for each
 * test, holds the accounts and the workspace and produces invitation links, while sign-in state is
 * written straight into Pref. The flows cover an invitation for a new user, an invitation for an
 * existing user who is signed out, a signed-in user whose email matches or does not match the
 * invitation, and question and answer links opened signed in or signed out. The app is followed
 * only through intents: each screen is built from the intent the previous one started.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.activity.IntroScreenActivity;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.activity.QuestionAnswerActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.activity.SignUpScreenActivity;
import com.dallalin.app.ui.activity.SplashScreenActivity;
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
import backend.Workspace;

/** J8: workspace invitation links and question / answer links, tapped with the app installed. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * A question link whose query carries question_id 12 and workspace_id 1; one test appends
     * answer_id to turn it into an answer link.
     */
    private static final String QUESTION = "https://dallalin.app.link/q?~feature=QUESTION%3A12&%2Bclicked_branch_link=true"
            + "&question_id=12&workspace_id=1";

    private BackendServer backend;
    /**
     * The workspace the invitation links point at, owned by the first account created in setUp.
     */
    private Workspace workspace;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        workspace = backend.addWorkspace(backend.addAccount("olive@example.com", "olive", "Olive Owner", "secret1"), "Analytical Engines");
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        backend.stop();
    }

    /** The screen the splash opens for a tapped link: the system finds the app by its manifest. */
    private static Intent open(String link) throws InterruptedException {
        // BROWSABLE is added the way a browser adds it, so resolution only succeeds if the
        // splash's intent filter declares that category for the link.
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo app = context().getPackageManager().resolveActivity(tapped, 0);
        // Fails the test if the system would send the link anywhere but the splash.
        assertEquals(SplashScreenActivity.class.getName(), app.activityInfo.name);
        // The splash is built with the tapped intent as its own. The intent it starts within 10 s
        // is returned without being opened.
        return nextStarted(Robolectric.buildActivity(SplashScreenActivity.class, tapped).setup().get(), 10000);
    }

    private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        // Compares class names only; callers check the extras themselves.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void signInAs(Account account) {
        // Tokens issued by the backend are stored so the screens' requests carry a token the
        // server knows. The four flags are set to true to stand for a finished intro, login and
        // workspace choice.
        BackendServer.Tokens tokens = backend.issueTokens(account);
        Pref.setValue(context(), "auth_token", tokens.authToken);
        Pref.setValue(context(), "refresh_token", tokens.refreshToken);
        Pref.setValue(context(), "email", account.getEmail());
        for (String flag : new String[]{"isIntroShown", "isLogin", "isExistingUser", "isWorkSpacesSelected"}) {
            Pref.setValueboolean(context(), flag, true);
        }
    }

    private static String email(Activity screen, int field) {
        // Reads a field's text; the invitation flows prefill the invited email, which is what the
        // callers assert.
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    @Test
    public void invitationForANewUserOnAFreshInstallOpensSignUpAfterTheIntro() throws Exception {
        // Pref is empty on a fresh install, so the splash sends the link to the intro first.
        Intent intro = open(backend.invitationLink(workspace, "bob@example.com"));
        assertOpens(IntroScreenActivity.class, intro);
        IntroScreenActivity slides = Robolectric.buildActivity(IntroScreenActivity.class, intro).setup().get();
        // Three taps on Next go through the slides; the intro must start sign-up within 2 s of the
        // last tap.
        for (int tap = 0; tap < 3; tap++) {
            slides.findViewById(R.id.ll_btn_next).performClick();
        }
        Intent signUp = nextStarted(slides, 2000);
        assertOpens(SignUpScreenActivity.class, signUp);
        SignUpScreenActivity form = Robolectric.buildActivity(SignUpScreenActivity.class, signUp).setup().get();
        // The invited email arrives prefilled on the sign-up form.
        assertEquals("bob@example.com", email(form, R.id.et_register_email_address));
        ((TextView) form.findViewById(R.id.et_register_full_name)).setText("Bob Babbage");
        ((TextView) form.findViewById(R.id.et_register_user_name)).setText("bob");
        ((TextView) form.findViewById(R.id.et_register_password)).setText("secret1");
        form.findViewById(R.id.chk_register_accept_terms).performClick();
        // Ticking the terms after the other fields are filled is what enables Register.
        assertTrue("the terms ticked last enable Register", form.findViewById(R.id.btn_register_register_button).isEnabled());
    }

    @Test
    public void invitationForAnExistingUserSignsInAndListsTheWorkspace() throws Exception {
        // The invited email now has an account, so skipping the intro leads to sign-in instead of
        // sign-up.
        backend.addAccount("bob@example.com", "bob", "Bob Builder", "secret2");
        Intent intro = open(backend.invitationLink(workspace, "bob@example.com"));
        IntroScreenActivity slides = Robolectric.buildActivity(IntroScreenActivity.class, intro).setup().get();
        slides.findViewById(R.id.txt_skip_intro).performClick();
        Intent signInIntent = nextStarted(slides, 2000);
        assertOpens(SignInScreenActivity.class, signInIntent);

        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class, signInIntent).setup().get();
        assertEquals("bob@example.com", email(signIn, R.id.et_login_email_address));
        ((TextView) signIn.findViewById(R.id.et_login_password)).setText("secret2");
        // Login becomes enabled only after the password is typed, so the test waits for it before
        // clicking.
        waitUntil(() -> signIn.findViewById(R.id.ll_login_btn_login).isEnabled(), 3000);
        signIn.findViewById(R.id.ll_login_btn_login).performClick();
        // A successful sign-in must start the invitations list within 5 s.
        Intent invited = nextStarted(signIn, 5000);
        assertOpens(InvitedToWorkspaceListScreenActivity.class, invited);

        Activity list = Robolectric.buildActivity(InvitedToWorkspaceListScreenActivity.class, invited).setup().get();
        // The list must show both the workspace name and its owner's full name.
        assertTrue(waitUntil(() -> shows(list, "Analytical Engines") && shows(list, "Olive Owner"), 5000));
    }

    @Test
    public void signedInTheLinkOpensTheInvitationOrOffersToSignOutOfAnotherAccount() throws Exception {
        Account bob = backend.addAccount("bob@example.com", "bob", "Bob Builder", "secret2");
        // When the user is signed in as the invited account, the splash skips the intro and
        // sign-in and opens the invitation directly.
        signInAs(bob);
        Intent invited = open(backend.invitationLink(workspace, "bob@example.com"));
        assertOpens(InvitedToWorkspaceListScreenActivity.class, invited);
        // For this signed-in route, the bundle carries invitationType 2.
        assertEquals(2, invited.getBundleExtra("bundle_data").getInt("invitationType"));
        Activity list = Robolectric.buildActivity(InvitedToWorkspaceListScreenActivity.class, invited).setup().get();
        assertTrue(waitUntil(() -> shows(list, "Analytical Engines"), 5000));

        // The token is kept so that, after logout, the test can check that the server no longer
        // accepts it.
        String bobsToken = Pref.getValue(context(), "auth_token", "");
        // A second link invites a different email while the first account is still signed in, so
        // the splash first asks whether to log out.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(backend.invitationLink(workspace, "carol@example.com")))).setup().get();
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("You are logged in as bob@example.com. Log out to use this invitation?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming logs out and continues to sign-up with the newly invited email.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent signUp = nextStarted(splash, 5000);
        assertOpens(SignUpScreenActivity.class, signUp);
        assertEquals("carol@example.com", signUp.getBundleExtra("bundle_data").getString("invitedUserEmail"));
        // Logout is checked on both sides: the server rejects the old token and isLogin is cleared
        // locally.
        assertFalse(backend.isAuthTokenLive(bobsToken));
        assertFalse(Pref.getValueboolean(context(), "isLogin", false));
    }

    @Test
    public void questionAndAnswerLinksOpenWhenSignedInAndSignInOpensWhenSignedOut() throws Exception {
        // Only the intro flag is set, so the signed-out user goes straight to sign-in.
        Pref.setValueboolean(context(), "isIntroShown", true);
        Intent signedOut = open(QUESTION);
        assertOpens(SignInScreenActivity.class, signedOut);
        // While signed out, the question id is not forwarded to sign-in.
        assertNull(signedOut.getBundleExtra("bundle_data").getString("question_id"));

        // After sign-in, the same link opens the question with both ids passed as strings; the
        // workspace key is spelled workSpace_id.
        signInAs(backend.accountByEmail("olive@example.com"));
        Intent question = open(QUESTION);
        assertOpens(FeedDetailScreenActivity.class, question);
        Bundle data = question.getBundleExtra("bundle_data");
        assertEquals("12", data.getString("question_id"));
        assertEquals("1", data.getString("workSpace_id"));

        // Adding answer_id switches the target to the answer screen and passes that id along.
        Intent answer = open(QUESTION + "&answer_id=7");
        assertOpens(QuestionAnswerActivity.class, answer);
        assertEquals("7", answer.getBundleExtra("bundle_data").getString("answer_id"));
    }
}
