/*
 * Checks the two text-like step editors of a learn map: the rich-text editor and the web-link
 * editor. setUp signs ada into a workspace and adds one map. Each test adds a single step, opens
 * the map's steps screen with edit, follows the first row's img_next to that step's editor, and
 * saves. Bad input is refused before any backend call, and the refusal message is read through
 * ok(). A good save finishes the editor, and storedContent reads the result back from the
 * backend's copy of the map.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.edit;
import static com.dallalin.app.ui.LearnMapTestSupport.loaded;
import static com.dallalin.app.ui.LearnMapTestSupport.ok;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static com.dallalin.app.ui.LearnMapTestSupport.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.HtmlEditorActivity;
import com.dallalin.app.ui.activity.StepsActivity;
import com.dallalin.app.ui.activity.WebContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J56: the rich-text (editor) step and the web-content step. */
@RunWith(RobolectricTestRunner.class)
public class TextStepTest {

    private BackendServer backend;
    private Account ada;
    /**
     * The id of the one map every test edits; steps are added to it per test.
     */
    private String mapId;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        Workspace workspace = backend.addWorkspace(ada, "Analytical");
        signedIn(backend, ada, workspace);
        mapId = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String storedContent() {
        // Index 0 is right because each test adds exactly one step to the map.
        return backend.learnMap(mapId, ada).getItems().get(0).getContent();
    }

    @Test
    public void aRichTextStepIsWrittenSavedAndShownAgain() throws Exception {
        backend.addStep(mapId, "Welcome", "editor");
        StepsActivity steps = edit(mapId);
        // startedForResult runs the click and returns the intent started for a result, so the
        // editor's returned data can be read after it finishes.
        ShadowActivity.IntentForResult toEditor = startedForResult(steps,
                row(steps.findViewById(R.id.rv_steps), 0).findViewById(R.id.img_next)::performClick);
        HtmlEditorActivity editor = open(toEditor.intent);
        assertTrue(loaded());
        // Saving with the editor still empty is refused with a message instead of a save.
        editor.findViewById(R.id.txt_save).performClick();
        assertEquals("Please add some content", ok());

        ((EditText) editor.findViewById(R.id.edt_content)).setText("<b>Leave</b> by the stairs");
        editor.findViewById(R.id.txt_save).performClick();
        // Finishing is the sign that the save was answered; the wait allows up to 10000 ms for the
        // backend round trip.
        assertTrue(waitUntil(editor::isFinishing, 10000));
        assertEquals("<b>Leave</b> by the stairs", storedContent());
        // Besides storing the content, the editor hands it back to the steps screen under the
        // "content" extra.
        assertEquals("<b>Leave</b> by the stairs", shadowOf(editor).getResultIntent().getStringExtra("content"));

        // Reopening from the same steps screen has to show the saved markup again.
        HtmlEditorActivity again = open(startedForResult(steps,
                row(steps.findViewById(R.id.rv_steps), 0).findViewById(R.id.img_next)::performClick).intent);
        // The editor fills its field after loading, so the text is polled rather than read once.
        assertTrue(waitUntil(() -> ((EditText) again.findViewById(R.id.edt_content)).getText().toString()
                .equals("<b>Leave</b> by the stairs"), 10000));
    }

    @Test
    public void aWebStepTakesOnlyALink() throws Exception {
        backend.addStep(mapId, "Floor plan", "web_content");
        StepsActivity steps = edit(mapId);
        // Unlike the editor step, the web step is started with a plain start, so nextStarted picks
        // it up.
        row(steps.findViewById(R.id.rv_steps), 0).findViewById(R.id.img_next).performClick();
        WebContentActivity web = open(nextStarted(steps, 5000));
        assertTrue(loaded());
        EditText link = web.findViewById(R.id.edt_content);
        // Plain words are not a link and must be refused.
        link.setText("the second floor");
        web.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter a valid link", ok());
        // Zero update_item calls proves the check happens in the app before any request goes out.
        assertEquals(0, backend.callCount("update_item"));

        link.setText("https://example.com/floor-plan");
        web.findViewById(R.id.txt_save).performClick();
        assertTrue(waitUntil(web::isFinishing, 10000));
        // The stored content is exactly the typed link, with nothing added or trimmed.
        assertEquals("https://example.com/floor-plan", storedContent());
    }
}
