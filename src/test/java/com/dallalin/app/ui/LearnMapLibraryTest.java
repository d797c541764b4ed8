/*
 * Drives the learning-map library tab of the home screen under Robolectric against a local
 * backend. It checks which maps each list shows, favouriting, search, paging, and the screens that
 * a row starts. Each test seeds maps through the backend, then opens the tab with library(), which
 * sets the home and library fields that the other helpers read. Results are polled with waitUntil
 * because list loads and favourite requests finish asynchronously. setUp signs ada in to a
 * workspace where bob is also a member, so the lists can be checked against maps that another
 * member made.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.ok;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.screen;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static com.dallalin.app.ui.LearnMapTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AssignCourseActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.DallaLinDetailActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.fragments.DallalinFragment;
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

/** J51: the learning-map library: its four lists, search, favourites, and opening, running or assigning a map. */
@RunWith(RobolectricTestRunner.class)
public class LearnMapLibraryTest {

    /**
     * A new backend is started for each test and stopped in tearDown. Every seeded account and
     * map, and every call count the tests wait on, lives in it.
     */
    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace workspace;
    /**
     * home and library are set only by library(). showTab and search read library, so they throw a
     * NullPointerException if called before it.
     */
    private HomeScreenActivity home;
    private View library;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Byte", "secret1");
        workspace = backend.addWorkspace(ada, "Analytical");
        backend.addMember(workspace, bob);
        // signedIn writes the preferences the app reads when it starts, so it must come before any
        // activity is built.
        signedIn(backend, ada, workspace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the library tab as deleting or archiving a map does; its list. */
    private RecyclerView library() {
        // The extra value 2 opens the home screen on the library tab. setup() runs the activity
        // through resume, so the fragment views exist before the loop reads them.
        home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(context(), HomeScreenActivity.class).putExtra("SELECTED_TAB", 2)).setup().get();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // If several DallalinFragments exist, the last one found wins. If none exists, library
            // stays null and the next line throws.
            if (fragment instanceof DallalinFragment) library = fragment.getView();
        }
        return library.findViewById(R.id.rc_dallalin);
    }

    private void showTab(int position) throws InterruptedException {
        // select waits for at least two new backend calls plus a settled backend, because one
        // spinner change loads the list twice.
        LearnMapTestSupport.select(backend, library.findViewById(R.id.sp_dallalin_type), position);
    }

    /** Whether row n shows the filled favourite star. */
    private static boolean starred(RecyclerView list, int n) {
        // A null holder means the row is not laid out yet. The method then returns false, so a
        // waitUntil around it keeps polling instead of failing.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
        return holder != null && shadowOf(((ImageView) holder.itemView.findViewById(R.id.iv_favorite)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_rating_filled;
    }

    private void search(String text) {
        ((EditText) library.findViewById(R.id.edt_explore_frag_search_text)).setText(text);
    }

    @Test
    public void theListsShowWhatTheUserMayOpenAndAFavouriteIsKept() throws Exception {
        // The last argument marks the map as published. Only maps passed true show up in the first
        // list checked below.
        String safety = backend.addLearnMap(workspace, bob, "Safety basics", "course", true);
        backend.addStep(safety, "Welcome", "editor");
        backend.addLearnMap(workspace, bob, "Bob's draft", "blueprint", false);
        backend.addLearnMap(workspace, ada, "Ada's draft", "blueprint", false);
        backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", true);

        RecyclerView list = library();
        // Both drafts are missing from the first list, and the newest map comes first: Fire drill,
        // added last, sits at row 0.
        assertTrue(shows(list, R.id.txt_row_dallalin_title, "Fire drill", "Safety basics"));
        assertTrue(shows(list, R.id.txt_row_feed_time_of_feed, "Ada Lovelace", "Bob Byte"));
        // These are step counts in row order: Fire drill has no steps, and Safety basics has the
        // one step added above.
        assertTrue(shows(list, R.id.txt_row_feed_no_of_feed_viewers, "0 item(s)", "1 item(s)"));

        row(list, 1).findViewById(R.id.iv_favorite).performClick();
        assertTrue(waitUntil(() -> starred(list, 1), 10000));
        // A favourite is stored per account: setting it as ada leaves bob's view of the same map
        // unfavoured.
        assertTrue(backend.learnMap(safety, ada).isIsFavorite());
        assertFalse(backend.learnMap(safety, bob).isIsFavorite());

        // Tab 1 behaves as the favourites list. The search test shows it holds no unfavoured
        // course, since First aid does not appear there.
        showTab(1);
        assertTrue(shows(list, R.id.txt_row_dallalin_title, "Safety basics"));
        showTab(3);
        // Tab 3 holds only ada's unpublished map: bob's draft and her published Fire drill are
        // both left out.
        assertTrue(shows(list, R.id.txt_row_dallalin_title, "Ada's draft"));
    }

    @Test
    public void aFavouriteMadeWithAnExpiredTokenIsKeptOnceTheTokenIsRenewed() throws Exception {
        String drill = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", true);
        RecyclerView list = library();
        assertTrue(shows(list, R.id.txt_row_dallalin_title, "Fire drill"));
        // The home feed behind the tab, loaded twice, renews no token of its own after the expiry.
        assertTrue(waitUntil(() -> backend.callCount("workspace_questions") == 2 && AppTestSupport.settled(backend), 10000));
        // The token is read from the preferences under "auth_token" and expired only after the
        // feed has settled. This makes the favourite click the first request to meet the expired
        // token, so that click must renew the token and retry.
        backend.expireAuthToken(Pref.getValue(context(), "auth_token", ""));
        row(list, 0).findViewById(R.id.iv_favorite).performClick();
        assertTrue(waitUntil(() -> starred(list, 0), 10000));
        // Checking the backend shows the favourite was stored after renewal, not just drawn as a
        // star.
        assertTrue(backend.learnMap(drill, ada).isIsFavorite());
    }

    @Test
    public void searchRunsOnTheSelectedTab() throws Exception {
        String drill = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", true);
        backend.addLearnMap(workspace, ada, "First aid", "course", true);
        RecyclerView list = library();
        assertTrue(shows(list, R.id.txt_row_dallalin_title, "First aid", "Fire drill"));

        // The search button is tapped first so that the search field is open before text is typed.
        library.findViewById(R.id.img_home_frag_search_button).performClick();
        search("drill");
        assertTrue(shows(list, R.id.txt_row_dallalin_title, "Fire drill"));

        // While the filter is on, row 0 is Fire drill, the only match.
        row(list, 0).findViewById(R.id.iv_favorite).performClick();
        assertTrue(waitUntil(() -> starred(list, 0), 10000));
        assertTrue(backend.learnMap(drill, ada).isIsFavorite());
        showTab(1);
        // On the favourites tab only Fire drill is listed, so "aid" matches nothing and the empty
        // view appears. On the first tab, First aid would have matched.
        search("aid");
        assertTrue(waitUntil(() -> library.findViewById(R.id.txt_todo_no_data).getVisibility() == View.VISIBLE, 10000));
        // With no expected texts, shows passes only when the adapter holds zero rows.
        assertTrue(shows(list, R.id.txt_row_dallalin_title));

    }

    @Test
    public void aRowOpensTheMapAndRunsAChecklistOrAssignsACourse() throws Exception {
        String drill = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", true);
        String aid = backend.addLearnMap(workspace, ada, "First aid", "course", true);
        RecyclerView list = library();
        assertTrue(shows(list, R.id.txt_row_dallalin_title, "First aid", "Fire drill"));

        // Row 0 is First aid, the newer map. Tapping the row passes the map's id to the checklist
        // screen under "collectionId" inside "bundle_data".
        row(list, 0).performClick();
        Intent open = nextStarted(home, 5000);
        assertEquals(DallaLinChecklistActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(aid, open.getBundleExtra("bundle_data").getString("collectionId"));

        row(list, 0).findViewById(R.id.txt_dallalin_assign).performClick();
        assertEquals(AssignCourseActivity.class.getName(), nextStarted(home, 5000).getComponent().getClassName());

        // Row 1 is Fire drill. Its run button starts the detail screen with that map's id.
        row(list, 1).findViewById(R.id.txt_dallalin_run).performClick();
        Intent run = nextStarted(home, 5000);
        assertEquals(DallaLinDetailActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(drill, run.getBundleExtra("bundle_data").getString("collectionId"));
    }

    @Test
    public void aLongListComesInPagesAsTheUserScrolls() throws Exception {
        for (int i = 1; i <= 12; i++) backend.addLearnMap(workspace, bob, "Map " + i, "course", true);
        RecyclerView list = library();
        // The first page holds 10 of the 12 maps. Scrolling to row 9, the last row loaded, fetches
        // the remaining 2.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        list.scrollToPosition(9);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 12, 10000));
        // With newest first, Map 12 sits at row 0 and Map 1 at row 11.
        assertEquals("Map 1", ((TextView) row(list, 11).findViewById(R.id.txt_row_dallalin_title)).getText().toString());
    }

    @Test
    public void aMapDeletedMeanwhileIsSaidToBeGoneAndItsPageCloses() throws Exception {
        Bundle bundle = new Bundle();
        // No map with this id is seeded, so the page's request finds nothing.
        bundle.putString("collectionId", "lm404");
        DallaLinChecklistActivity page = open(screen(DallaLinChecklistActivity.class, bundle));
        // ok() waits for the alert, taps its positive button and returns the alert's message.
        // After that tap the page must be finishing.
        assertEquals("This learning map no longer exists.", ok());
        assertTrue(page.isFinishing());
    }
}
