/*
 * Exercises the screens for a question and its answers: the feed detail, the answer player, the
 * single-answer screen, shared links and splash routing, all under Robolectric against a local
 * backend. setUp seeds one question by bob with two answers: a text answer from ada, then a video
 * answer that bob uploads through the upload endpoint. After setUp, second refers to the video
 * answer. The tests start screens with AskSupport.open, then poll with waitUntil. They check both
 * the views and the backend's own objects, such as upvoters, favourites and comments. Some tests
 * sign in again as bob, or expire the token first, to check the same screens for another member or
 * across token renewal.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.shows;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.AskSupport.open;
import static com.dallalin.app.ui.AskSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.QuestionAnswerActivity;
import com.dallalin.app.ui.activity.SplashScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import backend.BackendServer;
import backend.QuestionStore;
import backend.Workspace;

/** J30-J33: a question with its answers, one answer, the answer player and comments. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {

    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace workspace;
    /**
     * question and second are set in setUp and read by every test. second is the answer at index
     * 1, the video.
     */
    private QuestionStore.Question question;
    private QuestionStore.Answer second;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        backend.addMember(workspace, bob);
        signedIn(backend, ada, workspace);
        // The question is asked by bob, so ada, who is signed in, sees it as a member's question
        // in her feed.
        question = backend.questions().addQuestion(workspace.getId(), bob, "How do gears mesh?");
        backend.questions().addAnswer(question, ada, "Tooth by tooth.");
        // The upload uses a token freshly issued for bob as the Bearer header. Asserting status
        // 200 ensures the video answer is stored before index 1 is read.
        assertEquals(200, AppTestSupport.upload(backend, "Bearer " + backend.issueTokens(bob).authToken, "answer_a_question", "video", AppTestSupport.mp4(3),
                "workspace_id", workspace.getId(), "question_id", question.getId(), "answer", "Watch this."));
        // Index 1 relies on the answers list keeping insertion order: the text answer first, then
        // the video answer.
        second = question.getAnswers().get(1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aQuestionOpensFromTheFeedWithItsAnswersAndTheSecondAnswerPlaysAndTakesVotesAndComments() throws Exception {
        // The empty intent relies on the preferences that signedIn wrote in setUp.
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        waitUntil(() -> home.findViewById(R.id.rc_home_frag_home_feed) != null, 5000);
        row(home.findViewById(R.id.rc_home_frag_home_feed), 0).findViewById(R.id.row_feed).performClick();
        FeedDetailScreenActivity detail = open(FeedDetailScreenActivity.class, nextStarted(home, 5000));
        // "2 Answer(s)" counts both seeded answers. The text answer must also be listed.
        assertTrue(waitUntil(() -> shows(detail, "2 Answer(s)") && shows(detail, "Tooth by tooth."), 10000));

        // Tapping the video frame of row 1 starts the player. The upvote check below shows the
        // player acts on second.
        row(detail.findViewById(R.id.rc_feed_detail), 1).findViewById(R.id.frame_row_feed_video).performClick();
        AnswerPlayerScreenActivity player = open(AnswerPlayerScreenActivity.class, nextStarted(detail, 5000));
        assertTrue("the uploaded video streams", AppTestSupport.plays(player));
        player.findViewById(R.id.ll_exo_upvote).performClick();
        // The vote is checked on the backend's answer object before the count shown in the player.
        assertTrue("the second answer is voted on", waitUntil(() -> second.getUpvoters().contains(ada), 10000));
        assertTrue(waitUntil(() -> "1".equals(((TextView) player.findViewById(R.id.txt_exo_upvote)).getText().toString()), 10000));

        // The comment button opens the bottom sheet that holds the comment field, its submit
        // button and the comment list.
        player.findViewById(R.id.ll_exo_comment).performClick();
        ((TextView) player.findViewById(R.id.edt_btm_sheet_comments_comment)).setText("Clear video");
        player.findViewById(R.id.btn_btm_sheet_submit_comment).performClick();
        RecyclerView comments = player.findViewById(R.id.rv_btm_sheet_comments_list);
        assertTrue(waitUntil(() -> comments.getAdapter().getItemCount() == 1 && shows(player, "Clear video"), 10000));
        // The comment must also be stored on the second answer, as its first comment.
        assertEquals("Clear video", second.getComments().get(0).getText());
    }

    /** The player of the second answer, opened with its question's and its own id as a push opens it, once it plays. */
    private AnswerPlayerScreenActivity playerOfTheSecondAnswer() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("question_id", question.getId());
        bundle.putString("workspace_id", workspace.getId());
        bundle.putString("answer_id", second.getId());
        AnswerPlayerScreenActivity player = open(AnswerPlayerScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
        // The helper asserts playback before returning, so callers always act on a player that is
        // ready.
        assertTrue(AppTestSupport.plays(player));
        return player;
    }

    @Test
    public void anAnswerOpenedByItsIdsCountsItsOwnFavourites() throws Exception {
        playerOfTheSecondAnswer().findViewById(R.id.ll_exo_fav).performClick();
        assertTrue(waitUntil(() -> second.getFavouredBy().contains(ada), 10000));
        // A new player loads the favourite state from the server, so its count of 1 comes from the
        // stored favourite, not from the earlier screen.
        AnswerPlayerScreenActivity again = playerOfTheSecondAnswer();
        TextView count = again.findViewById(R.id.txt_exo_fav);
        assertEquals("1", count.getText().toString());
        again.findViewById(R.id.ll_exo_fav).performClick();
        assertTrue(waitUntil(() -> !second.getFavouredBy().contains(ada), 10000));
        // A second tap removes the favourite. The count on this new screen drops back to "0".
        assertTrue(waitUntil(() -> "0".equals(count.getText().toString()), 5000));
    }

    @Test
    public void aQuestionOpenedFromAPushWithoutFeedDetailsCanBeAnswered() throws Exception {
        // The bundle holds only the question id, so the detail screen must fetch the question
        // itself.
        Bundle bundle = new Bundle();
        bundle.putString("question_id", question.getId());
        FeedDetailScreenActivity detail = open(FeedDetailScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
        assertTrue(waitUntil(() -> shows(detail, "How do gears mesh?"), 10000));
        detail.findViewById(R.id.txt_feed_answer_it).performClick();
        Intent answerIt = nextStarted(detail, 5000);
        assertEquals(AnswerAQuestionScreenActivity.class.getName(), answerIt.getComponent().getClassName());
        assertEquals(question.getId(), answerIt.getBundleExtra("bundle_data").getString("question_id"));
    }

    @Test
    public void oneAnswerOpensWithItsQuestionAndItsCommentsComePageByPage() throws Exception {
        // Twelve comments are more than one page, which holds 10.
        for (int i = 1; i <= 12; i++) {
            backend.questions().addComment(second, bob, "Note " + i);
        }
        Bundle bundle = new Bundle();
        bundle.putString("question_id", question.getId());
        bundle.putString("answer_id", second.getId());
        QuestionAnswerActivity screen = open(QuestionAnswerActivity.class, new Intent().putExtra("bundle_data", bundle));
        assertTrue(waitUntil(() -> shows(screen, "How do gears mesh?") && shows(screen, "Watch this."), 10000));
        // The screen shows only the answer it was opened for, so the first answer's text is
        // absent.
        assertFalse(shows(screen, "Tooth by tooth."));

        screen.findViewById(R.id.img_row_feed_comments).performClick();
        RecyclerView comments = screen.findViewById(R.id.rv_btm_sheet_comments_list);
        // "Note 12", the latest comment, appears on the first page, so comments come newest first.
        assertTrue(waitUntil(() -> comments.getAdapter().getItemCount() == 10 && shows(screen, "Note 12"), 10000));
        // A scroll far past the end reaches the last row and loads the next page, which brings the
        // count to 12.
        comments.scrollBy(0, 5000);
        assertTrue("the second page follows", waitUntil(() -> comments.getAdapter().getItemCount() == 12, 10000));
    }

    /** The link at the end of the text the screen last shared (the chooser's ACTION_SEND). */
    private static String sharedLink(Activity screen) throws InterruptedException {
        // The started intent is the chooser, and its EXTRA_INTENT is the ACTION_SEND intent. The
        // link is whatever follows the last space; with no space, lastIndexOf returns -1 and the
        // whole text is returned.
        String text = nextStarted(screen, 5000).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** The screen the splash opens for the link, tapped in another app. */
    private static Intent tapped(String link) throws InterruptedException {
        // The splash is opened with an ACTION_VIEW intent for the link. The helper returns the
        // screen the splash then starts, waiting up to 10 seconds.
        return nextStarted(open(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))), 10000);
    }

    @Test
    public void theQuestionAndAnswerLinksSharedFromTheFeedOpenThemForAnotherMember() throws Exception {
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        waitUntil(() -> home.findViewById(R.id.rc_home_frag_home_feed) != null, 5000);
        // The same feed row is used for both shares, which take the question link and then the
        // answer link.
        View feedRow = row(home.findViewById(R.id.rc_home_frag_home_feed), 0);
        feedRow.findViewById(R.id.txt_feed_no_of_feed_share_que).performClick();
        String questionLink = sharedLink(home);
        feedRow.findViewById(R.id.txt_feed_no_of_feed_share).performClick();
        String answerLink = sharedLink(home);

        // The links are opened after signing in as bob, so they are checked for another member of
        // the workspace.
        signedIn(backend, bob, workspace);
        Intent detail = tapped(questionLink);
        assertEquals(FeedDetailScreenActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(question.getId(), detail.getBundleExtra("bundle_data").getString("question_id"));
        FeedDetailScreenActivity shown = open(FeedDetailScreenActivity.class, detail);
        assertTrue(waitUntil(() -> shows(shown, "How do gears mesh?"), 10000));

        Intent answer = tapped(answerLink);
        assertEquals(QuestionAnswerActivity.class.getName(), answer.getComponent().getClassName());
        // The answer link names the first answer, the text answer that the feed row's share refers
        // to.
        assertEquals(question.getAnswers().get(0).getId(), answer.getBundleExtra("bundle_data").getString("answer_id"));
        QuestionAnswerActivity one = open(QuestionAnswerActivity.class, answer);
        assertTrue(waitUntil(() -> shows(one, "How do gears mesh?") && shows(one, "Tooth by tooth."), 10000));
    }

    @Test
    public void aQuestionOpenedWithAnExpiredTokenShowsOnceTheTokenIsRenewed() throws Exception {
        // The token is expired before any screen opens, so the detail screen's first request meets
        // it. The question can show only after the token is renewed and the request retried.
        backend.expireAuthToken(Pref.getValue(context(), "auth_token", ""));
        Bundle bundle = new Bundle();
        bundle.putString("question_id", question.getId());
        FeedDetailScreenActivity detail = open(FeedDetailScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
        assertTrue(waitUntil(() -> shows(detail, "How do gears mesh?"), 10000));
    }
}
