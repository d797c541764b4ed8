package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.fragments.ToDoFragment;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J66: the To-Do tab: questions waiting for an answer, the user's courses, checklists and steps, search, learners. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ToDoTest {

    private BackendServer backend;
    private Account ada;
    private Workspace workspace;
    /**
     * Replaced on every page call; nextStarted reads the screen last opened here.
     */
    private HomeScreenActivity home;
    /**
     * The To-Do fragment's root view, set by page; search and the learner test read their views
     * from it.
     */
    private View todo;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        Account bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret2");
        workspace = backend.addWorkspace(bob, "Analytical");
        backend.addMember(workspace, ada);
        signedIn(backend, ada, workspace);
        String course = backend.addLearnMap(workspace, bob, "Safety course", "course", true);
        backend.addStep(course, "Welcome", "editor");
        String drill = backend.addLearnMap(workspace, bob, "Fire drill", "blueprint", true);
        backend.addStep(drill, "Exits", "editor");
        backend.startRun(course, ada, "Safety course");
        backend.startRun(drill, ada, "Monday drill");
        // A run that belongs to bob, so ada's checklist page must not list it.
        backend.startRun(drill, bob, "Bob's drill");
        backend.questions().addQuestion(workspace.getId(), bob, "Where is the key?");
        // This question gets an answer at once, so only the other question counts as waiting for
        // one.
        backend.questions().addAnswer(backend.questions().addQuestion(workspace.getId(), bob, "Who has lunch?"), bob, "Me");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The To-Do tab on its page n, once that page's list is filled. */
    private RecyclerView page(int tab, int n) throws InterruptedException {
        // SELECTED_TAB picks which tab the home screen opens on; 1 is the tab the member tests
        // use, 0 the learner's.
        home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(context(), HomeScreenActivity.class).putExtra("SELECTED_TAB", tab)).setup().get();
        ToDoFragment todo = (ToDoFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_home_screen_holder);
        this.todo = todo.getView();
        ((ViewPager) this.todo.findViewById(R.id.cvp_todo_pager_container)).setCurrentItem(n);
        // A one-element array because the lambda below can only capture an effectively final
        // local, yet it has to hand the list out.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(waitUntil(() -> {
            for (Fragment child : todo.getChildFragmentManager().getFragments()) {
                // Only the resumed child is the page on screen. Page 0 of tab 1 holds
                // rc_todo_list; every other page, such as page(1, 2) or page(0, 0), holds
                // rc_todo_checklist.
                if (child.isResumed()) list[0] = child.getView().findViewById(n == 0 && tab == 1 ? R.id.rc_todo_list : R.id.rc_todo_checklist);
            }
            // The wait needs at least one row, so page cannot be used to look at an empty list.
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        }, 10000));
        return list[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void questionsWaitingForAnAnswer() throws Exception {
        RecyclerView list = page(1, 0);
        // One row, not two: the answered question is left out.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Where is the key?", text(row, R.id.txt_todo_question_of_feed));
        assertEquals("Unanswered", text(row, R.id.txt_todo_status));
        row.findViewById(R.id.txt_todo_answer_it).performClick();
        assertEquals(AnswerAQuestionScreenActivity.class.getName(), nextStarted(home, 5000).getComponent().getClassName());
    }

    @Test
    public void checklistsByProgressAndStepsOpenTheirRun() throws Exception {
        // Page 2 of tab 1 lists ada's blueprint run by its run name, not bob's run of the same
        // map.
        RecyclerView checklists = page(1, 2);
        assertEquals(1, checklists.getAdapter().getItemCount());
        View row = row(checklists, 0);
        assertEquals("Monday drill", text(row, R.id.txt_todo_checklist_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_todo_start).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txt_todo_view).getVisibility());
        row.findViewById(R.id.txt_todo_start).performClick();
        // Tapping start opens the run's checklist; up to 10000 ms are allowed.
        assertEquals(DallaLinChecklistActivity.class.getName(), nextStarted(home, 10000).getComponent().getClassName());

        RecyclerView steps = page(1, 3);
        // The steps page holds the step of each map ada runs, here one each, with Exits listed
        // before Welcome.
        assertEquals(2, steps.getAdapter().getItemCount());
        assertEquals("Exits", text(row(steps, 0), R.id.txt_todo_checklist_name));
        assertEquals("Welcome", text(row(steps, 1), R.id.txt_todo_checklist_name));
    }

    @Test
    public void learnerGetsCoursesOnlyAndSearchesThem() throws Exception {
        // The role is set on the backend and in Pref, since the screen reads account_type locally.
        backend.setRole(workspace, ada, "learner");
        Pref.setValue(context(), "account_type", "learner");
        RecyclerView courses = page(0, 0);
        // A learner's pager holds only one page.
        assertEquals(1, ((ViewPager) todo.findViewById(R.id.cvp_todo_pager_container)).getAdapter().getCount());
        assertEquals("Safety course", text(row(courses, 0), R.id.txt_todo_checklist_name));
        todo.findViewById(R.id.img_home_frag_search_button).performClick();
        search("drill");
        // The blueprint's name does not match any course, and the learner's page lists courses
        // only, so the list empties.
        assertTrue(waitUntil(() -> courses.getAdapter().getItemCount() == 0, 5000));
        search("safety");
        // isShown also requires the list and its parents to be visible again after the empty
        // result.
        assertTrue(waitUntil(() -> courses.getAdapter().getItemCount() == 1 && courses.isShown(), 5000));
    }

    /** Once the tab's loads (on view and on resume) are answered, types the search as a user does and lets the search's pause (1.5 s) pass. */
    private void search(String text) throws InterruptedException {
        // Waits until no call is in flight and the load has run at least twice, on view and on
        // resume, so the search's result is read only after those loads are done.
        waitUntil(() -> backend.inFlight() == 0 && backend.callCount("get_todo_checklist") >= 2, 5000);
        ((EditText) todo.findViewById(R.id.edt_explore_frag_search_text)).setText(text);
        // Moves the main looper 1600 ms ahead, 100 ms past the search's 1.5 s pause, so the search
        // fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }
}
