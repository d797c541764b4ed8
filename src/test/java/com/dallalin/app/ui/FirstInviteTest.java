/*
 * Tests the invite screen shown right after a workspace is created. setUp signs Ada in, creates
 * Engines through the create screen and confirms its alert. It then builds the invite activity
 * from the Intent the create screen started, and waits until Pref holds a non-empty community_id.
 * The tests then compare backend invitations and mails, and the share and SMS Intents, against
 * what the screen shows.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.signIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.NewWorkSpaceInviteScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Invitation;
import backend.Mail;
import backend.Workspace;

/** J15: inviting people right after creating a workspace, by e-mail, link or SMS, then on to home. */
@RunWith(RobolectricTestRunner.class)
public class FirstInviteTest {

    private BackendServer backend;
    private NewWorkSpaceInviteScreenActivity invite;
    private Workspace engines;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        // Signs Ada in and opens the create-workspace screen through CreateWorkspaceTest's helper.
        CreateNewWorkspaceScreenActivity create = CreateWorkspaceTest.open(signIn("ada@example.com", "secret1"));
        create.etWorkSpaceName.setText("Engines");
        create.findViewById(R.id.btn_create_work_space_button_create_work_space).performClick();
        assertTrue(tapOk("Your workspace Engines has been created."));
        // The invite screen is built from the Intent the create screen started, so it receives
        // that screen's extras. Without them the creator and workspace name checks below would
        // have nothing to show.
        invite = Robolectric.buildActivity(NewWorkSpaceInviteScreenActivity.class, nextStarted(create, 5000)).setup().get();
        // The backend is fresh, so the only workspace is the one just created.
        engines = backend.workspaces().get(0);
        assertTrue(waitUntil(() -> !Pref.getValue(context(), "community_id", "").isEmpty(), 10000));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void inviteByEmail(String email) {
        ((TextView) invite.findViewById(R.id.edt_new_work_space_invite_email_address)).setText(email);
        invite.findViewById(R.id.txt_new_work_space_invite_invite_email_button).performClick();
    }

    @Test
    public void theCreatorInvitesByEmailLinkAndSmsThenGoesHome() throws Exception {
        assertEquals("Engines", ((TextView) invite.findViewById(R.id.txt_new_work_space_invite_work_space_name)).getText().toString());
        assertEquals("ada@example.com", ((TextView) invite.findViewById(R.id.txt_new_work_space_invite_work_space_creator)).getText().toString());

        inviteByEmail("bob@example.com");
        assertTrue(tapOk("An invitation to join Engines has been sent to bob@example.com."));
        // One e-mail invite is expected to leave two invitation records. The second of these names
        // the workspace's community and Bob's address.
        assertTrue(waitUntil(() -> backend.invitations().size() == 2, 10000));
        Invitation toCommunity = backend.invitations().get(1);
        assertEquals(engines.getCommunityId(), toCommunity.getCommunity().getId());
        assertEquals("bob@example.com", toCommunity.getEmail());
        // A successful invite empties the address field; the test waits for that before reading
        // the mail.
        assertTrue(waitUntil(() -> ((TextView) invite.findViewById(R.id.edt_new_work_space_invite_email_address)).getText().length() == 0, 5000));
        Mail mail = backend.mails().get(0);
        assertEquals("bob@example.com", mail.getTo());
        // The mail's code carries the address URL-encoded, with "@" written as "%40".
        assertTrue(mail.getCode().contains("user_email=bob%40example.com"));

        invite.findViewById(R.id.txt_new_work_space_invite_get_invite_link).performClick();
        // The started Intent wraps the share Intent under EXTRA_INTENT, as a chooser does, so the
        // text is read from the inner Intent.
        Intent share = nextStarted(invite, 2000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(engines.getInviteLink()));
        invite.findViewById(R.id.txt_new_work_space_invite_invite_from_contact).performClick();
        Intent sms = nextStarted(invite, 2000);
        // "sms:" with no number leaves the user to choose a recipient. Only the body carries the
        // link.
        assertEquals("sms:", sms.getDataString());
        assertEquals("Ada Lovelace invited to join the workspace: " + engines.getInviteLink(), sms.getStringExtra("sms_body"));

        invite.findViewById(R.id.btn_new_work_space_invite_btn_looks_good).performClick();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(invite, 2000).getComponent().getClassName());
    }

    @Test
    public void anAddressAlreadyInvitedIsRefused() throws Exception {
        inviteByEmail("bob@example.com");
        assertTrue(tapOk("An invitation to join Engines has been sent to bob@example.com."));
        assertTrue(waitUntil(() -> backend.invitations().size() == 2, 10000));
        // The test waits for the first invite to clear the field before it types the address
        // again. Otherwise a late clear could wipe the second entry.
        assertTrue(waitUntil(() -> ((TextView) invite.findViewById(R.id.edt_new_work_space_invite_email_address)).getText().length() == 0, 5000));
        inviteByEmail("bob@example.com");
        assertTrue(waitUntil(() -> "bob@example.com has already been invited to Engines.".equals(alertMessage()), 10000));
        // The refused invite adds no invitation and sends no mail: the counts stay at 2 and 1.
        assertEquals(2, backend.invitations().size());
        assertEquals(1, backend.mails().size());
        // Unlike a success, a refusal leaves the address in the field.
        assertEquals("bob@example.com", ((TextView) invite.findViewById(R.id.edt_new_work_space_invite_email_address)).getText().toString());
    }
}
