/*
 * Robolectric tests that drive Home's Explore section against a local backend: its profiles,
 * topics and answers pages, their search box and their Favorites filter. Each test starts a fresh
 * backend with a two-member workspace, signs ada in, and seeds its own accounts, questions or
 * topics before opening Explore through explore(tab). Tests then wait on polled conditions rather
 * than fixed delays. They check what the lists show, what the backend recorded, and which screen
 * was started next. tearDown stops the backend after every test.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.row;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;

/** J42-J44: Explore's profiles, topics, and answers and questions. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace engines;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        engines = backend.addWorkspace(ada, "Engines");
        backend.addMember(engines, bob);
        // Signs ada in with engines as the current workspace, after bob has joined it; every
        // screen opened later in the test uses this session.
        signedIn(backend, ada, engines);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Home with its Explore tab tapped, on Explore's tab n. */
    private static HomeScreenActivity explore(int tab) {
        // Selects bottom tab 4, which is Explore in Home's tab order. Explore's own tab row is
        // looked up only after the wait shows it exists, because it appears once the Explore page
        // is attached.
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        home.bottomNavigationView.getTabAt(4).select();
        waitUntil(home, () -> home.findViewById(R.id.tab_explore_fragment_tabs) != null);
        ((TabLayout) home.findViewById(R.id.tab_explore_fragment_tabs)).getTabAt(tab).select();
        return home;
    }

    private static void waitUntil(HomeScreenActivity home, java.util.function.BooleanSupplier condition) {
        try {
            // Fails the test if the condition does not hold within 10 seconds, and turns an
            // interruption into an AssertionError so callers need no throws clause.
            assertTrue(AppTestSupport.waitUntil(condition, 10000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int count(HomeScreenActivity home, int listId) {
        RecyclerView list = home.findViewById(listId);
        // Returns -1 when the list is missing, has no adapter yet, or is not shown, for example
        // while another Explore tab is selected. A wait such as count(...) == 1 therefore cannot
        // pass on a hidden or unloaded list.
        return list == null || list.getAdapter() == null || !list.isShown() ? -1 : list.getAdapter().getItemCount();
    }

    /** Types into Explore's search box (Home, below it, has one too) and lets the typing pause pass. */
    private static void search(HomeScreenActivity home, String text) throws InterruptedException {
        // The search button and text box are looked up under the parent of Explore's tab row, so
        // Home's own search box cannot be found by mistake.
        View explore = (View) home.findViewById(R.id.tab_explore_fragment_tabs).getParent();
        explore.findViewById(R.id.img_explore_frag_search_button).performClick();
        ((EditText) explore.findViewById(R.id.edt_explore_frag_search_text)).setText(text);
        // A condition that never holds makes waitUntil simply sleep for 1600 ms; its false result
        // is ignored.
        AppTestSupport.waitUntil(() -> false, 1600);
    }

    /** Chooses Favorites (or All) in the filter of the Explore page showing that list. */
    private static void favourites(HomeScreenActivity home, int listId, boolean only) {
        ((Spinner) ((View) home.findViewById(listId).getParent()).findViewById(R.id.sp_explore_post_type)).setSelection(only ? 1 : 0);
    }

    @Test
    public void profilesSearchFavouriteAndOpen() throws Exception {
        // A third member gives the unfiltered list someone the search below must leave out.
        Account cy = backend.addAccount("cy@example.com", "cy", "Cy Clark", "secret1");
        backend.addMember(engines, cy);
        // Bob's answer gives a profile row the "1 Answer(s)" count that the first wait looks for.
        QuestionStore.Question question = backend.questions().addQuestion(engines.getId(), ada, "What drives the engine?");
        backend.questions().addAnswer(question, bob, "Steam.");
        HomeScreenActivity home = explore(0);
        waitUntil(home, () -> shows(home, "Cy Clark") && shows(home, "1 Answer(s)"));

        search(home, "bab");
        // The lower-case query "bab" must match bob's capitalised surname, so the search ignores
        // case. Only his row may remain, and the third member's row must be gone.
        waitUntil(home, () -> count(home, R.id.rc_explore_profiles_list) == 1 && !shows(home, "Cy Clark"));
        // Favours the single remaining row, bob's, then clears the search so that only the
        // Favorites filter narrows the list next.
        row(home, R.id.rc_explore_profiles_list, 0).findViewById(R.id.img_row_explore_profile_favorite).performClick();
        home.findViewById(R.id.txt_explore_frag_clear).performClick();
        favourites(home, R.id.rc_explore_profiles_list, true);
        waitUntil(home, () -> count(home, R.id.rc_explore_profiles_list) == 1 && shows(home, "Bob Babbage"));

        // Profiles, then Topics, then Profiles again: the list still shows.
        TabLayout tabs = home.findViewById(R.id.tab_explore_fragment_tabs);
        // Records the topic-load count before switching tabs. The wait after the switch then
        // proves the Topics tab really fetched before Profiles is selected again.
        int topicLoads = backend.callCount("workspace_topics");
        tabs.getTabAt(1).select();
        waitUntil(home, () -> backend.callCount("workspace_topics") > topicLoads);
        tabs.getTabAt(0).select();
        // Tapping row 0 after returning shows the filtered profiles list was kept: the started
        // screen gets bob's id in "bundle_data" under "user_id".
        row(home, R.id.rc_explore_profiles_list, 0).performClick();
        Intent profile = nextStarted(home, 1000);
        assertEquals(FavoritesDetailsScreenActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.getId(), profile.getBundleExtra("bundle_data").getString("user_id"));
    }

    @Test
    public void profilesComeTenAPageAsTheListScrolls() throws Exception {
        // Twenty extra members are added on top of the two from setUp. At ten per page, "Member
        // 19" can only appear once a third page has loaded.
        for (int i = 0; i < 20; i++) {
            backend.addMember(engines, backend.addAccount("m" + i + "@example.com", "m" + i, "Member " + i, "secret1"));
        }
        HomeScreenActivity home = explore(0);
        RecyclerView list = home.findViewById(R.id.rc_explore_profiles_list);
        // The first page must be in before scrolling. The check is >= 10 because a later page may
        // already have been appended.
        waitUntil(home, () -> count(home, R.id.rc_explore_profiles_list) >= 10);
        // The user keeps scrolling to the end: pages 2 and 3 follow (the last member is on page 3).
        waitUntil(home, () -> {
            // Each poll scrolls to the current last row, which asks for the next page. The wait
            // ends only when "Member 19" is drawn.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shows(home, "Member 19");
        });
    }

    @Test
    public void topicsOpenATopicsAnswersAndFavouriteIt() throws Exception {
        QuestionStore store = backend.questions();
        // Two topics give the list its count of 2; only steam is tagged on questions.
        QuestionStore.Topic steam = store.addTopic(engines.getId(), bob, "Steam");
        store.addTopic(engines.getId(), bob, "Gears");
        QuestionStore.Question question = store.addQuestion(engines.getId(), bob, "How hot is the boiler?");
        store.tag(question, steam);
        store.addAnswer(question, bob, "Very hot.");
        // An unanswered steam question is tagged too. The topic detail later lists one row, so it
        // shows the answered question only.
        store.tag(store.addQuestion(engines.getId(), bob, "Unanswered about steam?"), steam);
        HomeScreenActivity home = explore(1);
        waitUntil(home, () -> count(home, R.id.rc_explore_topics_list) == 2);
        // Row 1 opens the topic whose question and answer then show, so Steam is the second row in
        // the list's order.
        row(home, R.id.rc_explore_topics_list, 1).performClick();
        waitUntil(home, () -> count(home, R.id.rc_topics_detail_list) == 1 && shows(home, "How hot is the boiler?") && shows(home, "Very hot."));

        // The favourite button on the topic detail is checked both in the store, where ada is
        // among the topic's favourers, and on screen through the "Favorited" label.
        home.findViewById(R.id.ll_favorites).performClick();
        waitUntil(home, () -> steam.getFavouredBy().contains(ada) && shows(home, "Favorited"));
        // Records the topic-load count before going back, so the wait below can tell when the list
        // has been fetched again.
        int topicLoads = backend.callCount("workspace_topics");
        home.findViewById(R.id.img_topics_detail_back).performClick();
        // The list shown again reloads all topics; that reply is in before Favorites is chosen.
        waitUntil(home, () -> backend.callCount("workspace_topics") > topicLoads && AppTestSupport.settled(backend));
        // Choosing Favorites before the reload's reply lands would let the full list overwrite the
        // filtered one.
        favourites(home, R.id.rc_explore_topics_list, true);
        waitUntil(home, () -> count(home, R.id.rc_explore_topics_list) == 1 && shows(home, "Steam") && !shows(home, "Gears"));
    }

    @Test
    public void answersListSearchAndOpenADetail() throws Exception {
        QuestionStore store = backend.questions();
        // One answered and one unanswered question both appear, making a count of 2, so this page
        // lists questions with or without answers.
        store.addAnswer(store.addQuestion(engines.getId(), bob, "How hot is the boiler?"), bob, "Very hot.");
        store.addQuestion(engines.getId(), bob, "Who oils the gears?");
        HomeScreenActivity home = explore(2);
        waitUntil(home, () -> count(home, R.id.rc_explore_answers_list) == 2 && shows(home, "Very hot."));

        // The upper-case query still finds the lower-case title, leaving one row.
        search(home, "BOILER");
        waitUntil(home, () -> count(home, R.id.rc_explore_answers_list) == 1);
        row(home, R.id.rc_explore_answers_list, 0).performClick();
        Intent detail = nextStarted(home, 1000);
        assertEquals(FeedDetailScreenActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the answer as a string under "answer" in "bundle_data", and
        // that string contains the question's text.
        assertTrue(detail.getBundleExtra("bundle_data").getString("answer").contains("How hot is the boiler?"));
    }
}
