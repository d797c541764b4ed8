/*
 * Drives the workspace-invitations screen under Robolectric against a backend that is started
 * fresh for each test and stopped afterwards. Each test seeds accounts, workspaces and invitations
 * on that backend. It then opens InvitedToWorkspaceListScreenActivity, either from the intent that
 * sign-in produced or from a deep-link bundle, and taps a row's accept button. Finally it checks
 * both the screen and the backend's membership records. Accepting finishes asynchronously, so
 * backend state and the row's label are polled with waitUntil rather than read once.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.signIn;
import static com.dallalin.app.AppTestSupport.signedIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J13: accepting the workspace invitations you received. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {

    /**
     * Recreated in setUp for every test, so each test sees only the accounts and workspaces it
     * seeds itself.
     */
    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace engines;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret2");
        // Shared by both tests; it is owned by ada, and because it has a mandatory community,
        // accepting its invitation must also put bob in that community.
        engines = backend.addWorkspace(ada, "Engines");
        backend.addMandatoryCommunity(engines);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Casts the found view, so an id that is not a TextView throws ClassCastException, and an id
     * absent from the row throws NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anInvitedUserSignsInAndAcceptsOneOfTwoInvitations() throws Exception {
        Workspace looms = backend.addWorkspace(ada, "Looms");
        // The invitations are created in this order, engines then looms; the list shows them at
        // positions 0 and 1, and backend.invitations().get(1) is taken to be the looms one.
        backend.invite(engines, ada, "bob@example.com");
        backend.invite(looms, ada, "bob@example.com");
        Intent intent = signIn("bob@example.com", "secret2");
        // Signing in with pending invitations routes straight to the invitations screen, which is
        // then built from that same intent.
        assertEquals(InvitedToWorkspaceListScreenActivity.class.getName(), intent.getComponent().getClassName());
        InvitedToWorkspaceListScreenActivity invited = Robolectric.buildActivity(InvitedToWorkspaceListScreenActivity.class, intent).setup().get();

        RecyclerView list = invited.findViewById(R.id.rc_invited_to_work_space_invitations);
        assertEquals("Looms", text(row(list, 1), R.id.txt_work_space_invitation_work_space_name));
        View first = row(list, 0);
        assertEquals("Engines", text(first, R.id.txt_work_space_invitation_work_space_name));
        assertEquals("Ada Lovelace", text(first, R.id.txt_work_space_invitation_work_space_invited_by));
        first.findViewById(R.id.txt_work_space_invitation_accept_button).performClick();
        // Waits up to 10 seconds, because the accept request and the community join complete after
        // the click returns.
        assertTrue(waitUntil(() -> backend.communityMembers(engines).contains(bob), 10000));
        // The join confirmation has to be dismissed with OK before the row's label is checked.
        assertTrue(tapOk("You have joined Engines."));
        // Looks the row up again on every poll instead of reusing first, since a rebind after
        // accepting can give position 0 a different item view.
        assertTrue(waitUntil(() -> context().getString(R.string.accepted).equals(
                text(list.findViewHolderForAdapterPosition(0).itemView, R.id.txt_work_space_invitation_accept_button)), 5000));

        assertTrue(backend.isMember(engines, bob));
        assertFalse(backend.isMember(looms, bob));
        // Accepting one invitation leaves the other one pending rather than accepting every
        // invitation.
        assertFalse("the other invitation waits", backend.invitations().get(1).isAccepted());

        invited.findViewById(R.id.txt_invited_to_work_space_next).performClick();
        // Waits up to 5 seconds for the activity that the next button starts.
        Intent select = nextStarted(invited, 5000);
        assertEquals(SelectWorkSpaceScreenActivity.class.getName(), select.getComponent().getClassName());
    }

    @Test
    public void aWorkspaceLinkListsThatWorkspaceOnlyAndJoinsItsCommunity() throws Exception {
        // Bob also has a pending looms invitation, yet the link names engines, so the list must
        // hold engines alone.
        backend.invite(backend.addWorkspace(ada, "Looms"), ada, "bob@example.com");
        // Stores bob's session directly, so no sign-in screen runs before the link is opened.
        signedIn(backend, bob);
        // The screen reads this preference to treat its bundle as a general deep link.
        Pref.setValue(context(), "deeplink_type", context().getString(R.string.deeplink_general));
        Bundle link = new Bundle();
        link.putString("workSpaceId", engines.getId());
        // Passed exactly as the link carries it, alongside the target workspace's id.
        link.putInt("invitationType", 2);
        InvitedToWorkspaceListScreenActivity invited = Robolectric.buildActivity(InvitedToWorkspaceListScreenActivity.class,
                new Intent(context(), InvitedToWorkspaceListScreenActivity.class).putExtra("bundle_data", link)).setup().get();

        RecyclerView list = invited.findViewById(R.id.rc_invited_to_work_space_invitations);
        View first = row(list, 0);
        assertEquals("Engines", text(first, R.id.txt_work_space_invitation_work_space_name));
        // Only one row, even though bob holds an invitation to a second workspace.
        assertEquals(1, list.getAdapter().getItemCount());
        first.findViewById(R.id.txt_work_space_invitation_accept_button).performClick();
        assertTrue(tapOk("You have joined Engines."));
        assertTrue(waitUntil(() -> backend.communityMembers(engines).contains(bob), 10000));
        // Exactly one join_community call shows that accepting through the link joins the
        // community once, not twice.
        assertEquals(1, backend.callCount("join_community"));
    }
}
