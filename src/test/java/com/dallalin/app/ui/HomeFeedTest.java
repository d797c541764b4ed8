/*
 * Robolectric tests of Home and its feed against a fresh local backend. They cover the feed's
 * upvote, favourite and comment actions, the bottom tabs and Back, the tabs each role gets, the
 * learn-map and group question feeds, and deleting answers and questions. setUp makes a two-member
 * workspace, signs ada in, and resets HomeFragment's static comment-box flag, which would
 * otherwise carry over between tests. home() waits until the feed's loads are served and the
 * backend has settled before any tap. Tests then check both the row's shown counts and what the
 * question store recorded.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.DallaLinHomeActivity;
import com.dallalin.app.ui.activity.GroupDetailActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.ui.fragments.ExploreFragment;
import com.dallalin.app.ui.fragments.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;

/** J25-J29: the home shell and feed, the learn-map and group feeds, notifications and pushes. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace workspace;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        backend.addMember(workspace, bob);
        signedIn(backend, ada, workspace);
        HomeFragment.isCommentBoxOpen = false; // a static a comment sheet of an earlier test's Home leaves set
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private View feedRow(HomeScreenActivity home, int n) throws InterruptedException {
        // The feed list exists only once Home's page is attached, so the lookup first waits up to
        // 5 seconds for it.
        waitUntil(() -> home.findViewById(R.id.rc_home_frag_home_feed) != null, 5000);
        return row(home.findViewById(R.id.rc_home_frag_home_feed), n);
    }

    /**
     * Home once both loads of its feed are served (the post-type spinner loads it again), so no
     * late reply puts back what a tap changed.
     */
    private HomeScreenActivity home() throws Exception {
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        // The wait needs exactly two feed loads and a settled backend. The second reply has then
        // been handled, not just requested, before a test taps anything.
        assertTrue(waitUntil(() -> backend.callCount("workspace_questions") == 2 && AppTestSupport.settled(backend), 10000));
        return home;
    }

    private static String count(HomeScreenActivity home, int id) {
        // Reads a text view from the feed's row 0 by adapter position. It gives "" while that row
        // has no view holder, so waits comparing against "1" or "0" keep polling.
        RecyclerView.ViewHolder row = ((RecyclerView) home.findViewById(R.id.rc_home_frag_home_feed)).findViewHolderForAdapterPosition(0);
        return row == null ? "" : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedShowsTheWorkspacesQuestionsWithUpvotesFavouritesAndComments() throws Exception {
        QuestionStore.Question question = backend.questions().addQuestion(workspace.getId(), ada, "How do gears mesh?");
        QuestionStore.Answer answer = backend.questions().addAnswer(question, bob, "Tooth by tooth.");
        HomeScreenActivity home = home();
        assertTrue(waitUntil(() -> shows(home, "How do gears mesh?") && shows(home, "Tooth by tooth."), 10000));

        feedRow(home, 0).findViewById(R.id.img_row_feed_upvotes_of_feed).performClick();
        // One tap shows 1 upvote and records ada among the answer's upvoters, so this icon votes
        // on the answer.
        assertTrue(waitUntil(() -> "1".equals(count(home, R.id.txt_feed_no_of_upvotes_reviewers)), 10000));
        assertTrue(answer.getUpvoters().contains(ada));
        feedRow(home, 0).findViewById(R.id.img_row_feed_upvotes_of_feed).performClick();
        assertTrue("a second tap takes the upvote back", waitUntil(() -> "0".equals(count(home, R.id.txt_feed_no_of_upvotes_reviewers)), 10000));
        assertTrue(answer.getUpvoters().isEmpty());

        // The rates icon favours the question, not the answer, as the store check below shows.
        feedRow(home, 0).findViewById(R.id.img_row_feed_rates_of_feed).performClick();
        assertTrue(waitUntil(() -> "1".equals(count(home, R.id.txt_feed_no_of_feed_reviewers)), 10000));
        assertTrue(question.getFavouredBy().contains(ada));

        feedRow(home, 0).findViewById(R.id.img_row_feed_comments).performClick();
        // The comment sheet's views are looked up on the activity itself, since the sheet opens
        // over Home.
        TextView comment = home.findViewById(R.id.edt_btm_sheet_comments_comment);
        comment.setText("Lovely answer");
        home.findViewById(R.id.btn_btm_sheet_submit_comment).performClick();
        RecyclerView comments = home.findViewById(R.id.rv_btm_sheet_comments_list);
        assertTrue(waitUntil(() -> comments.getAdapter().getItemCount() == 1 && shows(home, "Lovely answer"), 10000));
        assertEquals("Lovely answer", answer.getComments().get(0).getText());
        // Ada's comment on bob's answer leaves bob a notification in this workspace, addressed to
        // him.
        assertEquals("Bob is told", bob, backend.notifications().of(bob, workspace.getId()).get(0).getRecipient());
    }

    private static String tabs(HomeScreenActivity home) {
        // Builds the text of every visible bottom tab followed by a comma; ada sees all five.
        // Hidden tabs add nothing, so the string shows exactly which tabs a role gets.
        TabLayout tabs = home.findViewById(R.id.btm_nvg_home_screen_bottom_menu);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).view.getVisibility() == View.VISIBLE ? tabs.getTabAt(i).getText() + "," : "");
        }
        return titles.toString();
    }

    @Test
    public void theTabsSwitchAndBackReturnsHomeThenLeaves() throws Exception {
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        assertEquals("Home,To-Do,Learning Maps,Groups,Explore,", tabs(home));
        ((TabLayout) home.findViewById(R.id.btm_nvg_home_screen_bottom_menu)).getTabAt(4).view.performClick();
        assertTrue(waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_home_screen_holder) instanceof ExploreFragment, 5000));
        // The first Back returns to the Home page and selects tab 0 without finishing; only the
        // second Back finishes the activity.
        home.onBackPressed();
        assertTrue(waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_home_screen_holder) instanceof HomeFragment, 5000));
        assertEquals(0, ((TabLayout) home.findViewById(R.id.btm_nvg_home_screen_bottom_menu)).getSelectedTabPosition());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLearnerGetsOnlyToDoAndAWorkspaceManagerOnlyLearningMaps() throws Exception {
        // Each role is set before bob signs in: a learner sees only To-Do, and a workspace_manager
        // sees only Learning Maps.
        backend.setRole(workspace, bob, "learner");
        assertEquals("To-Do,", tabs(homeOf("bob@example.com")));
        backend.setRole(workspace, bob, "workspace_manager");
        assertEquals("Learning Maps,", tabs(homeOf("bob@example.com")));
    }

    /** Home as signing in and choosing the workspace opens it. */
    private static HomeScreenActivity homeOf(String email) throws Exception {
        // Opens the workspace picker with the sign-in's result and chooses row 0, bob's only
        // workspace. Next then starts Home with whatever that flow passes.
        SelectWorkSpaceScreenActivity select = open(SelectWorkSpaceScreenActivity.class, AppTestSupport.signIn(email, "secret1"));
        row(select.findViewById(R.id.rc_select_work_space_list_work_spaces), 0).findViewById(R.id.const_work_space_selection_row).performClick();
        select.findViewById(R.id.txt_select_work_space_btn_next).performClick();
        return open(HomeScreenActivity.class, nextStarted(select, 10000));
    }

    @Test
    public void aLearnMapsAskShowsItsQuestionsAndAGroupPageItsOwn() throws Exception {
        String map = backend.addLearnMap(workspace, ada, "Gear Basics", "course", true);
        String club = backend.addGroup(workspace, ada, "Club", bob);
        // askedFrom ties a question to a learn map or to a group, with "" for the other, so each
        // source has one question of its own.
        backend.questions().askedFrom(backend.questions().addQuestion(workspace.getId(), bob, "Which gear turns first?"), map, "");
        backend.questions().askedFrom(backend.questions().addQuestion(workspace.getId(), bob, "Who brings cake?"), "", club);
        Bundle bundle = new Bundle();
        bundle.putString("collectionId", map);
        // The learn map's page reads "collectionId" from "bundle_data".
        DallaLinChecklistActivity page = open(DallaLinChecklistActivity.class, new Intent().putExtra("bundle_data", bundle));
        assertTrue(waitUntil(() -> shows(page, "Gear Basics"), 10000));
        page.findViewById(R.id.btn_lm_ask).performClick();
        // The Ask button starts DallaLinHomeActivity. Its feed shows only the map's question and
        // names the map on the row.
        DallaLinHomeActivity feed = open(DallaLinHomeActivity.class, nextStarted(page, 5000));
        assertTrue(waitUntil(() -> shows(feed, "Which gear turns first?"), 10000));
        assertTrue("the row names its learn map", ((TextView) row(feed.findViewById(R.id.rc_home_frag_home_feed), 0).findViewById(R.id.tvDallalinQueName)).getText().toString().contains("Gear Basics"));
        assertFalse(shows(feed, "Who brings cake?"));

        // The same bundle gains "community_details" beside "collectionId"; the group page still
        // shows only the group's question.
        bundle.putString("community_details", "{\"id\":\"" + club + "\",\"name\":\"Club\",\"description\":\"\",\"profilePhotoURL\":\"\",\"coverPhotoURL\":\"\"}");
        GroupDetailActivity group = open(GroupDetailActivity.class, new Intent().putExtra("bundle_data", bundle));
        assertTrue(waitUntil(() -> shows(group, "Who brings cake?"), 10000));
        assertFalse(shows(group, "Which gear turns first?"));
    }

    private static void delete(View menu) {
        // Opens the given row menu, fires its Delete item through the popup shadow's listener,
        // then confirms the alert's positive button.
        menu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.post_menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingTheLastAnswerKeepsTheQuestionAndDeletingTheQuestionEmptiesTheFeed() throws Exception {
        QuestionStore.Question question = backend.questions().addQuestion(workspace.getId(), ada, "How do gears mesh?");
        backend.questions().addAnswer(question, bob, "Tooth by tooth.");
        HomeScreenActivity home = home();
        assertTrue(waitUntil(() -> shows(home, "Tooth by tooth."), 10000));
        // The answer's menu is used here; the question's menu, used below, has a different id.
        delete(feedRow(home, 0).findViewById(R.id.img_row_feed_menu));
        assertTrue(tapOk("Answer deleted successfully"));
        assertTrue(waitUntil(() -> shows(home, "How do gears mesh?") && !shows(home, "Tooth by tooth."), 10000));
        assertTrue(question.getAnswers().isEmpty());
        // The question is still stored under its id after its last answer is deleted.
        assertEquals(question, backend.questions().question(question.getId()));

        delete(feedRow(home, 0).findViewById(R.id.img_row_feed_menu_que));
        assertTrue(tapOk("Question deleted successfully"));
        assertTrue(waitUntil(() -> !shows(home, "How do gears mesh?"), 10000));
        // Deleting the question leaves the workspace with no questions.
        assertTrue(backend.questions().questions(workspace.getId()).isEmpty());
    }
}
