/*
 * Drives the question-asking screen against a backend that is started fresh for each test, with
 * the signed-in account's preferences written before any screen opens. Each test opens the screen,
 * either from Home's share row or directly with a bundle. It types into the question field and
 * taps post, then checks which screen was started next and what the backend stored. Suggestions
 * and posting finish asynchronously, so the checks poll with timeouts instead of asserting at
 * once.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AskAQuestionNewScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;

/** J34: a text question to the workspace, a learn map or a group, with similar questions suggested while typing. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {

    /**
     * Started in setUp and stopped in tearDown, so every test sees an empty store apart from what
     * it adds itself.
     */
    private BackendServer backend;
    private Account ada;
    private Workspace workspace;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        // Must run before any screen opens, because the screens read the account and workspace
        // from the preferences it writes.
        signedIn(backend, ada, workspace);
    }

    @After
    public void tearDown() {
        // Stops the backend so the next test's startBackend begins from nothing.
        backend.stop();
    }

    /**
     * Counts the rows the suggestion list's adapter holds; tests poll this because the list fills
     * only after a request completes.
     */
    private static int rows(AskAQuestionNewScreenActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rvSuggestions);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void aQuestionToTheWorkspaceIsPostedAfterSimilarOnesAreSuggested() throws Exception {
        backend.questions().addQuestion(workspace.getId(), ada, "How do I oil the difference engine?");
        backend.questions().addQuestion(workspace.getId(), ada, "Where is the workshop?");
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        // The share row is looked up only once the home screen has inflated it, otherwise the
        // click would land on null.
        waitUntil(() -> home.findViewById(R.id.ll_home_frag_share_content) != null, 5000);
        home.findViewById(R.id.ll_home_frag_share_content).performClick();
        AskAQuestionNewScreenActivity ask = open(AskAQuestionNewScreenActivity.class, nextStarted(home, 5000));

        // Before anything is typed, every workspace question is listed, here both of the two just
        // added.
        assertTrue("the workspace's questions first", waitUntil(() -> rows(ask) == 2, 10000));
        EditText question = ask.findViewById(R.id.edt_ask_question_question);
        question.setText("Which oil suits an engine");
        // Typing narrows the list: of the two questions, only the one about oiling the engine
        // stays as similar to the typed text.
        assertTrue(waitUntil(() -> rows(ask) == 1, 10000));
        RecyclerView list = ask.findViewById(R.id.rvSuggestions);
        // Tapping a suggestion copies its text into the question field, replacing what was typed.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_question).performClick();
        assertEquals("How do I oil the difference engine?", question.getText().toString());

        question.setText("Which oil suits the engine in winter?");
        ask.findViewById(R.id.btn_ask_question_post_button).performClick();
        Intent next = nextStarted(ask, 10000);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // Index 0 is the question just posted even though two were added earlier, so the store
        // lists the newest first.
        QuestionStore.Question posted = backend.questions().questions(workspace.getId()).get(0);
        assertEquals("Which oil suits the engine in winter?", posted.getText());
        assertEquals(ada, posted.getAsker());
        // When the question is asked to the workspace from Home, it is recorded as asked to its
        // own asker.
        assertEquals(ada, posted.getAskedTo());
    }

    @Test
    public void anEmptyQuestionIsRefusedOnTheScreen() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putBoolean("keyOwnProfile", true);
        // With no group or learn map id in the bundle, the screen asks the workspace.
        AskAQuestionNewScreenActivity ask = open(AskAQuestionNewScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
        ask.findViewById(R.id.btn_ask_question_post_button).performClick();
        assertEquals(ask.getString(R.string.err_msg_valid_que), alertMessage(2000));
        // The refusal happens on the screen itself, so nothing reaches the store.
        assertEquals(0, backend.questions().questions(workspace.getId()).size());
    }

    @Test
    public void aQuestionAskedInAGroupOrALearnMapIsStoredThere() throws Exception {
        Bundle group = new Bundle();
        group.putBoolean("keyOwnProfile", true);
        group.putString("communityId", "7");
        group.putString("communityName", "Mechanics");
        AskAQuestionNewScreenActivity inGroup = open(AskAQuestionNewScreenActivity.class, new Intent().putExtra("bundle_data", group));
        // With a community id and name in the bundle, the header shows the group's name instead of
        // a person's.
        assertEquals("Mechanics", ((TextView) inGroup.findViewById(R.id.txt_ask_question_user_name)).getText().toString());
        ((EditText) inGroup.findViewById(R.id.edt_ask_question_question)).setText("Who keeps the spare gears?");
        inGroup.findViewById(R.id.btn_ask_question_post_button).performClick();
        // Posting in a group finishes the screen to return to the group, rather than starting
        // Home.
        assertTrue("back to the group", waitUntil(inGroup::isFinishing, 10000));

        Bundle learnMap = new Bundle();
        learnMap.putBoolean("keyOwnProfile", true);
        learnMap.putString("DallalinID", "12");
        learnMap.putString("DallalinName", "Gears 101");
        AskAQuestionNewScreenActivity inMap = open(AskAQuestionNewScreenActivity.class, new Intent().putExtra("bundle_data", learnMap));
        ((EditText) inMap.findViewById(R.id.edt_ask_question_question)).setText("Why do gears slip?");
        inMap.findViewById(R.id.btn_ask_question_post_button).performClick();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(inMap, 10000).getComponent().getClassName());

        List<QuestionStore.Question> questions = backend.questions().questions(workspace.getId());
        // The learn map question was posted second, so with newest first it sits at index 0 and
        // the group question at index 1.
        assertEquals("12", questions.get(0).getLearnMapId());
        assertEquals("7", questions.get(1).getCommunityId());
    }

    @Test
    public void aQuestionPostedWithAnExpiredTokenIsPostedOnceTheTokenIsRenewed() throws Exception {
        backend.questions().addQuestion(workspace.getId(), ada, "Where is the workshop?");
        Bundle bundle = new Bundle();
        bundle.putBoolean("keyOwnProfile", true);
        AskAQuestionNewScreenActivity ask = open(AskAQuestionNewScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
        // One listed question shows the screen has loaded its suggestions, and so made an
        // authenticated call, before the token is expired.
        assertTrue(waitUntil(() -> rows(ask) == 1, 10000));
        // Expires the token the app holds in its preferences, so the next call made with it is
        // refused.
        backend.expireAuthToken(Pref.getValue(context(), "auth_token", ""));
        ((EditText) ask.findViewById(R.id.edt_ask_question_question)).setText("Who winds the clock?");
        ask.findViewById(R.id.btn_ask_question_post_button).performClick();
        // A second stored question shows the post went through after the app obtained a new token.
        assertTrue(waitUntil(() -> backend.questions().questions(workspace.getId()).size() == 2, 10000));
    }
}
