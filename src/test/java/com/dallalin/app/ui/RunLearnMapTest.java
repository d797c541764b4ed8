/*
 * Robolectric UI tests run a learn map from its overview through to completion against an
 * in-process backend. setUp seeds a map with two steps: a video step whose file is uploaded
 * through update_step, and a quiz step with two questions and a 75 percent pass mark. overview()
 * opens the map's overview by its collectionId, and run() goes on through the detail screen to
 * start a run and returns the run view. answer() picks options on the quiz player. The tests then
 * compare screens, dialogs, mails and the backend's run records, which read as a run name followed
 * by done/total progress.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.ok;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.screen;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.DallaLinActivities;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.DallaLinDetailActivity;
import com.dallalin.app.ui.activity.DallalinCompletedActivity;
import com.dallalin.app.ui.activity.DallalinCourseChecklistActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.Mail;
import backend.Workspace;

/** J61-J65: a map's overview and menu, running it, its steps and quiz, finishing and reactivating, its activity log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunLearnMapTest {

    /**
     * In-process server for each test, stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * Id of the seeded map, used both to open its screens and to read its runs from the backend.
     */
    private String mapId;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        Account ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        Workspace workspace = backend.addWorkspace(ada, "Analytical");
        signedIn(backend, ada, workspace);
        mapId = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", true);
        String exits = backend.addStep(mapId, "Exits", "video");
        // The upload must answer HTTP 200; the completion test streams this file from the video
        // step.
        assertEquals(200, AppTestSupport.upload(backend, ada.getId(), "update_step", "object", AppTestSupport.mp4(3),
                "step_id", exits, "dallalin_id", mapId, "step_type", "video"));
        backend.addStep(mapId, "Check", "quiz");
        // Index 1 is the quiz step because it was added second; its content is the quiz id.
        String quizId = backend.learnMap(mapId, ada).getItems().get(1).getContent();
        backend.addQuestion(quizId, "Stairs or lift?", "Stairs", "Lift", "Stairs");
        backend.addQuestion(quizId, "Meet where?", "Car park", "Car park", "Office");
        // At 75% with two questions, one right answer (50%) fails and two right answers (100%)
        // pass.
        backend.setPassPercentage(quizId, 75);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The map's overview, as the list opens it. */
    private DallaLinChecklistActivity overview() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("collectionId", mapId);
        DallaLinChecklistActivity page = open(screen(DallaLinChecklistActivity.class, bundle));
        // "2 item(s)" shows only once both steps are loaded, so callers always get a filled page.
        assertTrue(waitUntil(() -> shows(page, "2 item(s)"), 10000));
        return page;
    }

    /** Runs the map from its overview's menu under the offered name: the run view. */
    private DallaLinChecklistActivity run() throws Exception {
        DallaLinChecklistActivity page = overview();
        page.findViewById(R.id.tv_run_checklist).performClick();
        DallaLinDetailActivity detail = open(nextStarted(page, 5000));
        // The offered run name ends in "_Fire drill"; waiting for it makes sure the map has loaded
        // before Run is pressed.
        assertTrue(waitUntil(() -> ((TextView) detail.findViewById(R.id.edt_checklist_name)).getText().toString().endsWith("_Fire drill"), 10000));
        detail.findViewById(R.id.btn_lm_run_button).performClick();
        // The run button starts another DallaLinChecklistActivity, which is the run view returned
        // here.
        return open(nextStarted(detail, 10000));
    }

    @Test
    public void overviewMenuArchivesTheMap() throws Exception {
        // Archiving through the menu's confirm dialog hides Run and flags the map deleted, while
        // the activity log still opens.
        DallaLinChecklistActivity page = overview();
        assertTrue(shows(page, "Fire drill"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_run_checklist).getVisibility());
        page.findViewById(R.id.tv_archive).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(waitUntil(() -> page.findViewById(R.id.tv_run_checklist).getVisibility() == View.GONE, 10000));
        assertTrue(backend.learnMap(mapId, backend.accountByEmail("ada@example.com")).isIsDeleted());
        page.findViewById(R.id.tv_activities).performClick();
        assertEquals(DallaLinActivities.class.getName(), nextStarted(page, 5000).getComponent().getClassName());
    }

    @Test
    public void runningTheMapMakesAChecklistOfItsSteps() throws Exception {
        // Starting a run yields exactly one backend run record, named with the suffix and showing
        // 0 of 2 steps done.
        DallaLinChecklistActivity runView = run();
        RecyclerView list = runView.findViewById(R.id.rv_lm_checklist);
        assertEquals("Check", ((TextView) row(list, 1).findViewById(R.id.tvItem)).getText().toString());
        List<String> runs = backend.runs(mapId);
        assertEquals(1, runs.size());
        assertTrue(runs.get(0), runs.get(0).endsWith("_Fire drill 0/2"));
    }

    @Test
    public void aMapOpenedToRunWithAnExpiredTokenIsLoadedOnceTheTokenIsRenewed() throws Exception {
        // The token is expired before the detail screen loads, yet its name still appears; no run
        // exists because Run is never pressed.
        DallaLinChecklistActivity page = overview();
        backend.expireAuthToken(Pref.getValue(context(), "auth_token", ""));
        page.findViewById(R.id.tv_run_checklist).performClick();
        DallaLinDetailActivity detail = open(nextStarted(page, 5000));
        assertTrue(waitUntil(() -> ((TextView) detail.findViewById(R.id.edt_checklist_name)).getText().toString().endsWith("_Fire drill"), 10000));
        assertTrue(backend.runs(mapId).isEmpty());
    }

    /** Chooses option n of each question on the quiz step showing, and submits. */
    private static void answer(Activity player, int... options) throws InterruptedException {
        LinearLayout questions = player.findViewById(R.id.ll_quiz_questions);
        // Two questions give four children, each question a view followed by its RadioGroup, so
        // question i's group sits at 2*i+1 (children 1 and 3).
        assertTrue(waitUntil(() -> questions.getChildCount() == 4, 10000));
        for (int i = 0; i < options.length; i++) {
            ((RadioGroup) questions.getChildAt(2 * i + 1)).getChildAt(options[i]).performClick();
        }
        // Submitting grades the answers against the pass mark set in setUp.
        player.findViewById(R.id.btn_submit_quiz).performClick();
    }

    @Test
    public void stepsAndQuizCompleteTheChecklist() throws Exception {
        // Completes the video step, fails then passes the quiz, and reactivates the finished run.
        DallaLinChecklistActivity runView = run();
        row(runView.findViewById(R.id.rv_lm_checklist), 0).findViewById(R.id.img_next).performClick();
        DallalinCourseChecklistActivity player = open(nextStarted(runView, 5000));
        assertTrue(shows(player, "Step 1 of 2"));
        player.findViewById(R.id.txt_play_video).performClick();
        assertTrue("the uploaded video streams", AppTestSupport.plays(open(nextStarted(player, 5000))));
        player.findViewById(R.id.btn_complete).performClick();
        assertTrue(waitUntil(() -> shows(player, "Step 2 of 2"), 10000));
        // On the quiz step the complete button is hidden, so only a passing submit can finish the
        // step.
        assertEquals(View.GONE, player.findViewById(R.id.btn_complete).getVisibility());
        // Choices 1,1 pick the right option for question 1 but the wrong one for question 2: 1 of
        // 2 is 50%, below 75%, and only the video step counts, giving 1/2.
        answer(player, 1, 1);
        assertEquals("You scored 50%. You need 75% to pass. Please try again.", ok());
        assertTrue(backend.runs(mapId).get(0).endsWith(" 1/2"));
        // Choices 1,0 are both right (100%), so the run becomes 2/2 completed and the completed
        // screen opens.
        answer(player, 1, 0);
        DallalinCompletedActivity completed = open(nextStarted(player, 10000));
        assertTrue(backend.runs(mapId).get(0).endsWith(" 2/2 completed"));

        // Reactivating drops the completed mark but keeps 2/2 and reopens the player; pressing
        // again is refused because the run is no longer completed.
        completed.findViewById(R.id.btn_reactivate).performClick();
        assertTrue(ok().endsWith("_Fire drill is active again."));
        assertTrue(backend.runs(mapId).get(0).endsWith(" 2/2"));
        assertEquals(DallalinCourseChecklistActivity.class.getName(), nextStarted(completed, 5000).getComponent().getClassName());
        completed.findViewById(R.id.btn_reactivate).performClick();
        assertTrue(tapOk("This checklist is not completed yet."));
    }

    @Test
    public void activityLogIsMailed() throws Exception {
        // A run named "Morning drill" started directly on the backend gives the log its only row.
        backend.startRun(mapId, backend.accountByEmail("ada@example.com"), "Morning drill");
        DallaLinChecklistActivity page = overview();
        page.findViewById(R.id.tv_activities).performClick();
        DallaLinActivities log = open(nextStarted(page, 5000));
        assertTrue(waitUntil(() -> shows(log, "Morning drill"), 10000));
        row(log.findViewById(R.id.rvAssignUser), 0).findViewById(R.id.ivExpand).performClick();
        // Expanding the row shows its progress, 0 of the map's 2 steps.
        assertTrue(shows(log, "0/2"));
        log.findViewById(R.id.txt_export).performClick();
        assertEquals("The activity of Fire drill has been sent to ada@example.com.", ok());
        Mail mail = backend.mails().get(backend.mails().size() - 1);
        assertEquals("ada@example.com", mail.getTo());
        // The mailed export ends with one comma-separated line per run: name, user, progress,
        // percent and status.
        assertTrue(mail.getCode(), mail.getCode().endsWith("\nMorning drill,ada,0/2,0%,Not Started"));
    }
}
