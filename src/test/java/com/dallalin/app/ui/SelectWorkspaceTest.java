/*
 * Robolectric tests of the workspace picker, reached either through sign-in or by opening it
 * directly. Each test seeds accounts and workspaces in a fresh backend, and open() builds the
 * picker from the intent the app produced, first checking that the intent targets the picker. The
 * tests then check one of two outcomes after Next. Either the home screen starts with the chosen
 * workspace and its community saved in preferences, or an alert appears and nothing else starts.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.signIn;
import static com.dallalin.app.AppTestSupport.signedIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J10: choosing and launching joined workspaces, with the workspace's mandatory community. */
@RunWith(RobolectricTestRunner.class)
public class SelectWorkspaceTest {

    /**
     * Started per test in setUp and stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * Owner account added in every setUp; tests add workspaces and other members around it.
     */
    private Account ada;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private SelectWorkSpaceScreenActivity open(Intent intent) {
        // Checking the target first makes a wrong route fail with the class name instead of
        // building a picker from an intent meant for another screen.
        assertEquals(SelectWorkSpaceScreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectWorkSpaceScreenActivity.class, intent).setup().get();
    }

    @Test
    public void signInListsTheJoinedWorkspacesAndLaunchesTheChosenOneCreatingItsMissingCommunity() throws Exception {
        backend.addWorkspace(ada, "Analytical");
        Workspace engines = backend.addWorkspace(ada, "Engines");
        SelectWorkSpaceScreenActivity select = open(signIn("ada@example.com", "secret1"));
        // When reached from sign-in, the picker hides its back arrow.
        assertEquals(View.GONE, select.findViewById(R.id.img_select_work_space_back).getVisibility());

        RecyclerView list = select.findViewById(R.id.rc_select_work_space_list_work_spaces);
        // Row 1 is the second workspace added, so the list keeps creation order.
        View second = row(list, 1);
        assertEquals("Engines", ((TextView) second.findViewById(R.id.txt_work_space_selection_work_space_name)).getText().toString());
        // Tapping the row selects it, and Next then launches the selection.
        second.findViewById(R.id.const_work_space_selection_row).performClick();
        select.findViewById(R.id.txt_select_work_space_btn_next).performClick();

        Intent home = nextStarted(select, 10000);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // The "" default makes a missing preference fail the comparison rather than pass by
        // accident.
        assertEquals(engines.getId(), Pref.getValue(context(), "workSpaceId", ""));
        // The workspace had no community, and because its owner launched it, one was created; the
        // saved community id must be the workspace's new one.
        assertEquals("the admin created the missing mandatory community", engines.getCommunityId(),
                Pref.getValue(context(), "community_id", ""));
        // The created community has exactly one member, the owner.
        assertEquals(Collections.singletonList(ada), backend.communityMembers(engines));
    }

    @Test
    public void aMemberWhoseWorkspaceHasNoCommunityIsToldSoAndStays() throws Exception {
        Account bob = backend.addAccount("bob@example.com", "bob", "Bob", "secret2");
        Workspace engines = backend.addWorkspace(ada, "Engines");
        // This account only joins the workspace, which also has no community.
        backend.addMember(engines, bob);
        SelectWorkSpaceScreenActivity select = open(signIn("bob@example.com", "secret2"));
        row(select.findViewById(R.id.rc_select_work_space_list_work_spaces), 0)
                .findViewById(R.id.const_work_space_selection_row).performClick();
        select.findViewById(R.id.txt_select_work_space_btn_next).performClick();

        // A member cannot fix the missing community, so an alert mentioning "no mandatory group"
        // is shown.
        assertTrue(waitUntil(() -> alertMessage() != null && alertMessage().contains("no mandatory group"), 10000));
        // No screen starts within 300 ms, and the backend never received a create_community call.
        assertNull(nextStarted(select, 300));
        assertEquals(0, backend.callCount("create_community"));
    }

    @Test
    public void withNoJoinedWorkspaceTheScreenSaysSoAndCloses() throws Exception {
        // Signed in but with no workspace at all, the directly opened picker reports the error.
        signedIn(backend, ada);
        Intent intent = new Intent(context(), SelectWorkSpaceScreenActivity.class);
        SelectWorkSpaceScreenActivity select = open(intent);
        // Tapping OK on that error finishes the picker.
        assertTrue(tapOk(context().getString(R.string.err_joined_ws)));
        assertTrue(select.isFinishing());
    }
}
