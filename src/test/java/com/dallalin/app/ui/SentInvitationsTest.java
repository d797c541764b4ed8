/*
 * Robolectric tests exercise the invitations screen reached from the workspace menu and check it
 * against an in-process backend. setUp seeds one workspace with a mandatory community and three
 * pending invitations. openInvitations follows the menu entry, builds the screen from the captured
 * intent and waits until it lists the expected count. email(), choose() and pending() read a row,
 * pick a row's popup-menu item and read the backend's invitations. The screen lists newest first
 * while pending() keeps sending order, so row indexes and expected lists run in opposite
 * directions.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.WorkspaceMenuTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.ui.activity.WorkspaceInvitationsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.Invitation;
import backend.Mail;
import backend.Workspace;

/** J21: the invitations a workspace sent: list, search, re-invite, remove, invite new people. */
@RunWith(RobolectricTestRunner.class)
public class SentInvitationsTest {

    /**
     * In-process server, started fresh per test and stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * Owner of the workspace; it sends every seeded invitation and is shown as the inviter.
     */
    private Account ada;
    /**
     * The one workspace whose invitations every test lists.
     */
    private Workspace engines;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        engines = backend.addWorkspace(ada, "Engines");
        backend.addMandatoryCommunity(engines);
        // Sent in this order: pending() returns them in this order, while the screen puts the last
        // one sent at row 0.
        for (String email : new String[]{"bob@example.com", "cy@example.com", "dora@example.com"}) backend.invite(engines, ada, email);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The invitations screen as the menu opens it, once it lists n invitations. */
    private static WorkspaceInvitationsActivity openInvitations(WorkSpaceMenuScreenActivity menu, int n) throws InterruptedException {
        menu.findViewById(R.id.ll_work_space_menu_invitation).performClick();
        Intent intent = nextStarted(menu, 1000);
        // setup() drives the screen to resumed, which starts its load, so the size check that
        // follows can pass.
        WorkspaceInvitationsActivity invitations = Robolectric.buildActivity(WorkspaceInvitationsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> invitations.getInvitedUsersList().size() == n, 5000));
        return invitations;
    }

    private static String email(WorkspaceInvitationsActivity invitations, int n) throws InterruptedException {
        return ((TextView) row(invitations.rvInvitedUsers, n).findViewById(R.id.txt_user_name)).getText().toString();
    }

    private static void choose(WorkspaceInvitationsActivity invitations, int n, int item) throws InterruptedException {
        row(invitations.rvInvitedUsers, n).findViewById(R.id.ivMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called through its shadow with the chosen item, as a tap on that
        // entry would be.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private List<String> pending() {
        List<String> emails = new ArrayList<>();
        for (Invitation invitation : backend.invitations()) emails.add(invitation.getEmail());
        return emails;
    }

    @Test
    public void theSentInvitationsAreListedSearchedSentAgainAndOneIsRemoved() throws Exception {
        WorkspaceInvitationsActivity invitations = openInvitations(openMenu(backend, ada, engines), 3);
        assertEquals("dora@example.com", email(invitations, 0));
        assertEquals("Ada Lovelace", ((TextView) row(invitations.rvInvitedUsers, 0).findViewById(R.id.tvInvitedBy)).getText().toString());

        ((EditText) invitations.findViewById(R.id.edt_search_users)).setText("cy");
        assertTrue(waitUntil(() -> invitations.getInvitedUsersList().size() == 1, 5000));
        assertEquals("cy@example.com", email(invitations, 0));
        choose(invitations, 0, R.id.post_menu_resend);
        assertTrue(tapOk("The invitation has been sent again to cy@example.com."));
        Mail mail = backend.mails().get(backend.mails().size() - 1);
        assertEquals("cy@example.com", mail.getTo());
        // The resent mail carries the same invitation link the backend holds for that address.
        assertEquals(backend.invitationLink(engines, "cy@example.com"), mail.getCode());

        ((EditText) invitations.findViewById(R.id.edt_search_users)).setText("");
        assertTrue(waitUntil(() -> invitations.getInvitedUsersList().size() == 3, 5000));
        // With the full list back in newest-first order, row 1 is the middle invitation, so the
        // first and last sent remain.
        choose(invitations, 1, R.id.post_menu_remove);
        assertTrue(tapOk("The invitation has been removed."));
        assertEquals(2, invitations.getInvitedUsersList().size());
        assertEquals(List.of("bob@example.com", "dora@example.com"), pending());
        // A freshly opened screen also lists 2, so the removal is stored and not just dropped from
        // the adapter.
        assertEquals(2, openInvitations(openMenu(backend, ada, engines), 2).getInvitedUsersList().size());
    }

    @Test
    public void invitingNewPeopleListsThemAndTwiceIsRefused() throws Exception {
        WorkspaceInvitationsActivity invitations = openInvitations(openMenu(backend, ada, engines), 3);
        for (String email : new String[]{"eve@example.com", "bob@example.com"}) {
            invitations.findViewById(R.id.btnInvite).performClick();
            Dialog invite = ShadowDialog.getLatestDialog();
            ((EditText) invite.findViewById(R.id.edt_email_address)).setText(email);
            invite.findViewById(R.id.btn_send).performClick();
            // The condition is never true, so this only pauses 1000 ms for each send to finish
            // before the next pass.
            waitUntil(() -> false, 1000);
        }
        assertEquals("eve@example.com", email(invitations, 0));
        // The new invitation heads the list and the screen ends at four rows, while the address
        // already invited gets the alert.
        assertEquals(4, invitations.getInvitedUsersList().size());
        assertEquals("bob@example.com has already been invited to Engines.", AppTestSupport.alertMessage());
        assertEquals(List.of("bob@example.com", "cy@example.com", "dora@example.com", "eve@example.com", "eve@example.com"), pending());
    }

    @Test
    public void selectAllRemovesEveryInvitation() throws Exception {
        WorkspaceInvitationsActivity invitations = openInvitations(openMenu(backend, ada, engines), 3);
        ((CheckBox) invitations.findViewById(R.id.chk_selectAll)).setChecked(true);
        invitations.findViewById(R.id.tvRemoveMultiple).performClick();
        assertTrue(waitUntil(() -> pending().isEmpty(), 5000));
    }

    @Test
    public void aRowsOwnRemoveUnderSelectAllRemovesThatInvitationOnly() throws Exception {
        WorkspaceInvitationsActivity invitations = openInvitations(openMenu(backend, ada, engines), 3);
        ((CheckBox) invitations.findViewById(R.id.chk_selectAll)).setChecked(true);
        // With select-all on, row 2 (the first one sent) is removed through its own menu, and only
        // it goes.
        choose(invitations, 2, R.id.post_menu_remove);
        assertTrue(tapOk("The invitation has been removed."));
        assertEquals(List.of("cy@example.com", "dora@example.com"), pending());
    }

    @Test
    public void aRowUncheckedUnderSelectAllEndsItAndOnlyTheRowCheckedAfterIsRemoved() throws Exception {
        WorkspaceInvitationsActivity invitations = openInvitations(openMenu(backend, ada, engines), 3);
        ((CheckBox) invitations.findViewById(R.id.chk_selectAll)).setChecked(true);
        // Row 0's box shows checked once select-all has reached the bound rows, so the uncheck
        // below has a checked state to undo.
        assertTrue(waitUntil(() -> ((CheckBox) invitations.rvInvitedUsers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chk_user)).isChecked(), 5000));
        row(invitations.rvInvitedUsers, 0).findViewById(R.id.chk_user).performClick();
        // A 300 ms pause lets the uncheck settle before the next row is clicked.
        waitUntil(() -> false, 300);
        row(invitations.rvInvitedUsers, 2).findViewById(R.id.chk_user).performClick();
        invitations.findViewById(R.id.tvRemoveMultiple).performClick();
        // Only row 2, the first invitation sent, is removed, so unchecking row 0 ended select-all
        // for the other rows.
        assertTrue(waitUntil(() -> invitations.getInvitedUsersList().size() == 2, 5000));
        assertEquals(List.of("cy@example.com", "dora@example.com"), pending());
    }
}
