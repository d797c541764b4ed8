/*
 * Robolectric tests of a workspace's manage-members screen, driven from the workspace menu against
 * a fake BackendServer. setUp gives every test an owner, a member, a third account outside the
 * workspace, and a mandatory community. Each test opens the menu through
 * WorkspaceMenuTest.openMenu and waits for the activity's members list to reach a known size. It
 * then works rows through their popup menus and dialogs through ShadowDialog.getLatestDialog, and
 * checks both the screen's list model and the backend's record. Rows are addressed by adapter
 * position, with the owner at position 0.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.signedIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.WorkspaceMenuTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.ui.activity.WorkspaceManageMembersActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.Account;
import backend.BackendServer;
import backend.Invitation;
import backend.Workspace;

/** J20: managing members: list, roles, activate/deactivate, filter, mass actions, adding and editing users, inviting. */
@RunWith(RobolectricTestRunner.class)
public class ManageMembersTest {

    private BackendServer backend;
    /**
     * Owns engines and is listed at position 0.
     */
    private Account ada;
    /**
     * A plain member added in setUp; row 1 in most tests.
     */
    private Account bob;
    /**
     * Starts outside engines; tests either add it as a member or reach it through an enterprise.
     */
    private Account cy;
    private Workspace engines;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        cy = backend.addAccount("cy@example.com", "cy", "Cy Clark", "secret1");
        engines = backend.addWorkspace(ada, "Engines");
        backend.addMember(engines, bob);
        // The invite test expects a second invitation carrying a community, which this mandatory
        // community provides.
        backend.addMandatoryCommunity(engines);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Manage members as the menu opens it, once it lists n members. */
    private static WorkspaceManageMembersActivity openMembers(WorkSpaceMenuScreenActivity menu, int n) throws InterruptedException {
        menu.findViewById(R.id.ll_work_space_menu_manage_members).performClick();
        Intent intent = nextStarted(menu, 1000);
        WorkspaceManageMembersActivity members = Robolectric.buildActivity(WorkspaceManageMembersActivity.class, intent).setup().get();
        // Waits on the activity's own members list rather than the RecyclerView, so n counts
        // loaded members whether or not they are on screen.
        assertTrue(waitUntil(() -> members.getMembersList().size() == n, 5000));
        return members;
    }

    /** Chooses the item of row n's menu. */
    private static void choose(WorkspaceManageMembersActivity members, int n, int item) throws InterruptedException {
        // The row's menu icon opens a PopupMenu. The item is chosen by calling the popup's
        // listener directly with the menu item that has that id.
        row(members.rvManageMembers, n).findViewById(R.id.ivMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static String shown(WorkspaceManageMembersActivity members, int n, int view) throws InterruptedException {
        // Reads one TextView of row n, which AppTestSupport.row scrolls into view first.
        return ((TextView) row(members.rvManageMembers, n).findViewById(view)).getText().toString();
    }

    @Test
    public void theOwnerChangesARoleDeactivatesThenActivatesAMemberAndFilters() throws Exception {
        WorkspaceManageMembersActivity members = openMembers(openMenu(backend, ada, engines), 2);
        assertEquals("Workspace Owner", shown(members, 0, R.id.tv_account_type));
        // Row 0 is the owner, whose menu icon is INVISIBLE, so the owner's role cannot be changed
        // from the list.
        assertEquals(View.INVISIBLE, row(members.rvManageMembers, 0).findViewById(R.id.ivMenu).getVisibility());
        assertEquals("Bob Babbage", shown(members, 1, R.id.txt_user_name));

        // The change-type dialog saves admin, and the result is checked in both the list model's
        // account_type label and the backend role.
        choose(members, 1, R.id.menu_change_type);
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.rbAdmin).performClick();
        change.findViewById(R.id.btn_save).performClick();
        assertTrue(waitUntil(() -> "Workspace Admin".equals(members.getMembersList().get(1).getAccount_type()), 5000));
        assertEquals("admin", backend.role(engines, bob));

        // menu_activate toggles: the first choice deactivates an active member and the second
        // reactivates it, moving status between user_inactive and user_active.
        choose(members, 1, R.id.menu_activate);
        assertTrue(waitUntil(() -> "user_inactive".equals(members.getMembersList().get(1).getStatus()), 5000));
        assertEquals("Inactive", shown(members, 1, R.id.txt_status));
        assertFalse(backend.isActive(engines, bob));
        choose(members, 1, R.id.menu_activate);
        assertTrue(waitUntil(() -> "user_active".equals(members.getMembersList().get(1).getStatus()), 5000));
        assertTrue(backend.isActive(engines, bob));

        members.findViewById(R.id.ll_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The filter dialog shows a count for each role in its checkbox labels; after the change
        // above, there is exactly one admin.
        assertEquals("Workspace Admin (1)", ((TextView) filter.findViewById(R.id.chkAdmin)).getText().toString());
        // Ticking the owner role and pressing Done narrows the list to the one owner, and the
        // filter header counts one active filter.
        filter.findViewById(R.id.chkOwner).performClick();
        filter.findViewById(R.id.tvDone).performClick();
        assertTrue(waitUntil(() -> members.getMembersList().size() == 1, 5000));
        assertEquals("Filter By (1)", ((TextView) members.findViewById(R.id.tv_filterBy)).getText().toString());
    }

    @Test
    public void selectAllDeactivatesEveryoneButTheOwnerWhoThenLoseTheWorkspace() throws Exception {
        backend.addMember(engines, cy);
        WorkspaceManageMembersActivity members = openMembers(openMenu(backend, ada, engines), 3);
        // chk_user is the select-all box; the mass-action popup's deactivate then applies to
        // everyone except the owner.
        members.findViewById(R.id.chk_user).performClick();
        members.llMassAction.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.post_menu_deactivate));
        // Only cy's change is awaited; bob and the owner are checked right after, without waiting.
        assertTrue(waitUntil(() -> !backend.isActive(engines, cy), 5000));
        assertFalse(backend.isActive(engines, bob));
        assertTrue(backend.isActive(engines, ada));

        // Signed in as the deactivated member, a newly started menu screen finds no workspace and
        // says so in an alert.
        signedIn(backend, bob);
        Robolectric.buildActivity(WorkSpaceMenuScreenActivity.class).setup();
        assertEquals("You are not part of any workspace. Please contact the owner of the workspace.", alertMessage(5000));
    }

