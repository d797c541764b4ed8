package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static com.dallalin.app.ui.LearnMapTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AssignCourseActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.DallaLinDetailActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.fragments.DallalinFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J51: the learning-map library: its four lists, search, favourites, and opening, running or assigning a map. */
@RunWith(RobolectricTestRunner.class)
public class LearnMapLibraryTest {

    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace workspace;
    private HomeScreenActivity home;
    private View library;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Byte", "secret1");
        workspace = backend.addWorkspace(ada, "Analytical");
        backend.addMember(workspace, bob);
        signedIn(backend, ada, workspace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the library tab as deleting or archiving a map does; its list. */
    private RecyclerView library() {
        home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(context(), HomeScreenActivity.class).putExtra("SELECTED_TAB", 2)).setup().get();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DallalinFragment) library = fragment.getView();
        }
        return library.findViewById(R.id.rc_dallalin);
    }

    private void showTab(int position) {
        ((Spinner) library.findViewById(R.id.sp_dallalin_type)).setSelection(position);
    }

    private void search(String text) {
        ((EditText) library.findViewById(R.id.edt_explore_frag_search_text)).setText(text);
    }

    @Test
    public void theListsShowWhatTheUserMayOpenAndAFavouriteIsKept() throws Exception {
        String safety = backend.addLearnMap(workspace, bob, "Safety basics", "course", true);
        backend.addStep(safety, "Welcome", "editor");
        backend.addLearnMap(workspace, bob, "Bob's draft", "blueprint", false);
        backend.addLearnMap(workspace, ada, "Ada's draft", "blueprint", false);

        RecyclerView list = library();
        assertEquals(Collections.singletonList("Safety basics"), texts(list, R.id.txt_row_dallalin_title, 1));
        assertEquals("Bob Byte", ((android.widget.TextView) row(list, 0).findViewById(R.id.txt_row_feed_time_of_feed)).getText().toString());
        assertEquals("1 item(s)", ((android.widget.TextView) row(list, 0).findViewById(R.id.txt_row_feed_no_of_feed_viewers)).getText().toString());

        row(list, 0).findViewById(R.id.iv_favorite).performClick();
        assertTrue(waitUntil(() -> backend.learnMap(safety, ada).isIsFavorite(), 10000));
        assertFalse(backend.learnMap(safety, bob).isIsFavorite());

        showTab(1);
        assertEquals(Collections.singletonList("Safety basics"), texts(list, R.id.txt_row_dallalin_title, 1));
        showTab(3);
        assertEquals(Collections.singletonList("Ada's draft"), texts(list, R.id.txt_row_dallalin_title, 1));
    }

    @Test
    public void searchRunsOnTheSelectedTab() throws Exception {
        String drill = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", true);
        backend.addLearnMap(workspace, ada, "First aid", "course", true);
        RecyclerView list = library();
        assertEquals(Arrays.asList("First aid", "Fire drill"), texts(list, R.id.txt_row_dallalin_title, 2));

        library.findViewById(R.id.img_home_frag_search_button).performClick();
        search("drill");
        assertEquals(Collections.singletonList("Fire drill"), texts(list, R.id.txt_row_dallalin_title, 1));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_favorite).performClick();
        waitUntil(() -> backend.learnMap(drill, ada).isIsFavorite(), 10000);
        showTab(1);
        search("aid");
        assertTrue(waitUntil(() -> backend.callCount("get_favorite_list") == 2, 10000));
        assertEquals(0, texts(list, R.id.txt_row_dallalin_title, 0).size());
        assertEquals(View.VISIBLE, library.findViewById(R.id.txt_todo_no_data).getVisibility());

    }

    @Test
    public void aRowOpensTheMapAndRunsAChecklistOrAssignsACourse() throws Exception {
        String drill = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", true);
        String aid = backend.addLearnMap(workspace, ada, "First aid", "course", true);
        RecyclerView list = library();
        texts(list, R.id.txt_row_dallalin_title, 2);

        row(list, 0).performClick();
        Intent open = nextStarted(home, 5000);
        assertEquals(DallaLinChecklistActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(aid, open.getBundleExtra("bundle_data").getString("collectionId"));

        row(list, 0).findViewById(R.id.txt_dallalin_assign).performClick();
        assertEquals(AssignCourseActivity.class.getName(), nextStarted(home, 5000).getComponent().getClassName());

        row(list, 1).findViewById(R.id.txt_dallalin_run).performClick();
        Intent run = nextStarted(home, 5000);
        assertEquals(DallaLinDetailActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(drill, run.getBundleExtra("bundle_data").getString("collectionId"));
    }
}
