/*
 * Checks that the enterprise page reached through EnterpriseWorkspacesTest's home and page
 * helpers, at index 2 with an AboutEnterpriseFragment, fills its name and owner fields from
 * backend data. Each test gets a fresh BackendServer started in setUp and stopped in tearDown, so
 * data added in one test never reaches another.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.EnterpriseWorkspacesTest.home;
import static com.dallalin.app.ui.EnterpriseWorkspacesTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.fragments.enterprise.AboutEnterpriseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J24: about the enterprise. */
@RunWith(RobolectricTestRunner.class)
public class AboutEnterpriseTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        // Started before any screen is built, so the app's clients read this test's server
        // address.
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Stopping after every test frees the port and drops the seeded enterprise and account.
        backend.stop();
    }

    @Test
    public void theAboutTabShowsTheEnterprisesNameAndOwner() throws Exception {
        // Data is added before any screen opens, so the first load already finds it.
        backend.addEnterprise("Acme", "ada@example.com", "");
        backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        View page = page(home("ada@example.com", "secret1").get(), 2, AboutEnterpriseFragment.class).getView();
        EditText name = page.findViewById(R.id.edt_enterprise_name);
        // The field fills asynchronously. Waiting for any text first means an empty field fails as
        // a timeout rather than as a confusing mismatch.
        assertTrue(waitUntil(() -> name.getText().length() > 0, 5000));
        assertEquals("Acme", name.getText().toString());
        // The owner gets no wait of its own; the test relies on it being filled in the same pass
        // as the name.
        assertEquals("ada@example.com", ((EditText) page.findViewById(R.id.edt_enterprise_owner)).getText().toString());
    }
}
