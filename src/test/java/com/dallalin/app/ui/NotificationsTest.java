/*
 * Robolectric tests for notifications, both the in-app list and pushes from the messaging service.
 * setUp seeds a workspace of the signed-in account with a second member, a question by the first
 * account and an answer by the second; told() stores a notification of a given type for the
 * signed-in account. The first test goes from the home bell through the unread and all tabs and
 * checks that tapping an entry marks it read and opens a screen chosen by its type. push() feeds a
 * data bundle to the messaging service and returns the intent behind the tap on the notification
 * it posted, which the last two tests check per type.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.fcm.MyFirebaseMessagingService;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.NotificationsScreenActivity;
import com.dallalin.app.ui.activity.QuestionAnswerActivity;
import com.dallalin.app.ui.fragments.NotificationsAllFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.NotificationStore;
import backend.QuestionStore;
import backend.Workspace;

/** J28-J29: the notifications screen and pushes, each opening its target by type. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Workspace workspace;
    /**
     * The question asked by the signed-in account; every notification and push points at it.
     */
    private QuestionStore.Question question;
    /**
     * The other member's answer, whose id is sent with every notification type except a question
     * asked.
     */
    private QuestionStore.Answer answer;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        workspace = backend.addWorkspace(ada, "Engines");
        backend.addMember(workspace, bob);
        signedIn(backend, ada, workspace);
        question = backend.questions().addQuestion(workspace.getId(), ada, "How do gears mesh?");
        answer = backend.questions().addAnswer(question, bob, "Tooth by tooth.");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private NotificationStore.Notification told(int type) {
        // A question-asked notification carries an empty answer id; every other type carries the
        // seeded answer's id.
        backend.notifications().add(ada, bob, type, workspace.getId(), question.getId(), type == NotificationStore.QUESTION_ASKED ? "" : answer.getId());
        // Returns the first entry of the account's list in this workspace, which the tests take to
        // be the one just added.
        return backend.notifications().of(ada, workspace.getId()).get(0);
    }

    @Test
    public void theUnreadTabListsWhatIsNewAndTappingOneMarksItReadAndOpensTheAnswer() throws Exception {
        NotificationStore.Notification asked = told(NotificationStore.QUESTION_ASKED);
        NotificationStore.Notification answered = told(NotificationStore.ANSWERED);
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        // The bell shows "2" for the two unread notifications added just above.
        assertTrue("the bell counts them", waitUntil(() -> shows(home, "2"), 10000));
        home.findViewById(R.id.img_home_frag_notifications_button).performClick();
        NotificationsScreenActivity screen = open(NotificationsScreenActivity.class, nextStarted(home, 5000));
        // The first fragment on the screen is the unread tab.
        NotificationsAllFragment unread = (NotificationsAllFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(waitUntil(() -> unread.unReadNotificationsList.size() == 2 && shows(screen, "Bob Babbage answered your question: How do gears mesh?"), 10000));

        // The first unread row is the answered notification, so tapping it opens the
        // question-and-answer screen with that answer's id in "bundle_data".
        row(unread.rcUnreadList, 0).findViewById(R.id.ll_row_notification_all).performClick();
        Intent opened = nextStarted(screen, 10000);
        assertEquals(QuestionAnswerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(answer.getId(), opened.getBundleExtra("bundle_data").getString("answer_id"));
        assertTrue(answered.isRead());
        assertFalse(asked.isRead());

        TabLayout tabBar = screen.findViewById(R.id.tab_notifications_tabs);
        // Tab 1 lists all notifications, so it still holds two, including the one just read.
        tabBar.getTabAt(1).select();
        assertTrue("all keeps the read one", waitUntil(() -> ((NotificationsAllFragment) screen.getSupportFragmentManager()
                .getFragments().get(1)).readNotificationsList.size() == 2, 10000));
        tabBar.getTabAt(0).select();
        assertTrue("unread drops it", waitUntil(() -> unread.unReadNotificationsList.size() == 1, 10000));
        row(unread.rcUnreadList, 0).findViewById(R.id.ll_row_notification_all).performClick();
        // The only unread entry left is the question asked, and that type opens Home.
        assertEquals("a question asked opens Home", HomeScreenActivity.class.getName(), nextStarted(screen, 10000).getComponent().getClassName());
    }

    private Intent push(String data) throws Exception {
        Bundle bundle = new Bundle();
        // The test data reads like "key=value&key=value"; each pair is split at its first '=', so
        // "workspace_logo=" gives an empty value.
        for (String pair : data.split("&")) {
            bundle.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A new service is built for every push.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        List<Notification> shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns null when nothing was posted; otherwise it returns the intent saved in the
        // content PendingIntent of the last notification posted.
        return shown.isEmpty() ? null : shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheAnsweredQuestionAndReadsIt() throws Exception {
        NotificationStore.Notification answered = told(NotificationStore.ANSWERED);
        // Type 2 is an answer notification; its notification id lets the opened screen mark the
        // stored notification read.
        Intent tap = push("notification_type=2&question_id=" + question.getId() + "&workspace_id=" + workspace.getId()
                + "&workspace_logo=&notification_id=" + answered.getId() + "&body=Bob answered your question");
        List<Notification> shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The push's "body" becomes the notification's text.
        assertEquals("Bob answered your question", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        FeedDetailScreenActivity detail = open(FeedDetailScreenActivity.class, tap);
        assertTrue(waitUntil(() -> shows(detail, "How do gears mesh?") && shows(detail, "Tooth by tooth."), 10000));
        // Opening the detail screen marks the stored notification read, which can happen after the
        // screen shows, so it is polled.
        assertTrue(waitUntil(answered::isRead, 10000));
    }

    @Test
    public void eachPushTypeOpensItsScreen() throws Exception {
        // The same ids and body are appended to every push below, so only the type and the release
        // flag differ.
        String ids = "&question_id=" + question.getId() + "&workspace_id=" + workspace.getId() + "&workspace_logo=&from_user_id=" + bob.getId() + "&body=b";
        // Type 1 opens the answer player, types 3 and 6 open favorite details, and type 5 opens
        // feed detail.
        assertEquals(AnswerPlayerScreenActivity.class.getName(), push("notification_type=1" + ids).getComponent().getClassName());
        assertEquals(FavoritesDetailsScreenActivity.class.getName(), push("notification_type=3" + ids).getComponent().getClassName());
        assertEquals(FeedDetailScreenActivity.class.getName(), push("notification_type=5" + ids).getComponent().getClassName());
        assertEquals(FavoritesDetailsScreenActivity.class.getName(), push("notification_type=6" + ids).getComponent().getClassName());
        // Type 13 opens Home unless "is_release" is true; then its intent carries the app's store
        // page as its data.
        assertEquals(HomeScreenActivity.class.getName(), push("notification_type=13&is_release=false" + ids).getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.dallalin.app", push("notification_type=13&is_release=true" + ids).getDataString());
    }
}