    /** The add-user dialog of an enterprise workspace's members screen, with that username typed and checked. */
    private Dialog addUserDialog(WorkspaceManageMembersActivity members, String username) throws InterruptedException {
        // Opens the add-user dialog and types a username, which the dialog then checks with the
        // server by itself.
        members.btnAddUser.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edt_user_name)).setText(username);
        // The call count is sampled before waiting, so the wait ends only on a new
        // validate_username call and not on one from earlier in the test. The fixed 200 ms pause
        // afterwards gives the answer time to reach the dialog.
        int checks = backend.callCount("validate_username");
        assertTrue(waitUntil(() -> backend.callCount("validate_username") > checks, 5000));
        waitUntil(() -> false, 200);
        return add;
    }

    /**
     * Fills the remaining fields with a fixed password and the spinner's entry at position 1, then
     * presses add; the adding test later asserts the new account's role as member.
     */
    private static void fill(Dialog add, String email, String fullName) {
        ((EditText) add.findViewById(R.id.edt_email_address)).setText(email);
        ((EditText) add.findViewById(R.id.edt_full_name)).setText(fullName);
        ((EditText) add.findViewById(R.id.edt_password)).setText("Secret#123");
        ((Spinner) add.findViewById(R.id.sp_account_type)).setSelection(1);
        add.findViewById(R.id.btn_add_user).performClick();
    }

    @Test
    public void addingAUserRefusesATakenUsernameAndAMembersEmailThenAddsANewUser() throws Exception {
        // The workspace and Pref get the same enterprise id, under which the add-user button is
        // asserted visible.
        backend.setEnterpriseId(engines, "ent-1");
        Pref.setValue(context(), "enterprise_id", "ent-1");
        WorkspaceManageMembersActivity members = openMembers(openMenu(backend, ada, engines), 2);
        assertEquals(View.VISIBLE, members.btnAddUser.getVisibility());

        Dialog add = addUserDialog(members, "bob");
        EditText username = add.findViewById(R.id.edt_user_name);
        // A taken username shows the profile username error, and the following fill is refused
        // before any email check reaches the server.
        assertEquals(context().getString(R.string.edit_profile_username_error), username.getError().toString());
        fill(add, "dora@example.com", "Dora Dee");
        assertEquals(0, backend.callCount("validate_email"));

        // A new dialog with a free username; an email that already belongs to the workspace is
        // refused with an alert.
        add = addUserDialog(members, "dora");
        fill(add, "bob@example.com", "Dora Dee");
        assertEquals("The user is already exists in this workspace.", alertMessage(5000));

        // In the same dialog, a new email succeeds: the account is created with the typed
        // username, the password and the member role, and the list grows to 3.
        fill(add, "dora@example.com", "Dora Dee");
        assertTrue(tapOk("dora@example.com has been added to Engines."));
        assertTrue(waitUntil(() -> members.getMembersList().size() == 3, 5000));
        Account dora = backend.accountByEmail("dora@example.com");
        assertEquals("dora", dora.getUsername());
        assertEquals("Secret#123", dora.getPassword());
        assertEquals("member", backend.role(engines, dora));
    }

    @Test
    public void someoneFromTheEnterpriseIsAddedOnceConfirmedThenEdited() throws Exception {
        backend.setEnterpriseId(engines, "ent-1");
        // Both workspaces share one enterprise id, so cy, owner of the second, belongs to the
        // enterprise but is not a member of engines.
        backend.setEnterpriseId(backend.addWorkspace(cy, "Looms"), "ent-1");
        Pref.setValue(context(), "enterprise_id", "ent-1");
        WorkspaceManageMembersActivity members = openMembers(openMenu(backend, ada, engines), 2);
        fill(addUserDialog(members, "cy2"), "cy@example.com", "Cy Clark");
        // For an email already in the enterprise, a confirm dialog holding btnOk appears instead
        // of a refusal; confirming adds cy.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null, 5000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("The user is already exist in this enterprise.", ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        confirm.findViewById(R.id.btnOk).performClick();
        assertTrue(tapOk("cy@example.com has been added to Engines."));
        assertTrue(waitUntil(() -> members.getMembersList().size() == 3, 5000));
        assertTrue(backend.isMember(engines, cy));

        // Editing row 1 opens the same dialog used for adding, prefilled from that member; the
        // wait uses the username as the sign that the prefill has arrived.
        choose(members, 1, R.id.menu_edit);
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_user) != null
                && "bob".equals(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_user_name)).getText().toString()), 5000));
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("bob@example.com", ((EditText) edit.findViewById(R.id.edt_email_address)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_full_name)).setText("Robert Babbage");
        edit.findViewById(R.id.btn_add_user).performClick();
        // Saving a new full name updates both the list model and the backend account.
        assertTrue(waitUntil(() -> "Robert Babbage".equals(members.getMembersList().get(1).getFull_name()), 5000));
        assertEquals("Robert Babbage", bob.getFullName());
    }

    @Test
    public void invitingFromTheMembersScreenInvitesToTheWorkspaceAndItsCommunity() throws Exception {
        WorkspaceManageMembersActivity members = openMembers(openMenu(backend, ada, engines), 2);
        // The invite dialog names the current workspace.
        members.btnInvite.performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("Engines", ((TextView) invite.findViewById(R.id.textView5)).getText().toString());
        ((EditText) invite.findViewById(R.id.edt_email_address)).setText("dora@example.com");
        invite.findViewById(R.id.btn_send).performClick();
        // One sent email yields two invitations, one to the workspace and one carrying a
        // community, and the first mail goes to that address.
        assertTrue(waitUntil(() -> backend.invitations().size() == 2, 5000));
        Invitation toWorkspace = backend.invitations().get(0);
        assertEquals("dora@example.com", toWorkspace.getEmail());
        assertNotNull(backend.invitations().get(1).getCommunity());
        assertEquals("dora@example.com", backend.mails().get(0).getTo());
    }

    @Test
    public void aRowsOwnActionUnderSelectAllChangesThatMemberOnly() throws Exception {
        backend.addMember(engines, cy);
        WorkspaceManageMembersActivity members = openMembers(openMenu(backend, ada, engines), 3);
        // With select-all ticked, a row's own menu action still changes only that row, so bob and
        // cy end with different active states.
        members.findViewById(R.id.chk_user).performClick();
        choose(members, 1, R.id.menu_activate);
        assertTrue(waitUntil(() -> "user_inactive".equals(members.getMembersList().get(1).getStatus()), 5000));
        assertNotEquals(backend.isActive(engines, bob), backend.isActive(engines, cy));
    }
}
