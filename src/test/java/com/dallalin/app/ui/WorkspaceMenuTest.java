/*
 * Opens the workspace menu for a signed-in account and checks what it shows and where its taps
 * lead. The backend has ada owning Engines, which has a mandatory community, and ada as a plain
 * member of bob's Looms, which has none. openMenu signs in, writes the current workspace id to
 * Pref and waits until the menu shows that workspace's name. entries packs the four admin entries'
 * visibility into one string, so each role case is one assert. Switching from a list row starts
 * HomeScreenActivity and writes workSpaceId, community_id and account_type to Pref.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.signedIn;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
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

/** J16: the workspace menu: switching workspace, its links, and the admin entries by role and can_invite. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceMenuTest {

    /**
     * The order fixes the meaning of each letter in the string entries builds: manage workspace,
     * members, permissions, invitation.
     */
    private static final int[] ADMIN_ENTRIES = {R.id.ll_work_space_menu_manage_work_space, R.id.ll_work_space_menu_manage_members,
            R.id.ll_work_space_menu_permissions, R.id.ll_work_space_menu_invitation};

    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace engines;
    private Workspace looms;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        engines = backend.addWorkspace(ada, "Engines");
        // Only Engines has its mandatory community at first; Looms gets one later, from a test or
        // from a switch by an admin.
        backend.addMandatoryCommunity(engines);
        looms = backend.addWorkspace(bob, "Looms");
        backend.addMember(looms, ada);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The menu of the account signed in with current as its workspace, once its list has come. */
    static WorkSpaceMenuScreenActivity openMenu(BackendServer backend, Account account, Workspace current) throws InterruptedException {
        signedIn(backend, account);
        // Written before the menu is built, so the menu reads it as the current workspace.
        Pref.setValue(context(), "workSpaceId", current.getId());
        WorkSpaceMenuScreenActivity menu = Robolectric.buildActivity(WorkSpaceMenuScreenActivity.class).setup().get();
        // The shown name matching the current workspace is the sign that the menu's data has come;
        // the wait allows up to 10000 ms.
        assertTrue(waitUntil(() -> current.getName().equals(menu.tvWorkSpaceName.getText().toString()), 10000));
        return menu;
    }

    /** The visibility of each of the menu's admin entries: manage workspace, members, permissions, invitations. */
    private static String entries(Activity menu) {
        StringBuilder shown = new StringBuilder();
        // V for visible and a dash otherwise; for example "V--V" means manage workspace and
        // invitation show.
        for (int id : ADMIN_ENTRIES) shown.append(menu.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
        return shown.toString();
    }

    @Test
    public void theOwnerSeesEveryEntryOpensTheLinksAndSwitchesWorkspace() throws Exception {
        WorkSpaceMenuScreenActivity menu = openMenu(backend, ada, engines);
        assertEquals("Created by:\nada@example.com", menu.tvWorkSpaceCreator.getText().toString());
        // The owner sees all four admin entries.
        assertEquals("VVVV", entries(menu));
        menu.findViewById(R.id.ll_work_space_menu_help).performClick();
        Intent help = nextStarted(menu, 1000);
        // The help entry opens a view intent for a web page rather than an app screen.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://app.example/support-help/", help.getDataString());
        menu.findViewById(R.id.txt_work_space_menu_policies).performClick();
        assertEquals("https://app.example/privacy-policy/", nextStarted(menu, 1000).getDataString());

        // Looms needs its mandatory community before a member may switch to it, so it is added
        // before the tap.
        backend.addMandatoryCommunity(looms);
        RecyclerView list = menu.findViewById(R.id.rc_work_space_menu_work_space_list);
        // Two rows, Engines and Looms; row 1 is Looms.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(menu, 5000).getComponent().getClassName());
        assertEquals(looms.getId(), Pref.getValue(context(), "workSpaceId", ""));
        assertEquals(looms.getCommunityId(), Pref.getValue(context(), "community_id", ""));
        // The stored account_type follows ada's role in Looms, not her owner role in Engines.
        assertEquals("member", Pref.getValue(context(), "account_type", ""));
        // The menu's own title also changes to the workspace switched to.
        assertEquals("Looms", menu.tvWorkSpaceName.getText().toString());
    }

    @Test
    public void entriesFollowTheRoleAndWhoMayInvite() throws Exception {
        // Each openMenu builds a new menu that reads the backend as it is now. A plain member sees
        // only the first entry; can_invite "everyone" adds invitation; the admin role adds
        // members; can_invite "owners" takes invitation away again.
        assertEquals("V---", entries(openMenu(backend, ada, looms)));
        backend.setCanInvite(looms, "everyone");
        assertEquals("V--V", entries(openMenu(backend, ada, looms)));
        backend.setRole(looms, ada, "admin");
        assertEquals("VV-V", entries(openMenu(backend, ada, looms)));
        backend.setCanInvite(looms, "owners");
        assertEquals("VV--", entries(openMenu(backend, ada, looms)));
    }

    @Test
    public void switchingToAWorkspaceWithoutItsCommunityMakesItForAnAdminOnly() throws Exception {
        WorkSpaceMenuScreenActivity menu = openMenu(backend, ada, engines);
        RecyclerView list = menu.findViewById(R.id.rc_work_space_menu_work_space_list);
        row(list, 1).performClick();
        // A plain member cannot switch to a workspace without its community, and no community is
        // made for it.
        assertEquals("This workspace has no mandatory group yet. Ask its admin to open it.", alertMessage(5000));
        assertNull(looms.getCommunityId());

        backend.setRole(looms, ada, "admin");
        // The menu is built again so it sees the new admin role.
        menu = openMenu(backend, ada, engines);
        row(menu.findViewById(R.id.rc_work_space_menu_work_space_list), 1).performClick();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(menu, 5000).getComponent().getClassName());
        // The admin's switch created the community, stored its id, and put the owner bob in it.
        assertNotNull(looms.getCommunityId());
        assertEquals(looms.getCommunityId(), Pref.getValue(context(), "community_id", ""));
        assertTrue(backend.communityMembers(looms).contains(bob));
    }

    @Test
    public void aPlainMemberOfAnEnterprisesWorkspaceSeesItWithHisOthersAndSwitchesToIt() throws Exception {
        backend.addAccount("carol@example.com", "carol", "Carol Shaw", "secret1");
        backend.addEnterprise("Acme", "carol@example.com", "");
        // addEnterprise makes a workspace with no returned handle; it is the third one on the
        // backend, at index 2 after Engines and Looms.
        Workspace acme = backend.workspaces().get(2);
        backend.addMember(acme, bob);
        WorkSpaceMenuScreenActivity menu = openMenu(backend, bob, looms);
        RecyclerView list = menu.findViewById(R.id.rc_work_space_menu_work_space_list);
        // Bob sees Looms and the enterprise's workspace, but not Engines, where he is no member.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(menu, 5000).getComponent().getClassName());
        assertEquals(acme.getId(), Pref.getValue(context(), "workSpaceId", ""));
    }
}
