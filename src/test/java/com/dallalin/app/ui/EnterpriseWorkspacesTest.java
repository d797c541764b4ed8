/*
 * Runs the workspaces page of the enterprise tab, and provides static helpers that
 * EnterpriseMembersTest also uses to sign in, open a tab's page, find fragments and dialogs, and
 * read a row's name. Each test starts a fresh backend: Acme with Ada's address as owner, the
 * workspace that exists once Acme is added, and Grace as a member of it. Activities started from a
 * screen are only recorded by Robolectric. Tests therefore build each one from its recorded
 * intent, through nextStarted or the for-result record, and hand results back with receiveResult.
 * Checks cover both what the screens show and what the backend stores.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.signIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.enterprise.AddWorkspaceActivity;
import com.dallalin.app.ui.activity.enterprise.EnterpriseWSDetailActivity;
import com.dallalin.app.ui.activity.enterprise.SpinnerListActivity;
import com.dallalin.app.ui.fragments.EnterpriseFragment;
import com.dallalin.app.ui.fragments.HomeFragment;
import com.dallalin.app.ui.fragments.enterprise.EnterpriseWorkspacesFragment;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import backend.BackendServer;
import backend.Enterprise;
import backend.Workspace;

/** J22: the enterprise's workspaces on the enterprise tab: list, search, add with an owner, edit, details and members, launch. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseWorkspacesTest {

    private BackendServer backend;
    private Account ada;
    private Account grace;
    /**
     * The workspace that exists once the enterprise is added; read before any test adds another.
     */
    private Workspace first;
    /**
     * Kept so tests can add more workspaces to the same enterprise.
     */
    private Enterprise acme;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        grace = backend.addAccount("grace@example.com", "grace", "Grace Hopper", "secret2");
        acme = backend.addEnterprise("Acme", "ada@example.com", "");
        first = backend.workspaces().get(0);
        backend.addMember(first, grace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in as a user would; the home screen it opens. */
    static ActivityController<HomeScreenActivity> home(String email, String password) throws Exception {
        // Signs in as a user would, through the shared support code.
        Intent home = signIn(email, password);
        // Checking the started intent catches a failed sign-in here, before the home screen is
        // built from it.
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeScreenActivity.class, home).setup();
    }

    /** The enterprise tab's page shown by tab n (0 workspaces, 1 members, 2 about), once it is resumed. */
    static <T extends Fragment> T page(HomeScreenActivity home, int n, Class<T> type) throws Exception {
        // The enterprise tab's container is found in the activity's own fragment manager; its
        // pages live in its child manager.
        EnterpriseFragment enterprise = fragment(home.getSupportFragmentManager(), EnterpriseFragment.class);
        enterprise.tabEnterprise.getTabAt(n).select();
        // Selecting a tab creates its page asynchronously, so this waits up to 5000 ms until the
        // page exists and is resumed, which means its view is ready.
        assertTrue(waitUntil(() -> fragment(enterprise.getChildFragmentManager(), type) != null
                && fragment(enterprise.getChildFragmentManager(), type).isResumed(), 5000));
        return fragment(enterprise.getChildFragmentManager(), type);
    }

    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Returns the first fragment that is an instance of the type, subclasses included, or null
        // when none is attached; a null result lets tests prove a page is absent.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** The showing dialog that has the view, waiting for it. */
    static Dialog dialogWith(int id) throws Exception {
        // The latest dialog may be an older one, so the check also requires it to be showing and
        // to contain the wanted view.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 5000));
        return ShadowDialog.getLatestDialog();
    }

    static String name(View row) {
        // Reads txt_user_name, which rows use for a person's or a workspace's name.
        return ((TextView) row.findViewById(R.id.txt_user_name)).getText().toString();
    }

    @Test
    public void theOwnerSignsInToTheEnterpriseTabAndAddsAWorkspaceForTheOwnerPicked() throws Exception {
        // The controller is kept so the test can pause and resume the home screen later.
        ActivityController<HomeScreenActivity> controller = home("ada@example.com", "secret1");
        HomeScreenActivity home = controller.get();
        View page = page(home, 0, EnterpriseWorkspacesFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rvWorkspaces);
        // The first row reads Acme, the name the test expects for the workspace that came with the
        // enterprise.
        assertEquals("Acme", name(row(list, 0)));

        page.findViewById(R.id.btn_add_workspace).performClick();
        // nextStarted waits up to 5000 ms for the activity the home screen starts, and the add
        // screen is built from that intent.
        AddWorkspaceActivity add = Robolectric.buildActivity(AddWorkspaceActivity.class, nextStarted(home, 5000)).setup().get();
        add.findViewById(R.id.tv_account_type).performClick();
        // Tapping the owner field starts the picker for result with request code 209.
        ShadowActivity.IntentForResult picking = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(209, picking.requestCode);
        SpinnerListActivity picker = Robolectric.buildActivity(SpinnerListActivity.class, picking.intent).setup().get();
        // Row 1 of the picker is Grace.
        View graceRow = row(picker.findViewById(R.id.rvWorkspaces), 1);
        assertEquals("Grace Hopper", name(graceRow));
        // The row must be selected before Save, so that the picker's result carries the choice.
        graceRow.performClick();
        picker.findViewById(R.id.btnSave).performClick();
        // Passes the picker's result back to the add screen; the owner field then shows the chosen
        // name.
        shadowOf(add).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Grace Hopper", ((TextView) add.findViewById(R.id.tv_account_type)).getText().toString());

        ((EditText) add.findViewById(R.id.edt_workspace_name)).setText("Engines");
        add.findViewById(R.id.btn_save).performClick();
        // The confirmation alert must show, and the add screen finishes after OK.
        assertTrue(tapOk("Your workspace Engines has been created."));
        assertTrue(add.isFinishing());
        // Index 1 is the workspace just added, after first.
        Workspace engines = backend.workspaces().get(1);
        assertEquals("Engines", engines.getName());
        assertEquals(first.getEnterpriseId(), engines.getEnterpriseId());
        // Grace, picked as owner, holds the owner role in the new workspace.
        assertEquals("owner", backend.workspaceRole(engines, grace));

        // Pausing and resuming the home screen is what the test relies on to reload the list with
        // the new workspace.
        controller.pause().resume();
        // The page is looked up again after the resume rather than reusing the old list.
        RecyclerView reloaded = page(home, 0, EnterpriseWorkspacesFragment.class).getView().findViewById(R.id.rvWorkspaces);
        View row = row(reloaded, 1);
        assertEquals("Engines", name(row));
        // Each row also shows its owner's e-mail address.
        assertEquals("grace@example.com", ((TextView) row.findViewById(R.id.tvOwnerEmail)).getText().toString());
    }

    /** The workspaces page of the owner's enterprise tab, with a second workspace, Engines, owned by Grace. */
    private RecyclerView workspaces(HomeScreenActivity home) throws Exception {
        RecyclerView list = page(home, 0, EnterpriseWorkspacesFragment.class).getView().findViewById(R.id.rvWorkspaces);
        // Callers add Engines to the backend before signing in, so the loaded list has two rows.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
        return list;
    }

    @Test
    public void aSearchFindsAWorkspaceWhichTheEditScreenRenames() throws Exception {
        Workspace engines = backend.addWorkspace(acme, grace, "Engines");
        HomeScreenActivity home = home("ada@example.com", "secret1").get();
        RecyclerView list = workspaces(home);
        ((EditText) page(home, 0, EnterpriseWorkspacesFragment.class).getView().findViewById(R.id.edt_search_text)).setText("ENG");
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertEquals("Engines", name(row(list, 0)));

        row(list, 0).findViewById(R.id.ivEdit).performClick();
        // The same add screen opens in edit mode, filled with the workspace's name and owner.
        AddWorkspaceActivity edit = Robolectric.buildActivity(AddWorkspaceActivity.class, nextStarted(home, 5000)).setup().get();
        assertEquals("Edit Workspace", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Grace Hopper", ((TextView) edit.findViewById(R.id.tv_account_type)).getText().toString());
        EditText name = edit.findViewById(R.id.edt_workspace_name);
        assertEquals("Engines", name.getText().toString());
        name.setText("Analytical Engines");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(tapOk("Your workspace Analytical Engines has been saved."));
        assertEquals("Analytical Engines", engines.getName());
        // Renaming leaves Grace as owner.
        assertEquals("the owner stays", "owner", backend.workspaceRole(engines, grace));
    }

    @Test
    public void theDetailsListTheWorkspacesMembersAndAnEditOfOneIsStored() throws Exception {
        Workspace engines = backend.addWorkspace(acme, grace, "Engines");
        Account bob = backend.addAccount("bob@example.com", "bob", "Bob", "secret3");
        // Bob joins Engines only, so he appears in its details and not elsewhere.
        backend.addMember(engines, bob);
        HomeScreenActivity home = home("ada@example.com", "secret1").get();
        // Clicking a workspace's name opens its details rather than the edit screen.
        row(workspaces(home), 1).findViewById(R.id.txt_user_name).performClick();
        EnterpriseWSDetailActivity details = Robolectric.buildActivity(EnterpriseWSDetailActivity.class, nextStarted(home, 5000)).setup().get();
        RecyclerView members = details.findViewById(R.id.rvWorkspaceDetails);
        // The owner, Grace, is row 0; Bob follows.
        assertEquals("Workspace Owner", ((TextView) row(members, 0).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Bob", name(row(members, 1)));

        row(members, 1).findViewById(R.id.ivEdit).performClick();
        // Waits for the edit-member dialog, already filled with Bob's address.
        Dialog dialog = dialogWith(R.id.edt_email_address);
        assertEquals("bob@example.com", ((EditText) dialog.findViewById(R.id.edt_email_address)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_full_name)).setText("Robert");
        ((Spinner) dialog.findViewById(R.id.sp_account_type)).setSelection(3);
        // Marking him inactive is expected to clear his active state in the enterprise.
        dialog.findViewById(R.id.rbInactive).performClick();
        dialog.findViewById(R.id.btn_add_user).performClick();
        // The holder at position 1 is null until the list lays out again, so both conditions are
        // polled together.
        assertTrue(waitUntil(() -> members.findViewHolderForAdapterPosition(1) != null
                && "Robert".equals(name(members.findViewHolderForAdapterPosition(1).itemView)), 5000));
        assertEquals("Workspace Learner", ((TextView) row(members, 1).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("learner", backend.workspaceRole(engines, bob));
        // The inactive choice is stored in the backend, not just shown.
        assertFalse(backend.isActiveInEnterprise(engines, bob));
    }

    @Test
    public void launchingAWorkspaceOpensHomesWorkspaceTabAndTheOwnerJoinsItAsAdmin() throws Exception {
        Workspace engines = backend.addWorkspace(acme, grace, "Engines");
        HomeScreenActivity home = home("ada@example.com", "secret1").get();
        row(workspaces(home), 1).findViewById(R.id.ivLaunch).performClick();
        Intent launched = nextStarted(home, 5000);
        assertEquals(HomeScreenActivity.class.getName(), launched.getComponent().getClassName());
        // The extra defaults to 0, so the check fails when it is missing.
        assertEquals(1, launched.getIntExtra("SELECTED_TAB", 0));
        // Launching stores the workspace's id in preferences under workSpaceId.
        assertEquals(engines.getId(), Pref.getValue(context(), "workSpaceId", ""));
        // Launching adds the owner, Ada, to Engines as admin.
        assertEquals("admin", backend.workspaceRole(engines, ada));
        // The launched intent opens a home screen that shows HomeFragment.
        HomeScreenActivity workspaceHome = Robolectric.buildActivity(HomeScreenActivity.class, launched).setup().get();
        assertNotNull(fragment(workspaceHome.getSupportFragmentManager(), HomeFragment.class));
    }

    @Test
    public void aMemberOfTheEnterpriseHasNoEnterpriseTab() throws Exception {
        HomeScreenActivity home = home("grace@example.com", "secret2").get();
        // Signing in stores Grace's enterprise role in preferences.
        assertEquals("enterprise_member", Pref.getValue(context(), "enterprise_role", ""));
        // A member's bottom menu has five tabs.
        assertEquals(5, ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.btm_nvg_home_screen_bottom_menu)).getTabCount());
        assertNotNull(fragment(home.getSupportFragmentManager(), HomeFragment.class));
        // No enterprise tab page is attached for a member.
        assertEquals(null, fragment(home.getSupportFragmentManager(), EnterpriseFragment.class));
    }
}
