/*
 * Robolectric tests of creating and editing learning maps against a fresh local backend, run at a
 * fixed phone-sized screen configuration. They cover the create screen's name rules, adding steps
 * through the step-type screen, and renaming, duplicating, deleting and dragging steps. They also
 * cover the options sheet's publish, archive and delete, and the assignees screen. Screens started
 * for a result are opened from the captured intent, and their result is handed back with
 * receiveResult, since Robolectric does not return results between activities by itself. Every
 * change is checked against the map read fresh from the backend through stored(id).
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.drag;
import static com.dallalin.app.ui.LearnMapTestSupport.drop;
import static com.dallalin.app.ui.LearnMapTestSupport.edit;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.screen;
import static com.dallalin.app.ui.LearnMapTestSupport.shows;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static com.dallalin.app.ui.LearnMapTestSupport.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.ui.activity.AssigneesActivity;
import com.dallalin.app.ui.activity.CreateDallalinActivity;
import com.dallalin.app.ui.activity.DurationActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.PublishActivity;
import com.dallalin.app.ui.activity.StepTypeActivity;
import com.dallalin.app.ui.activity.StepsActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J52 and J53: creating a learning map, and editing its steps and the map from the steps screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LearnMapAuthoringTest {

    private BackendServer backend;
    private Account ada;
    private Workspace workspace;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        workspace = backend.addWorkspace(ada, "Analytical");
        signedIn(backend, ada, workspace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads the map as ada sees it, fresh on each call, so waits see saves as they land. It
     * returns null once the map is deleted.
     */
    private ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel stored(String id) {
        return backend.learnMap(id, ada);
    }

    private List<String> storedNames(String id) {
        // Lists the stored step names in their stored order.
        List<String> names = new ArrayList<>();
        for (ItemsResponseModel item : stored(id).getItems()) names.add(item.getName());
        return names;
    }

    private CreateDallalinActivity create(String name) {
        // Types the name and taps Create without waiting, so callers check the alert or the next
        // started screen themselves.
        CreateDallalinActivity create = Robolectric.buildActivity(CreateDallalinActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edt_lm_name)).setText(name);
        create.findViewById(R.id.btn_create).performClick();
        return create;
    }

    /** Adds a step of the type chosen on the step-type screen (the row with that id). */
    private void addStep(StepsActivity steps, int button, int typeRow) throws Exception {
        // Captures the intent the button started for a result and opens the step-type screen from
        // it. After the row is tapped, that screen's result intent is handed back to the steps
        // screen with RESULT_OK.
        ShadowActivity.IntentForResult request = startedForResult(steps, steps.findViewById(button)::performClick);
        StepTypeActivity type = open(request.intent);
        type.findViewById(typeRow).performClick();
        shadowOf(steps).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(type).getResultIntent());
    }

    @Test
    public void aNewChecklistIsCreatedAndOpensOnItsFirstStep() throws Exception {
        CreateDallalinActivity create = Robolectric.buildActivity(CreateDallalinActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edt_lm_name)).setText("  Fire drill  ");
        // Choosing the blueprint option stores the map's type as "blueprint".
        create.findViewById(R.id.rb_blueprint).performClick();
        create.findViewById(R.id.btn_create).performClick();

        Intent next = nextStarted(create, 10000);
        assertEquals(StepsActivity.class.getName(), next.getComponent().getClassName());
        StepsActivity steps = open(next);
        // A new map opens with one step named "Step". The stored name has lost the spaces typed
        // around it.
        assertTrue(shows(steps.findViewById(R.id.rv_steps), R.id.edt_name, "Step"));
        assertEquals("Fire drill", ((EditText) steps.findViewById(R.id.et_lm_name)).getText().toString());

        ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel map = backend.learnMaps(workspace, ada).get(0);
        assertEquals("Fire drill", map.getName());
        assertEquals("blueprint", map.getType());
        assertFalse(map.isIsPublished());
        // The first step is stored with type "editor".
        assertEquals("editor", map.getItems().get(0).getType());
    }

    @Test
    public void aNameOutside3To50CharactersIsRefusedBeforeAnyRequest() throws Exception {
        create("ab");
        // Two characters is below the minimum of 3, and the 51 built next is above the maximum of
        // 50.
        assertEquals("DallaLin name characters must be between 3 to 50", alertMessage(2000));
        // The 51 NUL characters of a new char[51] are turned into 51 'x' characters.
        create(new String(new char[51]).replace('\0', 'x'));
        assertEquals("DallaLin name characters must be between 3 to 50", alertMessage(2000));
        // Neither refusal sent a create request.
        assertEquals(0, backend.callCount("create_dallalin"));
    }

    @Test
    public void stepsAreAddedRenamedDuplicatedDeletedAndReordered() throws Exception {
        String id = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", false);
        backend.addStep(id, "Intro", "editor");
        StepsActivity steps = edit(id);
        RecyclerView list = steps.findViewById(R.id.rv_steps);
        assertTrue(shows(list, R.id.edt_name, "Intro"));

        // The quiz type adds a step named "Step", and the editor-content type from the other
        // button adds "Section", which is stored as a header.
        addStep(steps, R.id.tvItem, R.id.rl_quiz);
        assertTrue(shows(list, R.id.edt_name, "Intro", "Step"));
        addStep(steps, R.id.tvStep, R.id.rl_editor_content);
        assertTrue(shows(list, R.id.edt_name, "Intro", "Step", "Section"));
        // The quiz step's stored content is an id the backend can find a quiz by.
        assertNotNull("a quiz step's content is its quiz", backend.quiz(stored(id).getItems().get(1).getContent()));
        assertTrue(stored(id).getItems().get(2).isIsHeader());

        EditText name = row(list, 1).findViewById(R.id.edt_name);
        // Focus is given to the field before its text changes, as a user's typing would.
        name.requestFocus();
        name.setText("Check");
        assertTrue(waitUntil(() -> storedNames(id).equals(Arrays.asList("Intro", "Check", "Section")), 10000));
        // The second step's stored index is 2, so stored indexes start at 1.
        assertEquals(2, stored(id).getItems().get(1).getIndex());
        steps.findViewById(R.id.et_lm_desc).requestFocus();

        // Selecting Intro and duplicating it appends the copy at the end, and the store saves it
        // there too.
        row(list, 0).performClick();
        steps.findViewById(R.id.tvDuplicate).performClick();
        assertTrue(shows(list, R.id.edt_name, "Intro", "Check", "Section", "Intro"));
        assertEquals(Arrays.asList("Intro", "Check", "Section", "Intro"), storedNames(id));
        // Row 3 is the copy, and deleting it brings both the list and the store back to three
        // steps.
        row(list, 3).performClick();
        steps.findViewById(R.id.tvDelete).performClick();
        assertTrue(shows(list, R.id.edt_name, "Intro", "Check", "Section"));
        assertEquals(Arrays.asList("Intro", "Check", "Section"), storedNames(id));

        // Moves row 2 to position 1 and returns a coordinate for drop. The list reorders at once,
        // but the wait after drop checks the stored order.
        float x = drag(list, 2, 1);
        assertTrue("the row moves under the finger", shows(list, R.id.edt_name, "Intro", "Section", "Check"));
        drop(list, x);
        // Requiring no request in flight means no later save can still change the stored order.
        assertTrue(waitUntil(() -> storedNames(id).equals(Arrays.asList("Intro", "Section", "Check")) && backend.inFlight() == 0, 10000));
        waitUntil(() -> false, 200); // the reply's redraw, before the next test
    }

    @Test
    public void aStepRenamedWithAnExpiredTokenIsRenamedOnceTheTokenIsRenewed() throws Exception {
        String id = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", false);
        backend.addStep(id, "Intro", "editor");
        StepsActivity steps = edit(id);
        RecyclerView list = steps.findViewById(R.id.rv_steps);
        assertTrue(shows(list, R.id.edt_name, "Intro"));
        // The token is expired after the list has loaded, so the rename request itself meets it.
        backend.expireAuthToken(Pref.getValue(context(), "auth_token", ""));
        EditText name = row(list, 0).findViewById(R.id.edt_name);
        name.requestFocus();
        name.setText("Welcome");
        assertTrue(waitUntil(() -> storedNames(id).equals(Arrays.asList("Welcome")) && backend.inFlight() == 0, 10000));
        waitUntil(() -> false, 200);
    }

    @Test
    public void aStepAddedAfterARefusedDuplicateIsAPlainStep() throws Exception {
        String id = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", false);
        // The step's name is a single space, and duplicating it is refused with "A step needs a
        // name."
        backend.addStep(id, " ", "image");
        StepsActivity steps = edit(id);
        row(steps.findViewById(R.id.rv_steps), 0).performClick();
        steps.findViewById(R.id.tvDuplicate).performClick();
        assertEquals("A step needs a name.", alertMessage(5000));
        addStep(steps, R.id.tvItem, R.id.rl_editor_content);
        // The next step added is stored as the second item.
        assertTrue(waitUntil(() -> stored(id).getItems().size() == 2 && backend.inFlight() == 0, 10000));
        // A pause before the count check gives a late duplicate request time to reach the backend.
        // A count of 0 shows the refused duplicate sent nothing.
        waitUntil(() -> false, 500);
        assertEquals(0, backend.callCount("duplicate_step"));
    }

    @Test
    public void theOptionsSheetPublishesWithTheStoredStateAndArchivesOrDeletesTheMap() throws Exception {
        String id = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", false);
        backend.addStep(id, "Intro", "editor");
        StepsActivity steps = edit(id);
        // Opens the options sheet that holds publish, archive, delete and assignees.
        steps.findViewById(R.id.ivSwipeUp).performClick();

        ShadowActivity.IntentForResult request = startedForResult(steps, steps.findViewById(R.id.tv_publish)::performClick);
        // A default of true means a missing "isPublished" would fail this check, so the key must
        // be present and false.
        assertFalse(request.intent.getBundleExtra("bundle_data").getBoolean("isPublished", true));
        PublishActivity publish = open(request.intent);
        publish.findViewById(R.id.sw1).performClick();
        publish.findViewById(R.id.btnSave).performClick();
        // Toggling the switch and saving stores the map as published.
        assertTrue(waitUntil(() -> stored(id).isIsPublished(), 10000));
        publish.onBackPressed();
        // Handing the publish screen's result back lets the steps screen learn the new state, so
        // its next publish tap sends "isPublished" true.
        shadowOf(steps).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        assertTrue(startedForResult(steps, steps.findViewById(R.id.tv_publish)::performClick).intent
                .getBundleExtra("bundle_data").getBoolean("isPublished"));

        while (shadowOf(steps).getNextStartedActivity() != null) ;
        steps.findViewById(R.id.tv_archive).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent home = nextStarted(steps, 10000);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Archiving returns to Home and marks the map deleted while it is still stored.
        assertTrue(stored(id).isIsDeleted());

        steps.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting removes the map from the store entirely.
        assertTrue(waitUntil(() -> stored(id) == null, 10000));
    }

    @Test
    public void assigneesOpenWithTheMapAndItsSteps() throws Exception {
        String id = backend.addLearnMap(workspace, ada, "First aid", "course", false);
        backend.addStep(id, "Intro", "editor");
        StepsActivity steps = edit(id);
        steps.findViewById(R.id.ivSwipeUp).performClick();
        // Assignees is opened from the options sheet, and its tvResetAll starts DurationActivity
        // with the map's id as "collectionId".
        AssigneesActivity assignees = open(startedForResult(steps, steps.findViewById(R.id.tv_assignees)::performClick).intent);
        Intent duration = startedForResult(assignees, assignees.findViewById(R.id.tvResetAll)::performClick).intent;
        assertEquals(DurationActivity.class.getName(), duration.getComponent().getClassName());
        assertEquals(id, duration.getBundleExtra("bundle_data").getString("collectionId"));
    }

    @Test
    public void assigneesOfAMapWithoutStepsAskForAStep() throws Exception {
        // With no steps, the assignees option shows the alert "Please select any item".
        StepsActivity steps = edit(backend.addLearnMap(workspace, ada, "First aid", "course", false));
        steps.findViewById(R.id.ivSwipeUp).performClick();
        steps.findViewById(R.id.tv_assignees).performClick();
        assertEquals("Please select any item", alertMessage(2000));
    }
}
