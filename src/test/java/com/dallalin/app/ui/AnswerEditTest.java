package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.fetch;
import static com.dallalin.app.ui.AskSupport.returnResult;
import static com.dallalin.app.ui.AskSupport.runStartedService;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.activity.ChooseThumbImageScreenActivity;
import com.dallalin.app.ui.activity.DallalinListScreenActivity;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.TopicsListScreenActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import io.realm.Realm;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;

/** J39-J41: answering a question with linked learn maps, editing or deleting an answer or the question, picking learn maps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswerEditTest {

    private BackendServer backend;
    private Account ada;
    private Workspace workspace;
    /**
     * Bob's question. Its answers list is what the tests read after posting, so index 0 is always
     * Bob's answer and index 1 is the first answer added after setUp.
     */
    private QuestionStore.Question question;

    @Before
    public void setUp() {
        // Started first because the accounts, workspace and question are all created inside this
        // server.
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        Account bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        backend.addMember(workspace, bob);
        // Comes after the workspace and its member exist, because the sign-in is given the
        // workspace to use.
        signedIn(backend, ada, workspace);
        // A QuestionsEntity row left from an earlier run would keep the recorded-answer test's
        // wait from passing, because that wait expects the table to be empty once the post
        // finishes.
        Realm.getDefaultInstance().executeTransaction(realm -> { // no upload under way, as on a fresh install
            for (QuestionsEntity upload : realm.where(QuestionsEntity.class).findAll()) upload.deleteFromRealm();
        });
        // Bob's single answer makes the answer screen read "1 Answer(s)" and puts any new answer
        // at position 1.
        question = backend.questions().addQuestion(workspace.getId(), bob, "How do gears mesh?");
        backend.questions().addAnswer(question, bob, "Tooth by tooth.");
    }

    @After
    public void tearDown() {
        // Each test gets its own server, and the next startBackend picks a free port again.
        backend.stop();
    }

    /** The answer screen as the question's "Answer it" opens it, its answers shown. */
    private AnswerAQuestionScreenActivity answerScreen(String shown) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("question_id", question.getId());
        // The detail screen finds its question through the id stored in a Bundle under
        // bundle_data, not through a plain extra.
        FeedDetailScreenActivity detail = open(FeedDetailScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
        // Waits for the question text to appear before tapping "Answer it", so the tap lands on a
        // loaded screen.
        assertTrue(waitUntil(() -> shows(detail, "How do gears mesh?"), 10000));
        detail.findViewById(R.id.txt_feed_answer_it).performClick();
        // Robolectric records the started intent but does not launch the activity, so the answer
        // screen is built from the intent the detail screen started.
        AnswerAQuestionScreenActivity screen = open(AnswerAQuestionScreenActivity.class, nextStarted(detail, 5000));
        // Callers pass text they know is in the list, such as an existing answer, so the wait ends
        // once the answers have loaded.
        assertTrue(waitUntil(() -> shows(screen, shown), 10000));
        return screen;
    }

    @Test
    public void aLearnMapClosedAfterTheTopicsArePickedIsNotPosted() throws Exception {
        // One published map and one topic, so that row 0 of each picker exists.
        backend.addLearnMap(workspace, ada, "Gear basics", "course", true);
        backend.questions().addTopic(workspace.getId(), ada, "Gears");
        AnswerAQuestionScreenActivity screen = answerScreen("Tooth by tooth.");
        screen.findViewById(R.id.btn_give_answer).performClick();
        ((EditText) screen.findViewById(R.id.edt_answer_details_answer)).setText("Use a gear train.");
        pickTheLearnMap(screen);
        screen.findViewById(R.id.edt_answer_details_question_topics_click).performClick();
        Intent pickTopics = nextStarted(screen, 5000);
        TopicsListScreenActivity topics = open(TopicsListScreenActivity.class, pickTopics);
        AskSupport.row(topics, R.id.rv_choose_topics_list, 0).findViewById(R.id.ll_explore_topics_row).performClick();
        topics.findViewById(R.id.txt_choose_topic_done).performClick();
        returnResult(screen, pickTopics, topics);

        ((Chip) ((ChipGroup) screen.findViewById(R.id.chipGroup)).getChildAt(0)).performCloseIconClick();
        screen.findViewById(R.id.btn_answer_details_post_button).performClick();
        runStartedService();
        // Also waits for inFlight to reach 0, so the answer's request has finished before its
        // learn-map list is read.
        assertTrue(waitUntil(() -> question.getAnswers().size() == 2 && backend.inFlight() == 0, 10000));
        assertEquals(Collections.emptyList(), question.getAnswers().get(1).getLearnMapIds());
    }

    @Test
    public void aTextAnswerThatCannotBeSentIsReportedOnTheFeed() throws Exception {
        // The home screen is opened before posting so that its failure banner already exists to
        // show the failed upload later.
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        assertTrue(waitUntil(() -> home.findViewById(R.id.ll_profile_update_fail) != null, 5000));
        AnswerAQuestionScreenActivity screen = answerScreen("Tooth by tooth.");
        screen.findViewById(R.id.btn_give_answer).performClick();
        ((EditText) screen.findViewById(R.id.edt_answer_details_answer)).setText("Use a gear train.");
        // With the server stopped, the post cannot reach it, which is the failure the home screen
        // must report.
        backend.stop();
        screen.findViewById(R.id.btn_answer_details_post_button).performClick();
        runStartedService();
        // The banner belongs to the home screen opened earlier, which stays alive while the answer
        // screen posts.
        assertTrue(waitUntil(() -> home.findViewById(R.id.ll_profile_update_fail).isShown(), 10000));
    }

    /** Picks the one published learn map in the screen's learn-map picker. */
    private static void pickTheLearnMap(AnswerAQuestionScreenActivity screen) throws Exception {
        screen.findViewById(R.id.edt_answer_details_dallalin_click).performClick();
        Intent pick = nextStarted(screen, 5000);
        DallalinListScreenActivity picker = open(DallalinListScreenActivity.class, pick);
        RecyclerView maps = picker.findViewById(R.id.rv_choose_dallalin_list);
        // The draft map added by another test is unpublished, so a count of 1 shows that drafts
        // are left out.
        assertTrue("only published maps are offered", waitUntil(() -> maps.getAdapter().getItemCount() == 1, 10000));
        row(maps, 0).performClick();
        picker.findViewById(R.id.txt_choose_topic_done).performClick();
        // Hands the picker's result back to the answer screen, which then shows the chosen map,
        // such as "Gear basics".
        returnResult(screen, pick, picker);
    }

    /** Opens the menu of answer n and chooses the item. */
    private static void choose(AnswerAQuestionScreenActivity screen, int n, int item) throws Exception {
        // n is an adapter position: 0 is Bob's answer, and 1 and up are answers the test added.
        row(screen.findViewById(R.id.rc_answer_a_que), n).findViewById(R.id.img_row_feed_menu_que).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the chosen item, instead of tapping a
        // drawn menu row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void anAnswerIsPostedWithItsLinkKeywordsAndAPublishedLearnMapThatItsRowThenShows() throws Exception {
        // The returned id is kept so the posted answer's learn-map ids can be compared with it.
        String map = backend.addLearnMap(workspace, ada, "Gear basics", "course", true);
        // An unpublished map that the picker must not offer, since pickTheLearnMap expects exactly
        // one row.
        backend.addLearnMap(workspace, ada, "Draft gears", "course", false);
        AnswerAQuestionScreenActivity screen = answerScreen("Tooth by tooth.");
        assertTrue(shows(screen, "1 Answer(s)"));
        screen.findViewById(R.id.btn_give_answer).performClick();
        ((EditText) screen.findViewById(R.id.edt_answer_details_answer)).setText("Use a gear train.");
        ((EditText) screen.findViewById(R.id.edt_answer_details_external_link)).setText("example.com/gears");
        ((EditText) screen.findViewById(R.id.edt_answer_details_question_keyword)).setText("torque");
        pickTheLearnMap(screen);
        assertTrue(shows(screen, "Gear basics"));

        screen.findViewById(R.id.btn_answer_details_post_button).performClick();
        runStartedService();
        assertTrue(waitUntil(() -> question.getAnswers().size() == 2, 10000));
        QuestionStore.Answer answer = question.getAnswers().get(1);
        assertEquals("Use a gear train.", answer.getText());
        assertEquals("example.com/gears", answer.getExternalLink());
        assertEquals(Collections.singletonList("torque"), answer.getKeywords());
        assertEquals(Collections.singletonList(map), answer.getLearnMapIds());
        // Reopens the answer screen, which loads the answers again, so the new row is checked as
        // the server returns it.
        assertTrue("the new answer's row shows its learn map", shows(answerScreen("Use a gear train."), "Gear basics"));
    }

    @Test
    public void aRecordedAnswerIsPostedWithTheThumbnailChosenAgainButNeitherTextNorVideoIsRefused() throws Exception {
        // Recording needs camera, microphone and storage permissions; granting them up front keeps
        // any permission prompt out of the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AnswerAQuestionScreenActivity screen = answerScreen("Tooth by tooth.");
        screen.findViewById(R.id.btn_give_answer).performClick();
        // Posting with neither text nor a video must be refused with answer_alert before anything
        // is recorded.
        screen.findViewById(R.id.btn_answer_details_post_button).performClick();
        assertEquals(screen.getString(R.string.answer_alert), alertMessage(2000));

        // The returned Uri points to the recorded file, whose bytes are compared later with the
        // uploaded video.
        Uri video = AskSupport.recordAnswer(screen, R.id.ll_answer_details_record_video);
        screen.findViewById(R.id.txt_answer_details_thumb_change).performClick();
        Intent thumbIntent = nextStarted(screen, 5000);
        ChooseThumbImageScreenActivity thumbs = open(ChooseThumbImageScreenActivity.class, thumbIntent);
        // Row 0 is picked on this second visit to the thumbnail chooser, so the upload must use
        // that frame and not an earlier choice.
        AskSupport.row(thumbs, R.id.rc_choose_thumb_image_list, 0).findViewById(R.id.ll_choose_thumbnail_row).performClick();
        thumbs.findViewById(R.id.txt_choose_thumb_done_button).performClick();
        returnResult(screen, thumbIntent, thumbs);
        screen.findViewById(R.id.btn_answer_details_post_button).performClick();
        runStartedService();
        // The Realm check makes sure the upload's record is removed after a successful post, not
        // just that the answer arrived.
        assertTrue("posted, and the upload's record dropped", waitUntil(() -> question.getAnswers().size() == 2
                && Realm.getDefaultInstance().where(QuestionsEntity.class).findAll().isEmpty(), 10000));
        QuestionStore.Answer answer = question.getAnswers().get(1);
        // The server must hold exactly the recorded bytes, with no re-encoding or truncation.
        assertArrayEquals(Files.readAllBytes(new File(video.getPath()).toPath()), fetch(answer.getUploadedVideoUrl()));
        byte[] thumbnail = fetch(answer.getThumbnailUrl());
        // Decodes the fetched thumbnail and samples a single pixel, which is enough to tell which
        // frame was uploaded.
        assertEquals("the first frame, chosen after the third", Color.RED, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getPixel(4, 4));
    }

    @Test
    public void thePickerPagesAndSearchesThePublishedMapsAndKeepsTheOnesAlreadyLinked() throws Exception {
        String last = "";
        // %02d gives "Map 01" to "Map 12", so the search "map 1" later matches only "Map 10", "Map
        // 11" and "Map 12" and not "Map 01". last ends up holding Map 12's id.
        for (int i = 1; i <= 12; i++) last = backend.addLearnMap(workspace, ada, String.format("Map %02d", i), "course", true);
        // A thirteenth map that is published but then archived; it must appear neither in the
        // pages nor in the search.
        backend.archiveLearnMap(backend.addLearnMap(workspace, ada, "Map 13", "course", true));
        Bundle bundle = new Bundle();
        // The picker is told that Map 12 is already linked, by its comma-ended name under TOPICS
        // and its id under TOPIC_IDS.
        bundle.putString("TOPICS", "Map 12,");
        bundle.putStringArray("TOPIC_IDS", new String[]{last});
        DallalinListScreenActivity picker = open(DallalinListScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
        RecyclerView maps = picker.findViewById(R.id.rv_choose_dallalin_list);
        // The first page holds 10 of the 12 maps.
        assertTrue(waitUntil(() -> maps.getAdapter().getItemCount() == 10, 10000));
        // Scrolling to position 9, the last row of the first page, loads the next page: 10 + 2 =
        // 12, with the archived map left out.
        maps.scrollToPosition(9);
        assertTrue("the next page follows", waitUntil(() -> maps.getAdapter().getItemCount() == 12, 10000));

        ((EditText) picker.findViewById(R.id.edt_choose_topic_search)).setText("map 1");
        assertTrue(waitUntil(() -> maps.getAdapter().getItemCount() == 3 && shows(picker, "Map 10"), 10000));
        row(maps, 0).performClick();
        // Row 0 is the map already passed in TOPIC_IDS, so tapping it gives a toast instead of
        // adding it twice.
        assertEquals("Already exist.", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.txt_choose_topic_done).performClick();
        // The result still carries only the map it was opened with, so the rejected tap added
        // nothing.
        assertArrayEquals(new String[]{last}, shadowOf(picker).getResultIntent().getStringArrayExtra("TOPIC_IDS"));
        assertEquals("Map 12,", shadowOf(picker).getResultIntent().getStringExtra("TOPICS"));
    }

    @Test
    public void anAnswerEditedFromItsMenuNeedsTextOnceItsVideoIsRemoved() throws Exception {
        QuestionStore.Answer mine = backend.questions().addAnswer(question, ada, "Watch this.");
        backend.questions().setVideo(mine, backend.baseUrl() + "/files/gears.mp4", backend.baseUrl() + "/files/gears.png");
        AnswerAQuestionScreenActivity screen = answerScreen("Watch this.");
        // Position 1 is Ada's answer, since Bob's answer sits at 0.
        choose(screen, 1, R.id.post_menu_edit);
        EditAQuestionActivity edit = open(EditAQuestionActivity.class, nextStarted(screen, 5000));
        EditText text = edit.findViewById(R.id.edt_answer_details_answer);
        assertTrue(waitUntil(() -> "Watch this.".equals(text.getText().toString()) && shows(edit, "How do gears mesh?"), 10000));
        // The thumbnail options show because the answer being edited has a video.
        assertTrue(edit.findViewById(R.id.ll_answer_details_thumbnail_options).isShown());

        // Once the video is removed and the text cleared, the answer has neither, so saving must
        // give answer_alert.
        edit.findViewById(R.id.img_answer_details_remove_video).performClick();
        text.setText("");
        edit.findViewById(R.id.btn_answer_details_post_button).performClick();
        assertEquals(edit.getString(R.string.answer_alert), alertMessage(2000));
        text.setText("Mesh them tooth by tooth.");
        edit.findViewById(R.id.btn_answer_details_post_button).performClick();
        runStartedService();
        assertTrue(waitUntil(() -> "Mesh them tooth by tooth.".equals(mine.getText()), 10000));
        // The saved edit also drops the video on the server, not just on the screen.
        assertFalse(mine.hasVideo());
    }

    @Test
    public void oneAnswerIsDeletedFromItsRowAndTheWholeQuestionFromTheEditScreensMenu() throws Exception {
        backend.questions().addAnswer(question, ada, "Watch this.");
        backend.questions().addAnswer(question, ada, "Or this.");
        // Positions 1 and 2 are Ada's two answers; deleting position 2 removes "Or this.".
        choose(answerScreen("Or this."), 2, R.id.post_menu_delete);
        // A delete shows two alerts in turn: a confirmation, then a success message, and each
        // needs OK.
        assertTrue(tapOk(AppTestSupport.context().getString(R.string.confirm_delete_post)));
        assertTrue(tapOk("Answer deleted successfully"));
        // Three answers before and two after: only that answer went, and the question remains.
        assertEquals("the question stays", 2, question.getAnswers().size());

        AnswerAQuestionScreenActivity screen = answerScreen("Watch this.");
        choose(screen, 1, R.id.post_menu_edit);
        EditAQuestionActivity edit = open(EditAQuestionActivity.class, nextStarted(screen, 5000));
        assertTrue(waitUntil(() -> shows(edit, "How do gears mesh?"), 10000));
        // This menu is the edit screen's own one for the question, not an answer row's menu.
        edit.findViewById(R.id.img_row_feed_menu_que).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.post_menu_delete));
        assertTrue(tapOk(edit.getString(R.string.confirm_delete_post)));
        assertTrue(tapOk("Question deleted successfully"));
        assertNull(backend.questions().question(question.getId()));
    }
}
