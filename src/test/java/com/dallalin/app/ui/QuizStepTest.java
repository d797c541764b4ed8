/*
 * Robolectric UI tests drive the quiz editor of a single quiz step against an in-process test
 * backend, then check what the backend stored. setUp seeds one account, one workspace and one
 * learn map holding a single quiz step, signs in and opens the steps editor. quiz() follows the
 * step's arrow into the quiz screen and waits for its option list to fill. write() fills the
 * question and options through the views, and storedQuestions() reads the saved question texts
 * back from the backend, so each assertion compares screen actions with stored state. tearDown
 * stops the backend, so each test starts from a fresh one.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.drag;
import static com.dallalin.app.ui.LearnMapTestSupport.drop;
import static com.dallalin.app.ui.LearnMapTestSupport.edit;
import static com.dallalin.app.ui.LearnMapTestSupport.ok;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.shows;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel;
import com.dallalin.app.ui.activity.ChangeOrderActivity;
import com.dallalin.app.ui.activity.CreateQuizActivity;
import com.dallalin.app.ui.activity.StepsActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J57: a quiz step's questions and options, moving between them, their order and the pass percentage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuizStepTest {

    /**
     * In-process server started in setUp and stopped in tearDown; all seeding and every
     * stored-state check goes through it.
     */
    private BackendServer backend;
    /**
     * Content id of the map's only step, read back from the backend after the step is added;
     * storedQuestions() and the percentage check look the quiz up by it.
     */
    private String quizId;
    /**
     * Steps editor left open by setUp; quiz() starts every quiz screen from it.
     */
    private StepsActivity steps;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        Account ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        Workspace workspace = backend.addWorkspace(ada, "Analytical");
        signedIn(backend, ada, workspace);
        String mapId = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", false);
        backend.addStep(mapId, "Check", "quiz");
        // The quiz step's content holds its quiz id, and index 0 is that step because it is the
        // only one added.
        quizId = backend.learnMap(mapId, ada).getItems().get(0).getContent();
        steps = edit(mapId);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The quiz screen of the step, opened with its row's arrow on the steps screen. */
    private CreateQuizActivity quiz() throws Exception {
        // Row 0 is the only step; its arrow starts the quiz screen, which nextStarted has to catch
        // within 5000 ms.
        row(steps.findViewById(R.id.rv_steps), 0).findViewById(R.id.img_next).performClick();
        CreateQuizActivity quiz = open(nextStarted(steps, 5000));
        RecyclerView options = quiz.findViewById(R.id.rvAnswers);
        // Waiting for at least one bound option row keeps write() from looking up rows that do not
        // exist yet.
        assertTrue(waitUntil(() -> options.getAdapter() != null && options.getAdapter().getItemCount() > 0, 10000));
        return quiz;
    }

    /** Types the question and its options as a user does, and marks option n right (-1: none). */
    private static void write(CreateQuizActivity quiz, String question, int right, String... options) throws Exception {
        ((EditText) quiz.findViewById(R.id.edt_question)).setText(question);
        RecyclerView list = quiz.findViewById(R.id.rvAnswers);
        for (int i = 0; i < options.length; i++) {
            EditText option = row(list, i).findViewById(R.id.edOption);
            // Each option gets focus before its text is set, as typing into it would.
            option.requestFocus();
            option.setText(options[i]);
        }
        // Focus goes back to the question, so the last option loses focus too before the answer is
        // marked.
        quiz.findViewById(R.id.edt_question).requestFocus();
        // A negative index skips marking, which is how the validation test reaches the
        // missing-answer error.
        if (right >= 0) row(list, right).findViewById(R.id.ivSelect).performClick();
    }

    /**
     * Saving is asynchronous, so callers poll this inside waitUntil until the backend's list, in
     * its stored order, matches.
     */
    private List<String> storedQuestions() {
        List<String> texts = new ArrayList<>();
        for (QuizQuestionsResponseModel.QuestionBean.QuestionListBean question : backend.quiz(quizId).getQuestionList()) {
            texts.add(question.getQuestion());
        }
        return texts;
    }

    @Test
    public void questionsAreWrittenSavedAndBrowsed() throws Exception {
        // Saves two questions, checks the stored answer and correct flag, and browses back with
        // Previous.
        CreateQuizActivity quiz = quiz();
        assertEquals("Question 1", ((android.widget.TextView) quiz.findViewById(R.id.tvQueTitle)).getText().toString());
        // Option 1 is marked, so the stored answer must be the second text and choice 1 must carry
        // the correct flag.
        write(quiz, "Where do we meet?", 1, "At the desk", "In the car park", "On the roof");
        quiz.findViewById(R.id.txt_save_question).performClick();
        assertTrue(waitUntil(() -> storedQuestions().equals(Arrays.asList("Where do we meet?")), 10000));
        QuizQuestionsResponseModel.QuestionBean.QuestionListBean first = backend.quiz(quizId).getQuestionList().get(0);
        assertEquals("In the car park", first.getAnswer());
        assertTrue(first.getChoices().get(1).isIsCorrect());

        Spinner goTo = quiz.findViewById(R.id.sp_goto_que);
        // With one saved question the go-to spinner holds 2 entries, and after the second save it
        // holds 3, one more than the saved count each time.
        assertTrue("the saved question is offered to go to", waitUntil(() -> goTo.getCount() == 2, 10000));
        quiz.findViewById(R.id.txt_add_a_question).performClick();
        assertTrue(waitUntil(() -> "Question 2".equals(((android.widget.TextView) quiz.findViewById(R.id.tvQueTitle)).getText().toString()), 10000));
        write(quiz, "Who calls the brigade?", 0, "The warden", "Anyone", "Nobody");
        quiz.findViewById(R.id.txt_save_question).performClick();
        assertTrue(waitUntil(() -> storedQuestions().equals(Arrays.asList("Where do we meet?", "Who calls the brigade?")), 10000));

        assertTrue(waitUntil(() -> goTo.getCount() == 3, 10000));
        // From question 2, Previous loads question 1's text and all three options back into the
        // editor.
        quiz.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Where do we meet?", ((EditText) quiz.findViewById(R.id.edt_question)).getText().toString());
        assertTrue(shows(quiz.findViewById(R.id.rvAnswers), R.id.edOption, "At the desk", "In the car park", "On the roof"));
    }

    @Test
    public void aQuestionNeedsItsTextEveryOptionAndAMarkedAnswer() throws Exception {
        // Each save fails on the first missing piece, in this order: the text, then an empty
        // option row, then a marked answer.
        CreateQuizActivity quiz = quiz();
        quiz.findViewById(R.id.txt_save_question).performClick();
        assertEquals(context().getString(R.string.err_add_question), ok());
        // Only two of the option rows are filled here, so the option error comes before the answer
        // error.
        write(quiz, "Where do we meet?", -1, "At the desk", "In the car park");
        quiz.findViewById(R.id.txt_save_question).performClick();
        assertEquals(context().getString(R.string.err_add_option), ok());
        write(quiz, "Where do we meet?", -1, "At the desk", "In the car park", "On the roof");
        quiz.findViewById(R.id.txt_save_question).performClick();
        assertEquals(context().getString(R.string.err_add_ans), ok());
        // No create_question call reached the backend, so all three refusals happen before any
        // request.
        assertEquals(0, backend.callCount("create_question"));
    }

    @Test
    public void aQuestionSavedWithAnExpiredTokenIsSavedOnceTheTokenIsRenewed() throws Exception {
        CreateQuizActivity quiz = quiz();
        write(quiz, "Where do we meet?", 1, "At the desk", "In the car park", "On the roof");
        // The token stored under "auth_token" is expired on the backend, so the save's first
        // request carries a stale token.
        backend.expireAuthToken(Pref.getValue(context(), "auth_token", ""));
        quiz.findViewById(R.id.txt_save_question).performClick();
        assertTrue(waitUntil(() -> storedQuestions().equals(Arrays.asList("Where do we meet?")), 10000));
        // The spinner reaching 2 shows the screen also took in the save made after renewal.
        assertTrue(waitUntil(() -> ((Spinner) quiz.findViewById(R.id.sp_goto_que)).getCount() == 2, 10000));
    }

    @Test
    public void goingToAnotherQuestionWithUnsavedEditsIsRefused() throws Exception {
        // Two stored questions give the spinner an entry to move to.
        backend.addQuestion(quizId, "Where do we meet?", "Car park", "Desk", "Car park");
        backend.addQuestion(quizId, "Who calls the brigade?", "Warden", "Warden", "Anyone");
        CreateQuizActivity quiz = quiz();
        EditText question = quiz.findViewById(R.id.edt_question);
        question.setText("Where do we meet now?");
        ((Spinner) quiz.findViewById(R.id.sp_goto_que)).setSelection(2);
        // Choosing another question while the text is edited but unsaved brings up the save-first
        // error.
        assertEquals(context().getString(R.string.err_save_question), ok());
        // The edited text stays, so the editor did not move to the other question.
        assertEquals("Where do we meet now?", question.getText().toString());
    }

    @Test
    public void questionsAreReorderedAndThePassPercentageSet() throws Exception {
        backend.addQuestion(quizId, "Where do we meet?", "Car park", "Desk", "Car park");
        backend.addQuestion(quizId, "Who calls the brigade?", "Warden", "Warden", "Anyone");
        backend.addQuestion(quizId, "When do we go back in?", "When told", "When told", "At once");
        CreateQuizActivity quiz = quiz();
        // The settings button opens the order screen, which both reorders questions and sets the
        // pass percentage.
        quiz.findViewById(R.id.iv_settings_button).performClick();
        ChangeOrderActivity order = open(nextStarted(quiz, 5000));
        RecyclerView list = order.findViewById(R.id.rvQuestions);
        assertTrue(shows(list, R.id.edt_name, "Where do we meet?", "Who calls the brigade?", "When do we go back in?"));

        // Dragging row 0 onto position 1 swaps the first two: [meet, brigade, back in] becomes
        // [brigade, meet, back in] in the backend and on screen.
        drop(list, drag(list, 0, 1));
        assertTrue(waitUntil(() -> storedQuestions().equals(Arrays.asList("Who calls the brigade?", "Where do we meet?", "When do we go back in?")), 10000));
        assertTrue(shows(list, R.id.edt_name, "Who calls the brigade?", "Where do we meet?", "When do we go back in?"));

        EditText percentage = order.findViewById(R.id.edt_percentage);
        // A quiz with no pass percentage set shows "0.0".
        assertEquals("0.0", percentage.getText().toString());
        percentage.setText("150");
        order.findViewById(R.id.btnSave).performClick();
        // 150 is outside the range, so the save is refused with this message and nothing is sent.
        assertEquals("percentage should be within 0 - 100", ok());
        percentage.setText("80");
        order.findViewById(R.id.btnSave).performClick();
        // A valid value closes the order screen once saved, and the backend then holds 80.0.
        assertTrue(waitUntil(order::isFinishing, 10000));
        assertEquals(80.0, backend.quiz(quizId).getSetting().getPercentage(), 0.0);
    }
}
