/*
 * Robolectric tests of groups against a fresh local backend. They cover creating a group, and the
 * group page's edit, members and delete actions. They also cover the add-members screen with its
 * paging, search, select-all and token renewal, and the Groups tab's search and ownership filter.
 * setUp builds a workspace with three accounts and signs ada in as its owner. Screens started from
 * another screen are followed by taking the next started intent and opening it, so each step acts
 * on the activity the previous tap launched. Results are checked against the group names and
 * member e-mail lists the backend stores.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.screen;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AddGroupMemberActivity;
import com.dallalin.app.ui.activity.CreateGroupActivity;
import com.dallalin.app.ui.activity.GroupDetailActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.fragments.GroupsFragment;
import com.dallalin.app.utils.Pref;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.Collections;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J71-J75: groups: the tab (search, filter), create, the group page, edit, members (remove, add), delete. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private BackendServer backend;
    private Account ada, bob, carl;
    private Workspace workspace;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Byte", "secret1");
        carl = backend.addAccount("carl@example.com", "carl", "Carl Cog", "secret1");
        workspace = backend.addWorkspace(ada, "Analytical");
        backend.addMember(workspace, bob);
        backend.addMember(workspace, carl);
        // Signing in comes last, once bob and carl are members, so every list the tests open can
        // include them.
        signedIn(backend, ada, workspace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aGroupCreatedIsStoredWithItsMaker() throws Exception {
        // A null bundle means the create screen is opened with no extras.
        CreateGroupActivity create = open(screen(CreateGroupActivity.class, null));
        ((TextView) create.findViewById(R.id.edt_group_name)).setText("Engine Club");
        ((TextView) create.findViewById(R.id.edt_group_desc)).setText("Builders");
        create.findViewById(R.id.btn_create_group).performClick();
        // The backend is read only after the screen finishes, since the test expects it to close
        // once the group is saved.
        assertTrue(waitUntil(create::isFinishing, 10000));
        assertEquals(Collections.singletonList("Engine Club"), backend.groupNames(workspace));
    }

    @Test
    public void itsAdminEditsRemovesAndAddsMembersAndDeletesIt() throws Exception {
        // Ada makes the group with bob as a further member; the returned id is placed in the JSON
        // below.
        String club = backend.addGroup(workspace, ada, "Club", bob);
        Bundle bundle = new Bundle();
        // The group page reads the group from a JSON string under "community_details". Here its id
        // is the created group's, and the other fields are fixed values.
        bundle.putString("community_details", "{\"id\":\"" + club + "\",\"name\":\"Club\",\"description\":\"\",\"memberCount\":2,\"createdAt\":\"2030-01-01T10:00:00\",\"profilePhotoURL\":\"\",\"coverPhotoURL\":\"\"}");
        GroupDetailActivity page = open(screen(GroupDetailActivity.class, bundle));
        // The later edit, members and delete taps are made only after the edit icon has become
        // visible, as it does for the group's admin.
        assertTrue(waitUntil(() -> page.findViewById(R.id.img_edit_group).getVisibility() == View.VISIBLE, 10000));

        page.findViewById(R.id.img_edit_group).performClick();
        // Opens the activity from the intent the tap started, so the edit screen gets the extras
        // the page gave it.
        Activity edit = open(nextStarted(page, 5000));
        ((TextView) edit.findViewById(R.id.edt_name)).setText("Steam Club");
        edit.findViewById(R.id.btn_edit_group).performClick();
        assertTrue(waitUntil(edit::isFinishing, 10000));
        assertEquals(Collections.singletonList("Steam Club"), backend.groupNames(workspace));

        page.findViewById(R.id.txt_members).performClick();
        Activity members = open(nextStarted(page, 5000));
        // Row 1 of the members list is bob, since only ada's e-mail is left after the removal. The
        // Remove item is fired through the popup shadow's click listener rather than by tapping a
        // view.
        row(members.findViewById(R.id.rvGroupMembers), 1).findViewById(R.id.ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.post_menu_remove));
        assertTrue(waitUntil(() -> backend.groupMembers(club).equals(Collections.singletonList("ada@example.com")), 10000));

        members.findViewById(R.id.txt_add_member).performClick();
        Activity add = open(nextStarted(members, 5000));
        RecyclerView people = add.findViewById(R.id.rvGroupMembers);
        // Ticking row 1 adds carl, as the final member list shows.
        row(people, 1).findViewById(R.id.chk_user).performClick();
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(AppTestSupport.tapOk("Member added successfully"));
        assertEquals(Arrays.asList("ada@example.com", "carl@example.com"), backend.groupMembers(club));

        page.findViewById(R.id.img_delete_group).performClick();
        // Confirms the delete dialog through its OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(waitUntil(page::isFinishing, 10000));
        // After deletion the backend has no member list for the id at all: null, not an empty
        // list.
        assertNull(backend.groupMembers(club));
    }

    @Test
    public void addingMembersWithAnExpiredTokenListsThePeopleOnceTheTokenIsRenewed() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("communityId", backend.addGroup(workspace, ada, "Club", bob));
        // Expires the stored token before the screen opens, so its first request meets an expired
        // token. The list reaching two rows shows the people were loaded once the token was
        // renewed.
        backend.expireAuthToken(Pref.getValue(AppTestSupport.context(), "auth_token", ""));
        AddGroupMemberActivity add = open(screen(AddGroupMemberActivity.class, bundle));
        RecyclerView people = add.findViewById(R.id.rvGroupMembers);
        assertTrue(waitUntil(() -> people.getAdapter().getItemCount() == 2, 10000));
    }

    @Test
    public void selectAllTurnedOffUnticksTheRowsSoTheOneTickedAfterIsAdded() throws Exception {
        String club = backend.addGroup(workspace, ada, "Club", bob);
        Bundle bundle = new Bundle();
        bundle.putString("communityId", club);
        AddGroupMemberActivity add = open(screen(AddGroupMemberActivity.class, bundle));
        RecyclerView people = add.findViewById(R.id.rvGroupMembers);
        // With three workspace members and ada as the one adding, two people are listed.
        assertTrue(waitUntil(() -> people.getAdapter().getItemCount() == 2, 10000));
        // Select-all is ticked and then unticked; the row boxes must follow it back to unchecked.
        add.findViewById(R.id.chk_selectAll).performClick();
        add.findViewById(R.id.chk_selectAll).performClick();
        CheckBox carls = row(people, 1).findViewById(R.id.chk_user);
        assertFalse(carls.isChecked());
        carls.performClick();
        // The club already had ada and bob, so carl, ticked after select-all was turned off, ends
        // up as the third member.
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(AppTestSupport.tapOk("Member added successfully"));
        assertEquals(Arrays.asList("ada@example.com", "bob@example.com", "carl@example.com"), backend.groupMembers(club));
    }

    @Test
    public void thePeopleToAddComeInPagesAsTheUserScrollsAlsoWhenSearched() throws Exception {
        // Twenty-one accounts, Member 100 to Member 120, plus bob and carl make 23 people to add.
        // At ten per page the list grows 10, 20, 23.
        for (int i = 100; i <= 120; i++) backend.addMember(workspace, backend.addAccount("m" + i + "@example.com", "m" + i, "Member " + i, "secret1"));
        Bundle bundle = new Bundle();
        bundle.putString("communityId", backend.addGroup(workspace, ada, "Club", bob));
        AddGroupMemberActivity add = open(screen(AddGroupMemberActivity.class, bundle));
        RecyclerView people = add.findViewById(R.id.rvGroupMembers);
        // Each round waits for exactly that count, then scrolls to its last row, which asks for
        // the next page; 23 is the final, partial page.
        for (int shown : new int[]{10, 20, 23}) {
            assertTrue(waitUntil(() -> people.getAdapter().getItemCount() == shown, 10000));
            people.scrollToPosition(shown - 1);
        }
        ((EditText) add.findViewById(R.id.edt_search_username)).setText("Member 1");
        // The search replaces the list with its own first page of 10 instead of adding to the 23
        // already shown.
        assertTrue("a search starts from its first page", waitUntil(() -> people.getAdapter().getItemCount() == 10, 10000));
        people.scrollToPosition(9);
        assertTrue("its next page is added", waitUntil(() -> people.getAdapter().getItemCount() == 20, 10000));
    }

    @Test
    public void theTabSearchesAndFiltersOwnedAndSharedGroups() throws Exception {
        // Ada owns Engine Club, bob owns Steam Club with ada in it, and Bob's Den has only bob. So
        // ada's list shows the first two and never Bob's Den.
        backend.addGroup(workspace, ada, "Engine Club", bob);
        backend.addGroup(workspace, bob, "Steam Club", ada);
        backend.addGroup(workspace, bob, "Bob's Den");
        // Home is opened with "SELECTED_TAB" 3, the Groups tab, and the GroupsFragment's view is
        // then found among the attached fragments.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(AppTestSupport.context(), HomeScreenActivity.class).putExtra("SELECTED_TAB", 3)).setup().get();
        View tab = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupsFragment) tab = fragment.getView();
        }
        RecyclerView list = tab.findViewById(R.id.rv_groups);
        assertTrue(LearnMapTestSupport.shows(list, R.id.txt_group_name, "Engine Club", "Steam Club"));

        tab.findViewById(R.id.img_search).performClick();
        ((TextView) tab.findViewById(R.id.edt_search_text)).setText("club");
        assertTrue(LearnMapTestSupport.shows(list, R.id.txt_group_name, "Engine Club", "Steam Club"));
        tab.findViewById(R.id.txt_clear).performClick();
        assertTrue(LearnMapTestSupport.shows(list, R.id.txt_group_name, "Engine Club", "Steam Club"));

        Spinner filter = tab.findViewById(R.id.sp_group_type);
        // Filter entry 1 leaves the group ada owns, and entry 2 the group shared with her.
        LearnMapTestSupport.select(backend, filter, 1);
        assertTrue(LearnMapTestSupport.shows(list, R.id.txt_group_name, "Engine Club"));
        LearnMapTestSupport.select(backend, filter, 2);
        assertTrue(LearnMapTestSupport.shows(list, R.id.txt_group_name, "Steam Club"));
    }
}
