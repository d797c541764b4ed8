/*
 * Drives the topic picker the way the Ask screen opens it: a bundle holding the chosen names as a
 * comma-ended string and their ids as an array. Tests add topics through the backend's
 * QuestionStore, then type in the search field and tap add. The picker then either creates the
 * topic on the backend and lists it, refuses it with a toast, or reports with an alert that the
 * workspace already has it. Done returns the choice in the result intent, in the same two forms it
 * came in.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.row;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.TopicsListScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;

/** J36: picking topics for a question, and creating a new one. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    private BackendServer backend;
    private Account ada;
    private Workspace workspace;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        signedIn(backend, ada, workspace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The picker as the Ask screen opens it, with the topics already chosen. */
    private static TopicsListScreenActivity picker(String topics, String... ids) {
        Bundle bundle = new Bundle();
        // Each chosen name is followed by a comma, as in "Gears,".
        bundle.putString("TOPICS", topics);
        bundle.putStringArray("TOPIC_IDS", ids);
        // An empty list: no topic is disabled in the picker.
        bundle.putStringArrayList("DISABLE_TOPICS", new ArrayList<>());
        // The whole bundle travels under the single "bundle_data" extra.
        return open(TopicsListScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
    }

    private static String name(TopicsListScreenActivity picker, int n) throws InterruptedException {
        // Reads the topic name shown in row n of the picker's list.
        return ((TextView) row(picker, R.id.rv_choose_topics_list, n).findViewById(R.id.txt_row_explore_topics_topic_name)).getText().toString();
    }

    private static int count(TopicsListScreenActivity picker) {
        return ((RecyclerView) picker.findViewById(R.id.rv_choose_topics_list)).getAdapter().getItemCount();
    }

    @Test
    public void aNewTopicIsCreatedAndPickedBesideTheChosenOne() throws Exception {
        QuestionStore.Topic gears = backend.questions().addTopic(workspace.getId(), ada, "Gears");
        // Gears is passed in as already chosen, both by name and by id.
        TopicsListScreenActivity picker = picker("Gears,", gears.getId());
        assertEquals("Gears", name(picker, 0));

        ((EditText) picker.findViewById(R.id.edt_choose_topic_search)).setText("Cams");
        picker.findViewById(R.id.img_choose_topic_add).performClick();
        // Two rows means the list now holds Gears and the new topic; up to 10000 ms are allowed
        // for the backend round trip.
        assertTrue("the new topic shows in the list", waitUntil(() -> count(picker) == 2, 10000));
        // The new topic is shown first, at row 0, ahead of Gears.
        assertEquals("Cams", name(picker, 0));
        QuestionStore.Topic cams = backend.questions().topicNamed(workspace.getId(), "Cams");
        // The backend records the signed-in account as the topic's creator.
        assertEquals(ada, cams.getCreator());

        // Tapping the new row picks it, next to Gears, which was chosen already.
        row(picker, R.id.rv_choose_topics_list, 0).findViewById(R.id.ll_explore_topics_row).performClick();
        picker.findViewById(R.id.txt_choose_topic_done).performClick();
        Bundle result = shadowOf(picker).getResultIntent().getExtras();
        // The new name is appended after the chosen one, and the ids below follow the same order.
        assertEquals("Gears,Cams,", result.getString("TOPICS"));
        assertArrayEquals(new String[]{gears.getId(), cams.getId()}, result.getStringArray("TOPIC_IDS"));
    }

    @Test
    public void aTopicTheWorkspaceHasIsNotMadeTwice() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // %02d makes the names "Topic 01" through "Topic 11".
            backend.questions().addTopic(workspace.getId(), ada, String.format("Topic %02d", i));
        }
        TopicsListScreenActivity picker = picker("");
        // Only 10 rows show although 11 topics exist.
        assertTrue(waitUntil(() -> count(picker) == 10, 10000));
        EditText search = picker.findViewById(R.id.edt_choose_topic_search);

        // Typed in lower case; this name is refused at once with a toast, and no dialog or backend
        // wait is needed.
        search.setText("topic 01");
        picker.findViewById(R.id.img_choose_topic_add).performClick();
        assertEquals("Topic already associated with this question.", ShadowToast.getTextOfLatestToast());

        // This name gets an alert naming the text as typed, in lower case, not as the backend
        // spells it.
        search.setText("topic 11");
        picker.findViewById(R.id.img_choose_topic_add).performClick();
        assertEquals("The topic \"topic 11\" already exists.", alertMessage(10000));
        // Still 11: neither attempt created a topic.
        assertEquals(11, backend.questions().topics(workspace.getId()).size());
    }
}
