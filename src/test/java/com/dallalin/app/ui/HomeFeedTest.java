package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.HomeScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;

/** J25-J29: the home shell and feed, the learn-map and group feeds, notifications and pushes. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace workspace;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        backend.addMember(workspace, bob);
        signedIn(backend, ada, workspace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private View feedRow(HomeScreenActivity home, int n) throws InterruptedException {
        waitUntil(() -> home.findViewById(R.id.rc_home_frag_home_feed) != null, 5000);
        return row(home.findViewById(R.id.rc_home_frag_home_feed), n);
    }

    private static String count(HomeScreenActivity home, int id) {
        RecyclerView.ViewHolder row = ((RecyclerView) home.findViewById(R.id.rc_home_frag_home_feed)).findViewHolderForAdapterPosition(0);
        return row == null ? "" : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedShowsTheWorkspacesQuestionsWithUpvotesFavouritesAndComments() throws Exception {
        QuestionStore.Question question = backend.questions().addQuestion(workspace.getId(), ada, "How do gears mesh?");
        QuestionStore.Answer answer = backend.questions().addAnswer(question, bob, "Tooth by tooth.");
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        assertTrue(waitUntil(() -> shows(home, "How do gears mesh?") && shows(home, "Tooth by tooth."), 10000));

        feedRow(home, 0).findViewById(R.id.img_row_feed_upvotes_of_feed).performClick();
        assertTrue(waitUntil(() -> "1".equals(count(home, R.id.txt_feed_no_of_upvotes_reviewers)), 10000));
        assertTrue(answer.getUpvoters().contains(ada));
        feedRow(home, 0).findViewById(R.id.img_row_feed_upvotes_of_feed).performClick();
        assertTrue("a second tap takes the upvote back", waitUntil(() -> "0".equals(count(home, R.id.txt_feed_no_of_upvotes_reviewers)), 10000));
        assertTrue(answer.getUpvoters().isEmpty());

        feedRow(home, 0).findViewById(R.id.img_row_feed_rates_of_feed).performClick();
        assertTrue(waitUntil(() -> "1".equals(count(home, R.id.txt_feed_no_of_feed_reviewers)), 10000));
        assertTrue(question.getFavouredBy().contains(ada));

        feedRow(home, 0).findViewById(R.id.img_row_feed_comments).performClick();
        TextView comment = home.findViewById(R.id.edt_btm_sheet_comments_comment);
        comment.setText("Lovely answer");
        home.findViewById(R.id.btn_btm_sheet_submit_comment).performClick();
        RecyclerView comments = home.findViewById(R.id.rv_btm_sheet_comments_list);
        assertTrue(waitUntil(() -> comments.getAdapter().getItemCount() == 1 && shows(home, "Lovely answer"), 10000));
        assertEquals("Lovely answer", answer.getComments().get(0).getText());
        assertEquals("Bob is told", bob, backend.notifications().of(bob, workspace.getId()).get(0).getRecipient());
    }
}
