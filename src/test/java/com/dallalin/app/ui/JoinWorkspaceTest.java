/*
 * Tests the screen that lists workspaces the signed-in user can join, reached through the link on
 * the invitations screen. setUp starts a fresh backend, adds two accounts and stores bob's
 * session, so each test only seeds workspaces before opening the screen. It opens the screen
 * through openFromInvitations, which checks the navigation intent and builds the target activity
 * from it. One test joins a workspace and follows the flow on to workspace selection. The other
 * checks that an empty list shows a message and closes the screen.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.signedIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.activity.SeeWorkSpaceYouCanJoinScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J12: browsing the workspaces you can join and joining one. */
@RunWith(RobolectricTestRunner.class)
public class JoinWorkspaceTest {

    private BackendServer backend;
    private Account ada;
    private Account bob;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret2");
        // Both tests open screens that read the stored session, so bob is signed in before either
        // test runs.
        signedIn(backend, bob);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** From the invitations screen (opened without a bundle, as CreateNewWorkspace opens it). */
    private SeeWorkSpaceYouCanJoinScreenActivity openFromInvitations() throws Exception {
        // Built from a bare intent with no bundle_data extra, which is how the invitations screen
        // is reached when no link is involved.
        InvitedToWorkspaceListScreenActivity invited = Robolectric.buildActivity(InvitedToWorkspaceListScreenActivity.class,
                new Intent(context(), InvitedToWorkspaceListScreenActivity.class)).setup().get();
        invited.findViewById(R.id.ll_invited_to_work_space_see_workspace_you_can_join).performClick();
        // Robolectric records started activities instead of launching them, so the started intent
        // is captured and the next screen is built from it by hand.
        Intent see = nextStarted(invited, 5000);
        assertEquals(SeeWorkSpaceYouCanJoinScreenActivity.class.getName(), see.getComponent().getClassName());
        return Robolectric.buildActivity(SeeWorkSpaceYouCanJoinScreenActivity.class, see).setup().get();
    }

    @Test
    public void anInvitedUserJoinsAWorkspaceAndItsCommunity() throws Exception {
        Workspace engines = backend.addWorkspace(ada, "Engines");
        backend.addMandatoryCommunity(engines);
        // The workspace is offered to bob only because of this invitation; the empty-list test
        // seeds a workspace without one and gets nothing to join.
        backend.invite(engines, ada, "bob@example.com");
        SeeWorkSpaceYouCanJoinScreenActivity see = openFromInvitations();

        View first = row(see.findViewById(R.id.rc_see_work_space_you_can_join_list_work_spaces), 0);
        assertEquals("Engines", ((TextView) first.findViewById(R.id.txt_work_space_selection_work_space_name)).getText().toString());
        TextView join = first.findViewById(R.id.txt_work_space_selection_join_button);
        join.performClick();
        // Joining completes after the click, so community membership is polled for up to 10
        // seconds.
        assertTrue(waitUntil(() -> backend.communityMembers(engines).contains(bob), 10000));
        assertTrue(tapOk("You have joined Engines successfully"));
        assertTrue(backend.isMember(engines, bob));
        // findViewById on the activity returns the first join button, which is the only row's
        // button here.
        assertTrue(waitUntil(() -> context().getString(R.string.joined).equals(
                ((TextView) see.findViewById(R.id.txt_work_space_selection_join_button)).getText().toString()), 5000));
        // After joining, the button stays disabled, so the same workspace cannot be joined twice
        // from this screen.
        assertFalse(see.findViewById(R.id.txt_work_space_selection_join_button).isEnabled());

        see.findViewById(R.id.txt_see_work_space_you_can_join_btn_next).performClick();
        Intent select = nextStarted(see, 5000);
        assertEquals(SelectWorkSpaceScreenActivity.class.getName(), select.getComponent().getClassName());
        // The selection screen receives the user's email as workSpaceEmail inside bundle_data.
        assertEquals("bob@example.com", select.getBundleExtra("bundle_data").getString("workSpaceEmail"));
    }

    @Test
    public void withNothingToJoinTheScreenSaysSoAndCloses() throws Exception {
        // Bob is neither invited to nor a member of this workspace, so the joinable list comes
        // back empty.
        backend.addWorkspace(ada, "Engines");
        SeeWorkSpaceYouCanJoinScreenActivity see = openFromInvitations();
        // The expected message is the string resource itself, so the check follows whatever text
        // that resource holds.
        assertTrue(tapOk(context().getString(R.string.no_work_spaces_you_can_join)));
        assertTrue(see.isFinishing());
    }
}
