/*
 * Robolectric UI tests drive a learning map's page against an in-process backend that each test
 * starts fresh and stops afterwards. setUp seeds an account, its workspace and a two-step map
 * whose second step is a quiz with one question, then signs that account in. Each test opens the
 * page through page(), which waits for the map to load and raises the options sheet, then clicks
 * through to the publish, share or duplicate screen and checks both the UI and the backend's
 * stored state. Results of screens started for result are handed back by hand with receiveResult,
 * because Robolectric does not pass them between activities itself.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.ok;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.screen;
import static com.dallalin.app.ui.LearnMapTestSupport.shows;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static com.dallalin.app.ui.LearnMapTestSupport.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.DuplicateLMActivity;
import com.dallalin.app.ui.activity.PublishActivity;
import com.dallalin.app.ui.activity.ShareDallalinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J58, J59 and J60: publishing a learning map, sharing its link, and duplicating it into another workspace. */
@RunWith(RobolectricTestRunner.class)
public class MapPublishShareDuplicateTest {

    /**
     * A new backend is started in setUp and stopped in tearDown, so no map, workspace or call
     * count carries over between tests.
     */
    private BackendServer backend;
    private Account ada;
    private Workspace analytical;
    /**
     * The id returned by addLearnMap, passed to the page as its "collectionId" extra and used to
     * read the map back from the backend.
     */
    private String mapId;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        analytical = backend.addWorkspace(ada, "Analytical");
        signedIn(backend, ada, analytical);
        // The map starts unpublished, which the first test's opening assertion on the switch
        // relies on.
        mapId = backend.addLearnMap(analytical, ada, "Fire drill", "blueprint", false);
        backend.addStep(mapId, "Floor plan", "web_content");
        backend.addStep(mapId, "Check", "quiz");
        // The question goes into the content of item index 1, the quiz step, because the two
        // addStep calls fix the order "Floor plan" then "Check".
        backend.addQuestion(backend.learnMap(mapId, ada).getItems().get(1).getContent(), "Where do we meet?", "Car park", "Desk", "Car park");
    }

    @After
    public void tearDown() {
        // Stopping here keeps each test's backend separate from the next one's.
        backend.stop();
    }

    /** The map's page, loaded, with its options sheet up. */
    private DallaLinChecklistActivity page() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("collectionId", mapId);
        DallaLinChecklistActivity page = open(screen(DallaLinChecklistActivity.class, bundle));
        // The label reads "2 item(s)" once the map with its two seeded steps has loaded, so
        // waiting for it keeps the options from acting on an empty page; after 10000 ms the wait
        // gives up and the assertion fails.
        assertTrue(waitUntil(() -> ((TextView) page.findViewById(R.id.txt_lm_username)).getText().toString().equals("2 item(s)"), 10000));
        // The swipe-up arrow opens the options sheet that holds the publish, share and duplicate
        // entries the tests click.
        page.findViewById(R.id.ivSwipeUp).performClick();
        return page;
    }

    /** The publish screen opened from the page's options, and its switch. */
    private PublishActivity publish(DallaLinChecklistActivity page, ShadowActivity.IntentForResult[] request) throws Exception {
        // The request is written into the caller's one-element array so the caller can later pass
        // the same request intent to receiveResult; calling again overwrites the slot.
        request[0] = startedForResult(page, page.findViewById(R.id.tv_publish)::performClick);
        return open(request[0].intent);
    }

    @Test
    public void aMapIsPublishedAndUnpublishedFromItsPage() throws Exception {
        DallaLinChecklistActivity page = page();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        PublishActivity publish = publish(page, request);
        Switch published = publish.findViewById(R.id.sw1);
        assertFalse(published.isChecked());
        // One click turns the switch on; nothing is sent until Save is pressed.
        published.performClick();
        publish.findViewById(R.id.btnSave).performClick();
        assertEquals("DallaLin Published successfully", ok());
        assertTrue(backend.learnMap(mapId, ada).isIsPublished());

        // Going back lets the publish screen set its result; the page's label and edit icon only
        // change once that result is delivered on the next line.
        publish.findViewById(R.id.img_back).performClick();
        shadowOf(page).receiveResult(request[0].intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertEquals(context().getString(R.string.unpublish), ((TextView) page.findViewById(R.id.tv_publish)).getText().toString());
        // Once published, the edit icon is hidden but still keeps its space, since INVISIBLE
        // rather than GONE is expected.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ivEdit).getVisibility());

        // Reopening reads the published state back, so the switch now starts checked and one click
        // turns it off.
        PublishActivity again = publish(page, request);
        assertTrue(((Switch) again.findViewById(R.id.sw1)).isChecked());
        again.findViewById(R.id.sw1).performClick();
        again.findViewById(R.id.btnSave).performClick();
        assertEquals("DallaLin Unpublished successfully", ok());
        assertFalse(backend.learnMap(mapId, ada).isIsPublished());
    }

    @Test
    public void publishingAMapArchivedMeanwhileIsRefusedAndTheSwitchGoesBack() throws Exception {
        PublishActivity publish = publish(page(), new ShadowActivity.IntentForResult[1]);
        // The map is archived only after the publish screen has opened, so the refusal has to come
        // from the save request, not from the screen's first load.
        backend.archiveLearnMap(mapId);
        publish.findViewById(R.id.sw1).performClick();
        publish.findViewById(R.id.btnSave).performClick();
        assertEquals("An archived learning map cannot be published. Unarchive it first.", ok());
        // After the refusal the switch is turned back off, matching the backend, which still holds
        // the map unpublished.
        assertFalse(((Switch) publish.findViewById(R.id.sw1)).isChecked());
        assertFalse(backend.learnMap(mapId, ada).isIsPublished());
    }

    @Test
    public void theShareLinkIsCopiedToTheClipboard() throws Exception {
        DallaLinChecklistActivity page = page();
        page.findViewById(R.id.tv_lm_share).performClick();
        // nextStarted waits up to 5000 ms for the next screen the page starts and returns its
        // intent.
        ShareDallalinActivity share = open(nextStarted(page, 5000));
        share.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the map's id, so it points at this map and no other.
        assertEquals("https://share-api.example//maps/" + mapId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aMapIsDuplicatedIntoTheLastWorkspaceChosen() throws Exception {
        Workspace engines = backend.addWorkspace(ada, "Engines");
        Workspace looms = backend.addWorkspace(ada, "Looms");
        DallaLinChecklistActivity page = page();
        page.findViewById(R.id.tv_duplicate).performClick();
        // The duplicate screen is opened with a plain start, not for a result.
        DuplicateLMActivity duplicate = open(nextStarted(page, 5000));
        RecyclerView others = duplicate.findViewById(R.id.rc_workspaces);
        // Only the two added workspaces are listed; the current one holding the map is left out.
        assertTrue("the current workspace is not offered", shows(others, R.id.txt_work_space_selection_work_space_name, "Engines", "Looms"));

        // Engines is tapped first and Looms second; the assertions below show only the last choice
        // receives the copy.
        row(others, 0).findViewById(R.id.const_work_space_selection_row).performClick();
        row(others, 1).findViewById(R.id.const_work_space_selection_row).performClick();
        duplicate.findViewById(R.id.btn_duplicate).performClick();
        // The success dialog may appear after the duplicate call returns, so the test waits for a
        // showing dialog that has a message view before reading it.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null, 10000));
        assertEquals("Fire drill", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());

        // Nothing lands in the workspace chosen first, since the later tap replaced it.
        assertTrue(backend.learnMaps(engines, ada).isEmpty());
        List<ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel> copies = backend.learnMaps(looms, ada);
        assertEquals(1, copies.size());
        // The copy starts unpublished and keeps the step order, "Floor plan" first.
        assertFalse(copies.get(0).isIsPublished());
        assertEquals("Floor plan", copies.get(0).getItems().get(0).getName());
        String quizCopy = copies.get(0).getItems().get(1).getContent();
        // The copied quiz step points at different content from the original's quiz, yet the next
        // check shows its question was copied across.
        assertFalse("the copy has its own quiz", quizCopy.equals(backend.learnMap(mapId, ada).getItems().get(1).getContent()));
        assertEquals("Where do we meet?", backend.quiz(quizCopy).getQuestionList().get(0).getQuestion());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Pressing OK on the success dialog closes the duplicate screen.
        assertTrue(duplicate.isFinishing());
    }

    @Test
    public void withNoOtherWorkspaceChosenTheCopyStaysInTheCurrentOne() throws Exception {
        backend.addWorkspace(ada, "Engines");
        DallaLinChecklistActivity page = page();
        page.findViewById(R.id.tv_duplicate).performClick();
        DuplicateLMActivity duplicate = open(nextStarted(page, 5000));
        shows(duplicate.findViewById(R.id.rc_workspaces), R.id.txt_work_space_selection_work_space_name, "Engines");
        duplicate.findViewById(R.id.btn_duplicate).performClick();
        // With no row tapped the copy goes into the current workspace, so it holds two maps: the
        // original and its copy.
        assertTrue(waitUntil(() -> backend.learnMaps(analytical, ada).size() == 2, 10000));
    }
}
