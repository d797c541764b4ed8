/*
 * Runs the members page of the enterprise tab, signed in as Ada, and reuses the sign-in, tab,
 * dialog and row helpers of EnterpriseWorkspacesTest. The backend starts fresh for each test with
 * an enterprise whose owner address is Ada's, and Grace is made a member through its first
 * workspace. Each test clicks and types as a user would. It then checks both the list rows and the
 * backend's accounts, roles and call counts.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.EnterpriseWorkspacesTest.dialogWith;
import static com.dallalin.app.ui.EnterpriseWorkspacesTest.home;
import static com.dallalin.app.ui.EnterpriseWorkspacesTest.name;
import static com.dallalin.app.ui.EnterpriseWorkspacesTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.fragments.enterprise.EnterpriseMembersFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Account;
import backend.BackendServer;
import backend.Enterprise;

/** J23: the enterprise's members and admins: list, search, add an admin by e-mail, edit a member. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseMembersTest {

    private BackendServer backend;
    private Account grace;
    /**
     * Kept so tests can ask the backend for a person's role in this enterprise.
     */
    private Enterprise acme;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        grace = backend.addAccount("grace@example.com", "grace", "Grace Hopper", "secret2");
        acme = backend.addEnterprise("Acme", "ada@example.com", "");
        // Adding Grace to the first workspace is the only step that makes her a member of the
        // enterprise; the tests expect her listed as Enterprise Member.
        backend.addMember(backend.workspaces().get(0), grace);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The members page of the owner's enterprise tab, listing the owner and Grace. */
    private View members() throws Exception {
        // Tab 1 is the members tab; page waits until that child fragment is resumed.
        View page = page(home("ada@example.com", "secret1").get(), 1, EnterpriseMembersFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rvWorkspaces);
        // The list fills asynchronously, so rows are read only after both people, the owner and
        // Grace, are loaded.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
        return page;
    }

    /**
     * Reads a row's text view by id as a plain String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Fills the add-admin dialog and saves it. */
    private static void addAdmin(View page, String email, String fullName, String username, String password) throws Exception {
        page.findViewById(R.id.btn_add_enterprise).performClick();
        // Waits for the showing dialog that has a save button, so the field lookups below find the
        // add-admin form.
        Dialog dialog = dialogWith(R.id.btn_save);
        ((EditText) dialog.findViewById(R.id.edt_email_address)).setText(email);
        ((EditText) dialog.findViewById(R.id.edt_full_name)).setText(fullName);
        ((EditText) dialog.findViewById(R.id.edt_user_name)).setText(username);
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
        dialog.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void theOwnerSeesTheMembersAndAddsAnAdminByEmail() throws Exception {
        View page = members();
        RecyclerView list = page.findViewById(R.id.rvWorkspaces);
        // The owner comes first, and its status view is shown.
        View owner = row(list, 0);
        assertEquals("Ada Lovelace", name(owner));
        assertEquals(View.VISIBLE, owner.findViewById(R.id.txt_status).getVisibility());
        assertEquals("Enterprise Member", text(row(list, 1), R.id.tvDate));
        // Grace's count reads 1, matching the single workspace she joined in setUp.
        assertEquals("1", text(row(list, 1), R.id.tvWSCount));

        addAdmin(page, "alan@example.com", "Alan Turing", "alan", "enigma1");
        // The add is asynchronous; the list grows to three once the new admin is stored and
        // reloaded.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 3, 5000));
        // The new admin is listed at position 1, between the owner and Grace.
        assertEquals("Alan Turing", name(row(list, 1)));
        assertEquals("Enterprise Admin", text(row(list, 1), R.id.tvDate));
        Account alan = backend.accountByEmail("alan@example.com");
        assertEquals("enigma1", alan.getPassword());
        // The account is created with the password typed into the dialog and given the
        // enterprise_admin role.
        assertEquals("enterprise_admin", backend.enterpriseRole(acme, alan));
    }

    @Test
    public void anAddressAlreadyInTheEnterpriseOrATakenUsernameIsRefused() throws Exception {
        View page = members();
        // Only the address is filled; Grace is already in the enterprise, so the refusal comes
        // first.
        addAdmin(page, "grace@example.com", "", "", "");
        assertEquals("The user is already exist in this enterprise.", alertMessage(5000));
        // A zero count shows the refusal happened without any add_admin call reaching the backend.
        assertEquals(0, backend.callCount("add_admin"));
        // Closes the first alert before the second try, so the next alert read is the new one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The address is new, but the username belongs to Grace.
        addAdmin(page, "alan@example.com", "Alan Turing", "grace", "enigma1");
        assertEquals("The username is already taken.", alertMessage(5000));
        // No account is created for a refused add.
        assertNull(backend.accountByEmail("alan@example.com"));
    }

    @Test
    public void aSearchFindsAMemberWhomTheOwnerMakesAnAdmin() throws Exception {
        View page = members();
        RecyclerView list = page.findViewById(R.id.rvWorkspaces);
        ((EditText) page.findViewById(R.id.edt_search_text)).setText("hop");
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        row(list, 0).findViewById(R.id.ivEdit).performClick();

        // The edit dialog is found by its add-user button, which the add-admin dialog lacks.
        Dialog dialog = dialogWith(R.id.btn_add_user);
        assertEquals("Edit Enterprise Member", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        Spinner role = dialog.findViewById(R.id.sp_account_type);
        assertEquals("Enterprise Member", role.getSelectedItem());
        // The test expects entry 0 of the role list to make her enterprise_admin.
        role.setSelection(0);
        ((EditText) dialog.findViewById(R.id.edt_full_name)).setText("Grace B. Hopper");
        dialog.findViewById(R.id.btn_add_user).performClick();
        assertTrue(waitUntil(() -> "enterprise_admin".equals(backend.enterpriseRole(acme, grace)), 5000));
        assertEquals("Grace B. Hopper", grace.getFullName());
        // Editing the name and role leaves her password as it was.
        assertEquals("secret2", grace.getPassword());
    }
}
