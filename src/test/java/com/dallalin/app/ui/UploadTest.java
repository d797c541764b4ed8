/*
 * Follows a question with a recorded video answer from the Ask screen, through the upload service,
 * to the home feed. setUp signs ada in and grants camera, audio and storage permissions so
 * recording can run, then opens home and waits for its progress view. post fills in the question
 * and posts it; runStartedService then runs the service that the post started. The local queue is
 * the Realm table of QuestionsEntity rows, counted by queued(), while stored() reads what the
 * backend kept. A failure is made by stopping the backend before posting, and a retry by starting
 * it again on the same port.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.AskSupport.ask;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.recordAnswer;
import static com.dallalin.app.ui.AskSupport.runStartedService;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.ui.activity.AskAQuestionScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;
import io.realm.Realm;

/** J37: the upload of a question with its video answer: notification, the local queue, broadcasts to the feed, failure, retry and cancel. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private BackendServer backend;
    private Workspace workspace;
    /**
     * Opened once in setUp; the feed's progress, failure, retry and cancel views are all read from
     * it.
     */
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        Account ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        signedIn(backend, ada, workspace);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = open(HomeScreenActivity.class, new Intent());
        // Waits for the progress view to exist, not to be visible; the wait's result is not
        // asserted.
        waitUntil(() -> home.findViewById(R.id.ll_progress) != null, 5000);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Asks the question with a recorded video and a text answer, and posts it: the upload service starts. */
    private static void post(String question) throws Exception {
        AskAQuestionScreenActivity ask = ask(question);
        ((EditText) ask.findViewById(R.id.edt_ask_question_answer)).setText("See the video.");
        recordAnswer(ask);
        ask.findViewById(R.id.btn_ask_question_post_button).performClick();
    }

    private static int queued() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Every QuestionsEntity row counts, so zero means the queue is empty;
            // try-with-resources closes the Realm instance each call.
            return realm.where(QuestionsEntity.class).findAll().size();
        }
    }

    private boolean shown(int id) {
        // isShown is true only if the view and all its parents are visible.
        return home.findViewById(id).isShown();
    }

    private List<QuestionStore.Question> stored() {
        return backend.questions().questions(workspace.getId());
    }

    @Test
    public void anUploadRunsInTheForegroundAndTheFeedHearsItEnd() throws Exception {
        post("How is the mill wound?");
        Service service = runStartedService();
        assertTrue(waitUntil(() -> shadowOf(service).getLastForegroundNotification() != null, 10000));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's text shows the service is uploading while it runs in the foreground.
        assertEquals("Uploading File", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Both conditions are needed: the backend has the question, and the local queue has let go
        // of it.
        assertTrue("stored, and off the queue", waitUntil(() -> !stored().isEmpty() && queued() == 0, 10000));
        TextView progress = home.findViewById(R.id.text_profile_progressuploaded);
        // The feed has to reach "100% uploaded" and hide its progress row, which it learns by
        // broadcast.
        assertTrue("the feed hears the end", waitUntil(() -> progress.getText().toString().equals("100% uploaded")
                && home.findViewById(R.id.ll_progress).getVisibility() == View.GONE, 10000));
        // The position of the upload call in the backend's call log.
        int upload = backend.calls().indexOf("add_question_with_answer");
        // A workspace_questions call after the upload shows the feed reloaded its questions once
        // the upload ended.
        assertTrue("and reloads", waitUntil(() -> backend.calls().lastIndexOf("workspace_questions") > upload, 10000));
        assertEquals("How is the mill wound?", stored().get(0).getText());
    }

    @Test
    public void aFailedUploadStaysQueuedAndIsRetriedFromTheFeed() throws Exception {
        // Kept so the backend can come back on the same port the app already talks to.
        int port = backend.port();
        // With the backend down, the upload has to fail.
        backend.stop();
        post("Where do the cards go?");
        runStartedService();
        assertTrue("the feed shows the failure", waitUntil(() -> shown(R.id.ll_profile_update_fail), 10000));
        assertTrue(shown(R.id.img_profile_recent_restart));
        // After the failure the question stays in the local queue, one row.
        assertEquals(1, queued());

        // Restarting on the kept port lets the retry reach the server.
        backend.start(port);
        // The restart tap starts the service again, so it has to be run once more.
        home.findViewById(R.id.img_profile_recent_restart).performClick();
        runStartedService();
        assertTrue(waitUntil(() -> stored().size() == 1 && queued() == 0, 10000));
        assertEquals("Where do the cards go?", stored().get(0).getText());
        // The retried upload carries the answer text as well as the question.
        assertEquals("See the video.", stored().get(0).getAnswers().get(0).getText());
    }

    @Test
    public void aFailedUploadCancelledFromTheFeedLeavesTheQueue() throws Exception {
        backend.stop();
        post("Who oils the gears?");
        runStartedService();
        assertTrue(waitUntil(() -> shown(R.id.ll_profile_update_fail), 10000));

        // Cancelling clears the queue and hides the progress row, both checked straight away with
        // no wait.
        home.findViewById(R.id.img_profile_recent_cancel).performClick();
        assertEquals(0, queued());
        assertEquals(View.GONE, home.findViewById(R.id.ll_progress).getVisibility());
    }
}
