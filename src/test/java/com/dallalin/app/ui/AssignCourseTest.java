package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.signIn;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.ok;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.screen;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static com.dallalin.app.ui.LearnMapTestSupport.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AssignCourseActivity;
import com.dallalin.app.ui.activity.AssigneesActivity;
import com.dallalin.app.ui.activity.StepsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J67-J70: assigning a course to members and groups, and its assignees: reset a due date, remove. */
@RunWith(RobolectricTestRunner.class)
public class AssignCourseTest {

    private BackendServer backend;
    private Account ada, bob, carl;
    private Workspace workspace;
    /**
     * The learn map's id; the assign screen receives it as collectionId, and edit() uses it to
     * open the steps screen.
     */
    private String course;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Byte", "secret1");
        carl = backend.addAccount("carl@example.com", "carl", "Carl Cog", "secret1");
        workspace = backend.addWorkspace(ada, "Analytical");
        backend.addMember(workspace, bob);
        backend.addMember(workspace, carl);
        course = backend.addLearnMap(workspace, ada, "Steam", "course", true);
        backend.addStep(course, "Boilers", "editor");
        signedIn(backend, ada, workspace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the picker the view starts, ticks the rows of its list, taps assign and hands its result back. */
    private void pick(Activity from, int view, int listId, int... rows) throws Exception {
        // The intent the tap started for result; Robolectric does not launch it, so the picker is
        // opened from it.
        Intent started = startedForResult(from, from.findViewById(view)::performClick).intent;
        Activity picker = open(started);
        RecyclerView list = picker.findViewById(listId);
        for (int n : rows) {
            row(list, n).findViewById(R.id.chkAssign).performClick();
        }
        picker.findViewById(R.id.btn_assign).performClick();
        // The picker must finish with RESULT_OK before its result is passed on, or the opening
        // screen would get a result the picker never gave.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not deliver results between activities on its own, so the picker's
        // result intent is handed back here.
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void membersPickedOnTwoVisitsAndAGroupAreAssigned() throws Exception {
        // The Club group is created with Carl only.
        String club = backend.addGroup(workspace, ada, "Club", carl);
        Bundle bundle = new Bundle();
        bundle.putString("collectionId", course);
        AssignCourseActivity assign = open(screen(AssignCourseActivity.class, bundle));
        assertTrue(waitUntil(() -> "Steam".contentEquals(((TextView) assign.findViewById(R.id.txt_lm_title)).getText()), 10000));
        // Two separate visits, each ticking one row; the "2 member(s)" count below shows the
        // second visit keeps the first pick.
        pick(assign, R.id.txt_members_count, R.id.rv_assign_user, 2);
        pick(assign, R.id.txt_members_count, R.id.rv_assign_user, 3);
        pick(assign, R.id.txt_groups_count, R.id.rvAssignUser, 0);
        assertEquals("2 member(s)", ((TextView) assign.findViewById(R.id.txt_members_count)).getText().toString());
        assertEquals("1 group(s)", ((TextView) assign.findViewById(R.id.txt_groups_count)).getText().toString());
        assign.findViewById(R.id.btn_assign).performClick();
        assertEquals("Course assigned", ok());
        // Choosing the group adds Ada, and Carl is listed once even though he was both picked and
        // in the group.
        assertEquals(Arrays.asList("bob@example.com", "carl@example.com", "ada@example.com"),
                backend.assignments(course).stream().map(a -> a.split(" ")[0]).collect(java.util.stream.Collectors.toList()));
        // The group created with Carl alone also lists Ada, who made it.
        assertEquals(Arrays.asList("ada@example.com", "carl@example.com"), backend.groupMembers(club));
    }

    @Test
    public void selectAllPicksEveryoneAndClearingItNone() throws Exception {
        // With an enterprise set and a real sign-in, the header row is named after the workspace
        // signed in to.
        backend.setEnterpriseId(workspace, backend.addEnterprise("Analytical Co", "ada@example.com", "").getId());
        signIn("ada@example.com", "secret1");
        Bundle bundle = new Bundle();
        bundle.putString("collectionId", course);
        AssignCourseActivity assign = open(screen(AssignCourseActivity.class, bundle));
        Activity picker = open(startedForResult(assign, assign.findViewById(R.id.txt_members_count)::performClick).intent);
        RecyclerView list = picker.findViewById(R.id.rv_assign_user);
        // Waiting for row 3 means the header and all three users have loaded.
        row(list, 3);
        assertEquals("the workspace signed in to", "Everyone In Analytical\n3 Users", ((TextView) row(list, 0).findViewById(R.id.tvAll)).getText().toString());
        row(list, 0).findViewById(R.id.chkHeader).performClick();
        // The second tap clears the first, so no one is picked and assigning is refused.
        row(list, 0).findViewById(R.id.chkHeader).performClick();
        picker.findViewById(R.id.btn_assign).performClick();
        assertEquals("Select any user to assign", ok());
        row(list, 0).findViewById(R.id.chkHeader).performClick();
        picker.findViewById(R.id.btn_assign).performClick();
        // A single tick on the header picks all three users.
        assertEquals(3, shadowOf(picker).getResultIntent().getExtras().getParcelableArrayList("userDataList").size());
    }

    /** Opens the duration screen of the course's first assignee, as its row's reset does. */
    private Activity duration() throws Exception {
        StepsActivity steps = LearnMapTestSupport.edit(course);
        AssigneesActivity assignees = open(startedForResult(steps, steps.findViewById(R.id.tv_assignees)::performClick).intent);
        // Row 0 is the course's first assignee; its reset starts the duration screen.
        return open(startedForResult(assignees, row(assignees.findViewById(R.id.rvAssignUser), 0).findViewById(R.id.tvReset)::performClick).intent);
    }

    @Test
    public void aResetKeepsTheEndDateTheScreenShows() throws Exception {
        backend.assignCourse(course, "2030-01-01T10:00:00Z", bob);
        Activity duration = duration();
        // Ticking chkEnd makes the end date and time part of the save.
        duration.findViewById(R.id.chkEnd).performClick();
        ((TextView) duration.findViewById(R.id.etEndDate)).setText("06/02/2031");
        ((TextView) duration.findViewById(R.id.etEndTime)).setText("05:00 PM");
        duration.findViewById(R.id.btn_save).performClick();
        assertEquals("Dates updated", ok());
        String ended = backend.assignments(course).get(0);
        // Three parts: the e-mail, the due date and the end date just set.
        assertEquals(3, ended.split(" ").length);

        // Reopened and saved untouched, the screen must send back the end date it showed, leaving
        // the string unchanged.
        duration().findViewById(R.id.btn_save).performClick();
        assertEquals("Dates updated", ok());
        assertEquals(ended, backend.assignments(course).get(0));
    }

    @Test
    public void aPmResetAndTwoRemovalsTouchOnlyTheirRows() throws Exception {
        backend.assignCourse(course, "2030-01-01T10:00:00Z", ada, bob, carl);
        StepsActivity steps = LearnMapTestSupport.edit(course);
        AssigneesActivity assignees = open(startedForResult(steps, steps.findViewById(R.id.tv_assignees)::performClick).intent);
        RecyclerView list = assignees.findViewById(R.id.rvAssignUser);
        // Row 1's reset; the final check shows it is Bob's row.
        Activity duration = open(startedForResult(assignees, row(list, 1).findViewById(R.id.tvReset)::performClick).intent);
        ((TextView) duration.findViewById(R.id.edt_lm_date)).setText("06/01/2031");
        ((TextView) duration.findViewById(R.id.edt_lm_time)).setText("04:45 PM");
        duration.findViewById(R.id.btn_save).performClick();
        assertEquals("Dates updated", ok());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected value is 04:45 PM read in the JVM's default zone and written as UTC, so
        // with a UTC default it is 2031-06-01T16:45:00Z. PM must become hour 16, not 04.
        String pm = utc.format(new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH).parse("06/01/2031 04:45 PM"));
        // Row 0 is removed first; the wait makes sure the list has shrunk before the next tap uses
        // row 1.
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        row(list, 1).findViewById(R.id.ivDelete).performClick();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        // Only Bob, the row that was reset, remains, with the new due date and no change caused by
        // the removals.
        assertEquals(Arrays.asList("bob@example.com " + pm), backend.assignments(course));
    }
}
