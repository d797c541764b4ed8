/*
 * Robolectric tests drive the workspace people screen against an in-process backend that is
 * started before each test and stopped after it. Each test reaches the screen through the
 * workspace menu with openPeople, then acts on rows through popup menus, clicks or synthetic touch
 * swipes. It checks both the screen's profilesList and the backend's record of favourites, blocks
 * and membership. Result dialogs are dismissed with tapOk, which also checks their message.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.WorkspaceMenuTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.ui.activity.WorkspacePeopleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J18: the workspace's people: favourite, block and unblock, open a profile, an admin's swipe to remove. */
@RunWith(RobolectricTestRunner.class)
public class WorkspacePeopleTest {

    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Account cy;
    private Workspace engines;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        cy = backend.addAccount("cy@example.com", "cy", "Cy Clark", "secret1");
        // Ada creates the workspace and acts in both tests; Bob and Cy are added as plain members.
        engines = backend.addWorkspace(ada, "Engines");
        backend.addMember(engines, bob);
        backend.addMember(engines, cy);
        // The removal test relies on this community to check that a removed member also leaves it.
        backend.addMandatoryCommunity(engines);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The people screen as the menu opens it, once it lists n people; they fit one page, so it asks
     * for no page past it.
     */
    private WorkspacePeopleScreenActivity openPeople(WorkSpaceMenuScreenActivity menu, int n) throws InterruptedException {
        // The count is taken before the click, so the later check sees only the requests this
        // opening made.
        int asked = backend.callCount("workspace_profiles");
        menu.findViewById(R.id.ll_work_space_menu_people).performClick();
        Intent intent = nextStarted(menu, 1000);
        WorkspacePeopleScreenActivity people = Robolectric.buildActivity(WorkspacePeopleScreenActivity.class, intent).setup().get();
        // The tests pass 2 for three members, with Bob as row 0 and Cy as row 1, so Ada does not
        // appear in her own list.
        assertTrue(waitUntil(() -> people.profilesList.size() == n && backend.inFlight() == 0, 5000));
        // The condition never holds, so this is a fixed 500 ms pause that gives any extra page
        // request time to reach the backend before the count is checked.
        waitUntil(() -> false, 500);
        assertEquals(asked + 1, backend.callCount("workspace_profiles"));
        return people;
    }

    /** Opens row n's menu and chooses its block item, whose title it returns. */
    private static String chooseBlock(RecyclerView list, int n) throws InterruptedException {
        row(list, n).findViewById(R.id.img_row_workspace_people_menu).performClick();
        // Robolectric does not display popups, so the shadow's latest menu is taken and its click
        // listener is called directly.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem block = popup.getMenu().findItem(R.id.user_menu_block);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(block);
        // The title shows the row's block state: "Block" for an unblocked person and "Unblock" for
        // a blocked one.
        return block.getTitle().toString();
    }

    @Test
    public void favouriteBlockThenUnblockAndOpenAProfile() throws Exception {
        WorkspacePeopleScreenActivity people = openPeople(openMenu(backend, ada, engines), 2);
        View bobRow = row(people.rvPeopleList, 0);
        assertEquals("Bob Babbage", ((TextView) bobRow.findViewById(R.id.txt_row_workspace_people_user_full_name)).getText().toString());
        bobRow.findViewById(R.id.img_row_workspace_people_favorite).performClick();
        // The tap only starts the change, so the test waits until the list entry shows the
        // favourite.
        assertTrue(waitUntil(() -> people.profilesList.get(0).isIs_favourite(), 5000));

        assertEquals("Block", chooseBlock(people.rvPeopleList, 1));
        assertTrue(tapOk("Cy Clark has been blocked."));
        // After the block, Cy is dropped from the open list and only Bob remains.
        assertEquals(1, people.profilesList.size());
        assertTrue(backend.hasBlocked(ada, cy));

        // A fresh screen lists both people again and Bob is still a favourite, so both states came
        // back from the backend rather than from the old screen.
        WorkspacePeopleScreenActivity again = openPeople(openMenu(backend, ada, engines), 2);
        assertTrue(again.profilesList.get(0).isIs_favourite());
        assertEquals("Unblock", chooseBlock(again.rvPeopleList, 1));
        assertTrue(tapOk("Cy Clark has been unblocked."));
        assertFalse(backend.hasBlocked(ada, cy));

        row(again.rvPeopleList, 0).performClick();
        Intent profile = nextStarted(again, 1000);
        assertEquals(FavoritesDetailsScreenActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the chosen person's id as "user_id" inside the "bundle_data"
        // bundle.
        assertEquals(bob.getId(), profile.getBundleExtra("bundle_data").getString("user_id"));
    }

    /** Drags the row from its right edge to its left as a finger would, drawing the list as it moves. */
    private static void swipeLeft(RecyclerView list, View item) throws InterruptedException {
        // The bitmap is at least 1 by 1, because a zero-sized list would fail createBitmap.
        // Drawing onto it lets the list's decorations run as they would on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()), Bitmap.Config.ARGB_8888));
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, item.getRight() - 10, y, 0));
        float x = item.getRight() - 10;
        for (int step = 1; step <= 10; step++) {
            // The finger moves in ten equal steps from 10 px inside the right edge to 10 px inside
            // the left edge. With right 1000 and width 1000, step 1 gives 990 - 98 = 892 and step
            // 10 gives 990 - 980 = 10.
            x = item.getRight() - 10 - step * (item.getWidth() - 20) / 10f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            list.draw(canvas);
            // A 20 ms pause between moves spreads the drag over time, as a finger would.
            waitUntil(() -> false, 20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A 600 ms pause lets the row settle before the final draw.
        waitUntil(() -> false, 600);
        list.draw(canvas);
    }

    /** Taps the list where the swiped row's rightmost button is drawn. */
    private static void tapUnderlayButton(RecyclerView list, View item) throws InterruptedException {
        // The touch lands 20 px inside the row's right edge, where the rightmost button sits once
        // the row is swiped.
        float x = item.getRight() - 20;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it goes down at the same point, so the list sees a tap
        // rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> false, 600);
    }

    @Test
    public void anAdminRemovesAPersonBySwipingTheRowLeft() throws Exception {
        WorkspacePeopleScreenActivity people = openPeople(openMenu(backend, ada, engines), 2);
        View cyRow = row(people.rvPeopleList, 1);
        swipeLeft(people.rvPeopleList, cyRow);
        // The row's old bounds are reused for the tap, because the swipe moves only its drawn
        // position.
        tapUnderlayButton(people.rvPeopleList, cyRow);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the confirm_delete dialog leads to the removal, so its message is checked before it
        // is accepted.
        assertEquals(people.getString(R.string.confirm_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(tapOk("Cy Clark has been removed from Engines."));
        assertEquals(1, people.profilesList.size());
        assertFalse(backend.isMember(engines, cy));
        // Removal from the workspace also removes Cy from its mandatory community.
        assertFalse(backend.communityMembers(engines).contains(cy));
    }
}
