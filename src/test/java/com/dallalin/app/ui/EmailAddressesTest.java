/*
 * Runs the create-workspace screen against a backend server that each test starts and stops, with
 * Ada's account added and signed in before the screen opens. Robolectric only records an activity
 * started for result, so each test captures the popup's intent and builds the popup itself. The
 * popup's result is then passed back to the screen by hand with receiveResult, as the system would
 * do. Outcomes are checked on screen and through the backend's recorded mails, addresses and
 * workspaces.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.signedIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.ChangeEmailAddressPopUpActivity;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import backend.Account;
import backend.BackendServer;
import backend.Mail;

/** J14: the e-mail addresses of the change-e-mail popup, adding one, and choosing one for a new workspace. */
@RunWith(RobolectricTestRunner.class)
public class EmailAddressesTest {

    private BackendServer backend;
    private Account ada;
    /**
     * The screen opened in setUp; tapChange clicks it and reads the starts it has recorded.
     */
    private CreateNewWorkspaceScreenActivity create;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        // Ada is signed in before the screen is built, so the screen is created under her session.
        signedIn(backend, ada);
        create = CreateWorkspaceTest.open(new Intent(context(), CreateNewWorkspaceScreenActivity.class));
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so every test gets a backend of its own.
        backend.stop();
    }

    /**
     * Returns the record of the popup started by tapping Change, after checking that it targets
     * the change-e-mail popup with request code 104; tests pass its intent back to receiveResult.
     */
    private ShadowActivity.IntentForResult tapChange() {
        while (shadowOf(create).getNextStartedActivityForResult() != null) ; // earlier starts
        create.findViewById(R.id.txt_create_workspace_btn_change).performClick();
        // Each getNextStartedActivityForResult call removes the record it returns, so the loop
        // above leaves only this click's start.
        ShadowActivity.IntentForResult popup = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ChangeEmailAddressPopUpActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(104, popup.requestCode);
        return popup;
    }

    private static void addAddress(ChangeEmailAddressPopUpActivity popup, String email) {
        // Follows the user's order: open the new-address form, type the address into its field,
        // then press add.
        popup.findViewById(R.id.ll_change_email_address_new_email_address).performClick();
        ((TextView) popup.findViewById(R.id.et_change_email_address_new_email_address)).setText(email);
        popup.findViewById(R.id.txt_change_email_address_add_button).performClick();
    }

    @Test
    public void anAddedAddressIsConfirmedByMailThenChosenForTheNewWorkspace() throws Exception {
        // setup() takes the popup through create, start and resume, so its list is bound before
        // rows are read.
        ChangeEmailAddressPopUpActivity popup = Robolectric.buildActivity(ChangeEmailAddressPopUpActivity.class, tapChange().intent).setup().get();
        // Before anything is added, the first row is the account's own address.
        View first = row(popup.findViewById(R.id.rv_change_email_address_list_email_address), 0);
        assertEquals("ada@example.com", ((TextView) first.findViewById(R.id.txt_change_email_address_email_address)).getText().toString());

        addAddress(popup, "ada@engines.example");
        // Polls for up to 10000 ms; the confirmation panel showing means the add request was
        // answered.
        assertTrue(waitUntil(() -> popup.findViewById(R.id.ll_change_email_add_confirmation_popup).getVisibility() == View.VISIBLE, 10000));
        // The newest recorded mail is the one sent for this address.
        Mail mail = backend.mails().get(backend.mails().size() - 1);
        assertEquals("ada@engines.example", mail.getTo());
        // The mail's code holds the confirmation link; getResponseCode sends the request, so
        // confirming happens here.
        HttpURLConnection confirm = (HttpURLConnection) new URL(mail.getCode()).openConnection();
        assertEquals("the mailed link confirms the address", 200, confirm.getResponseCode());
        // Once confirmed, the backend lists both addresses, with the original first.
        assertEquals(Arrays.asList("ada@example.com", "ada@engines.example"), backend.emailsOf(ada));

        // A second tap; tapChange drains older records, so again belongs to this tap.
        ShadowActivity.IntentForResult again = tapChange();
        ChangeEmailAddressPopUpActivity chooser = Robolectric.buildActivity(ChangeEmailAddressPopUpActivity.class, again.intent).setup().get();
        // Row 1 is the newly confirmed address; clicking its row chooses it.
        row(chooser.findViewById(R.id.rv_change_email_address_list_email_address), 1)
                .findViewById(R.id.ll_change_email_address_email_address).performClick();
        // Choosing an address finishes the popup with a result instead of waiting for another tap.
        assertTrue(chooser.isFinishing());
        // Passes the popup's result code and intent back to the screen.
        shadowOf(create).receiveResult(again.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("ada@engines.example", create.tvEmailAddress.getText().toString());

        create.etWorkSpaceName.setText("Difference");
        create.findViewById(R.id.btn_create_work_space_button_create_work_space).performClick();
        assertTrue(tapOk("Your workspace Difference has been created."));
        // The created workspace keeps the address chosen in the popup, not the sign-in address.
        assertEquals("ada@engines.example", backend.workspaces().get(0).getEmail());
    }

    @Test
    public void anAddressAlreadyVerifiedIsRefusedAndNoMailIsSent() throws Exception {
        ChangeEmailAddressPopUpActivity popup = Robolectric.buildActivity(ChangeEmailAddressPopUpActivity.class, tapChange().intent).setup().get();
        // The address differs from the stored one only in letter case, and the test expects it
        // refused anyway.
        addAddress(popup, "ADA@example.com");
        assertTrue(waitUntil(() -> "ADA@example.com is already one of your verified addresses.".equals(alertMessage()), 10000));
        // The add form stays open after the refusal, so the address can be corrected.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ll_change_email_add_new_email_popup).getVisibility());
        assertTrue(backend.mails().isEmpty());
    }
}
