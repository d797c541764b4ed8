/*
 * Exercises the full-question screen, where the asker can attach an answer. The answer is either a
 * video that is recorded, previewed and given a thumbnail, with topics chosen on a picker, or a
 * text with a link and keywords. After posting, the screen starts Home and hands the upload to a
 * service, which each test runs itself. The test then polls the backend until the question is
 * stored and no request is still in flight. The stored question and answer are checked field by
 * field, down to the bytes served for the video and thumbnail, while the validation tests check
 * the alerts shown and that no service started.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.AskSupport.ask;
import static com.dallalin.app.ui.AskSupport.fetch;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.record;
import static com.dallalin.app.ui.AskSupport.recordAnswer;
import static com.dallalin.app.ui.AskSupport.returnResult;
import static com.dallalin.app.ui.AskSupport.row;
import static com.dallalin.app.ui.AskSupport.runStartedService;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AskAQuestionScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.RecordVideoScreenActivity;
import com.dallalin.app.ui.activity.TopicsListScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;
import mabbas007.tagsedittext.TagsEditText;

/** J35: a question with the asker's own answer: a video recorded, previewed and given a thumbnail, with topics; or a text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskWithAnswerTest {

    /**
     * Created fresh for each test and stopped in tearDown.
     */
    private BackendServer backend;
    private Account ada;
    private Workspace workspace;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        signedIn(backend, ada, workspace);
        // Granted up front so the recording screens find camera, microphone and storage allowed,
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Takes the next started intent off the queue, so a second call returns the start after it, or
     * null if there is none.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void aRecordedVideoAnswerIsUploadedWithTheChosenThumbnailAndTopic() throws Exception {
        QuestionStore.Topic gears = backend.questions().addTopic(workspace.getId(), ada, "Gears");
        AskAQuestionScreenActivity ask = ask("How are gears cut?");

        // Clicking the topics field opens the topic picker instead of accepting typed text.
        ask.findViewById(R.id.edt_ask_question_question_topics).performClick();
        Intent topicsIntent = started(ask);
        TopicsListScreenActivity topics = open(TopicsListScreenActivity.class, topicsIntent);
        // Row 0 is the only topic, the one added above.
        row(topics, R.id.rv_choose_topics_list, 0).findViewById(R.id.ll_explore_topics_row).performClick();
        topics.findViewById(R.id.txt_choose_topic_done).performClick();
        returnResult(ask, topicsIntent, topics);
        // The picker's result becomes the field's tags.
        assertEquals(Collections.singletonList("Gears"), ((TagsEditText) ask.findViewById(R.id.edt_ask_question_question_topics)).getTags());

        Uri video = recordAnswer(ask);
        // The thumbnail options appear once a thumbnail has been chosen.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.ll_ask_question_thumbnail_options).getVisibility());

        ask.findViewById(R.id.btn_ask_question_post_button).performClick();
        // Home starts before the upload is done; the upload itself belongs to the service started
        // alongside it.
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(ask, 2000).getComponent().getClassName());
        // Robolectric does not run services on its own, so the upload happens only here.
        runStartedService();
        // Waiting also for inFlight to reach zero keeps the checks below from reading an answer
        // whose uploads are still arriving.
        assertTrue(waitUntil(() -> !backend.questions().questions(workspace.getId()).isEmpty() && backend.inFlight() == 0, 10000));
        QuestionStore.Question question = backend.questions().questions(workspace.getId()).get(0);
        QuestionStore.Answer answer = question.getAnswers().get(0);
        assertEquals("How are gears cut?", question.getText());
        assertEquals(Collections.singletonList(gears), question.getTopics());
        assertEquals(ada, answer.getAuthor());
        // The uploaded video must be byte for byte the recorded file.
        assertArrayEquals(Files.readAllBytes(new File(video.getPath()).toPath()), fetch(answer.getUploadedVideoUrl()));
        // The streaming URL serves an HLS playlist, whose first line is the #EXTM3U tag.
        assertTrue("the recording is streamed", new String(fetch(answer.getVideoUrl()), StandardCharsets.UTF_8).startsWith("#EXTM3U"));
        byte[] thumbnail = fetch(answer.getThumbnailUrl());
        // Pixel (4, 4) lies inside the 8 by 8 frame; blue confirms that the third frame, the one
        // picked on the thumbnail screen, was uploaded.
        assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getPixel(4, 4));
    }

    @Test
    public void aTextAnswerIsPostedWithItsLinkAndKeywordsAndTheHelpShowsATip() throws Exception {
        AskAQuestionScreenActivity ask = ask("Who built the first engine?");
        ask.findViewById(R.id.img_ask_question_question_topic_help).performClick();
        // The help icon shows its tip in a popup window whose content view is a single TextView.
        TextView tip = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(ask.getString(R.string.question_topic_help), tip.getText().toString());

        ((EditText) ask.findViewById(R.id.edt_ask_question_answer)).setText("Charles Babbage designed it.");
        ((EditText) ask.findViewById(R.id.edt_ask_question_external_link)).setText("example.com/babbage");
        ((TagsEditText) ask.findViewById(R.id.edt_ask_question_question_keyword)).setTags("babbage", "history");
        // The keywords were set as tags directly on the tags field rather than typed.
        ask.findViewById(R.id.btn_ask_question_post_button).performClick();
        runStartedService();

        assertTrue(waitUntil(() -> !backend.questions().questions(workspace.getId()).isEmpty() && backend.inFlight() == 0, 10000));
        QuestionStore.Answer answer = backend.questions().questions(workspace.getId()).get(0).getAnswers().get(0);
        assertEquals("Charles Babbage designed it.", answer.getText());
        // The link is stored exactly as typed, without a scheme added.
        assertEquals("example.com/babbage", answer.getExternalLink());
        assertEquals(java.util.Arrays.asList("babbage", "history"), answer.getKeywords());
        // hasVideo is false because no video was recorded or picked.
        assertFalse(answer.hasVideo());
    }

    @Test
    public void withoutAnAnswerTheQuestionIsAskedByTheSignedInUser() throws Exception {
        AskAQuestionScreenActivity ask = ask("Where are the punch cards kept?");
        // The give-answer box starts ticked; this click unticks it, so no answer is required.
        ask.findViewById(R.id.chk_ask_question_give_answer).performClick();
        ask.findViewById(R.id.btn_ask_question_post_button).performClick();
        // The question is posted directly, without the upload service, and a confirmation dialog
        // waits for OK.
        assertEquals("Your question has been posted.", alertMessage(10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping OK starts Home on tab 2; getIntExtra yields 0 if the extra is missing, in which
        // case the check fails.
        assertEquals(2, nextStarted(ask, 2000).getIntExtra("SELECTED_TAB", 0));

        QuestionStore.Question question = backend.questions().questions(workspace.getId()).get(0);
        assertEquals("Where are the punch cards kept?", question.getText());
        assertEquals(ada, question.getAsker());
        assertTrue(question.getAnswers().isEmpty());
    }

    @Test
    public void aQuestionNeedsItsTextAndAnAnswer() throws Exception {
        // An empty question is checked before the answer is.
        AskAQuestionScreenActivity ask = ask("");
        ask.findViewById(R.id.btn_ask_question_post_button).performClick();
        assertEquals(ask.getString(R.string.err_msg_empty_question), alertMessage(2000));

        AskAQuestionScreenActivity noAnswer = ask("What drives the mill?");
        noAnswer.findViewById(R.id.btn_ask_question_post_button).performClick();
        // With text but neither a video nor a text answer, posting is refused.
        assertEquals(ask.getString(R.string.answer_alert), alertMessage(2000));
        // No started service means nothing was sent for upload after either refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aVideoUnderFiveSecondsIsRefusedWhetherRecordedOrPicked() throws Exception {
        AskAQuestionScreenActivity ask = ask("How fast does it turn?");
        ask.findViewById(R.id.ll_ask_question_record_video).performClick();
        // Three seconds of recording falls under the five-second minimum.
        RecordVideoScreenActivity record = record(started(ask), 3);
        assertEquals(ask.getString(R.string.err_msg_video_duration), alertMessage(2000));
        // The recorder stays open after the refusal, so the user can record again.
        assertFalse(record.isFinishing());

        ask.findViewById(R.id.ll_ask_question_browse_gallery).performClick();
        Intent gallery = started(ask);
        Uri picked = Uri.parse("content://media/external/video/media/41");
        // 4200 ms is 4.2 seconds, which is also below five.
        ShadowMediaMetadataRetriever.addMetadata(picked.toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        // Delivers the picked video as a gallery app would, with its URI in the result's data.
        shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(ask.getString(R.string.err_msg_video_duration), alertMessage(2000));
        // No preview or thumbnail screen follows a refused pick.
        assertNull(started(ask));
    }
}
