/*
 * Robolectric tests of the workspace permissions screen, opened from the menu, against a backend
 * that holds only Ada as the owner of Engines. One test saves new choices, checks them in the
 * backend's workspace and then checks them again on a freshly opened screen. Another checks that a
 * malformed domain is refused on the screen itself. A third has a plain member try to invite
 * before and after the workspace lets everyone invite. openPermissions must finish before any
 * field is touched, because the screen fills its radio groups from a server reply.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.WorkspaceMenuTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.NewWorkSpaceInviteScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.ui.activity.WorkspacePermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J19: the workspace's permissions: who may invite, the domain that may join, learning maps publicly editable. */
@RunWith(RobolectricTestRunner.class)
public class WorkspacePermissionsTest {

    private BackendServer backend;
    private Account ada;
    private Workspace engines;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        engines = backend.addWorkspace(ada, "Engines");
        backend.addMandatoryCommunity(engines);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The permissions screen as the menu opens it, once the learning-map setting has loaded. */
    private static WorkspacePermissionsActivity openPermissions(WorkSpaceMenuScreenActivity menu) throws InterruptedException {
        menu.findViewById(R.id.ll_work_space_menu_permissions).performClick();
        Intent intent = nextStarted(menu, 1000);
        WorkspacePermissionsActivity permissions = Robolectric.buildActivity(WorkspacePermissionsActivity.class, intent).setup().get();
        // No radio button is checked until the learning-map setting arrives, so a checked id other
        // than -1 signals that the load has finished.
        assertTrue(waitUntil(() -> checked(permissions, R.id.rg_lm_settings) != -1, 5000));
        return permissions;
    }

    /**
     * RadioGroup gives -1 when none of its buttons is checked.
     */
    private static int checked(Activity activity, int group) {
        return ((RadioGroup) activity.findViewById(group)).getCheckedRadioButtonId();
    }

    @Test
    public void theOwnerLetsEveryoneInviteADomainJoinAndLearningMapsBeEdited() throws Exception {
        WorkspacePermissionsActivity permissions = openPermissions(openMenu(backend, ada, engines));
        // A new workspace starts with owner-and-admins-only invitations and restricted learning
        // maps.
        assertEquals(R.id.rbAdmin_Owner, checked(permissions, R.id.rgPermissions));
        assertEquals(R.id.rb_restricted, checked(permissions, R.id.rg_lm_settings));

        // Clicking a radio button checks it and unchecks the others in its group, just as a user's
        // tap would.
        permissions.findViewById(R.id.rbAnyone).performClick();
        permissions.etDomainName.setText("example.org");
        permissions.findViewById(R.id.rb_editable).performClick();
        permissions.btnSave.performClick();
        assertTrue(tapOk("The permissions of Engines have been saved."));
        assertTrue(waitUntil(() -> backend.callCount("edit_community") == 1, 5000));
        // The backend stores the "anyone" choice as "everyone", and the domain as the workspace's
        // whoCanJoin.
        assertEquals("everyone", engines.getCanInvite());
        assertEquals("example.org", engines.getWhoCanJoin());

        // A newly built screen can only show these values if they came back from the server, not
        // from the old screen's state.
        permissions = openPermissions(openMenu(backend, ada, engines));
        assertEquals(R.id.rbAnyone, checked(permissions, R.id.rgPermissions));
        assertEquals("example.org", permissions.etDomainName.getText().toString());
        assertEquals(R.id.rb_editable, checked(permissions, R.id.rg_lm_settings));
    }

    @Test
    public void anInvalidDomainIsRefusedBeforeAnyRequest() throws Exception {
        WorkspacePermissionsActivity permissions = openPermissions(openMenu(backend, ada, engines));
        // The spaces make this an invalid domain, so the screen shows its own field error.
        permissions.etDomainName.setText("not a domain");
        permissions.btnSave.performClick();
        // The refusal appears as an error on the field, not as an alert.
        assertEquals(context().getString(R.string.err_msg_valid_domain), permissions.etDomainName.getError().toString());
        assertEquals(0, backend.callCount("set_workspace_permissions"));
    }

    @Test
    public void aMemberMayInviteOnlyWhenEveryoneMay() throws Exception {
        // Bob is a plain member added only for this test, so the default permissions do not let
        // him invite.
        Account bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        backend.addMember(engines, bob);
        WorkSpaceMenuScreenActivity menu = openMenu(backend, bob, engines);
        menu.findViewById(R.id.ll_work_space_menu_invite_people).performClick();
        NewWorkSpaceInviteScreenActivity invite = Robolectric.buildActivity(NewWorkSpaceInviteScreenActivity.class, nextStarted(menu, 1000)).setup().get();
        ((EditText) invite.findViewById(R.id.edt_new_work_space_invite_email_address)).setText("cy@example.com");
        invite.findViewById(R.id.txt_new_work_space_invite_invite_email_button).performClick();
        // The refusal comes from the server, since Bob's screen shows it only after the request
        // returns.
        assertEquals("Only those the permissions of Engines allow may invite people.", alertMessage(5000));
        assertTrue(backend.invitations().isEmpty());

        // The setting is changed in the backend directly, with no screen reloaded. The second tap,
        // with the same address still in the field, succeeds only because the server checks on
        // every request.
        backend.setCanInvite(engines, "everyone");
        invite.findViewById(R.id.txt_new_work_space_invite_invite_email_button).performClick();
        // The invitation is stored when the reply comes back, so the test waits for it rather than
        // checking straight away.
        assertTrue(waitUntil(() -> !backend.invitations().isEmpty(), 5000));
        assertEquals("cy@example.com", backend.invitations().get(0).getEmail());
    }
}
