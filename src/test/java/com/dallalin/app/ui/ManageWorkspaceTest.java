/*
 * Robolectric tests of the manage-workspace screen reached from the workspace menu, against a fake
 * BackendServer holding one owner and a workspace with a mandatory community. They cover renaming
 * with a camera photo that goes through the app's crop screen, resetting unsaved edits, removing
 * the logo, the read-only view for a member, name validation, and the enterprise default-workspace
 * checkbox. The photo helper answers the app's for-result starts by hand. It registers a camera
 * activity, writes a JPEG to the place the capture intent asked for, then feeds the crop
 * activity's result back, so its steps must run in that order.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.WorkspaceMenuTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;


import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.CropImageActivity;
import com.dallalin.app.ui.activity.ManageWorkSpaceScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J17: managing the current workspace: name, picture (camera, cropped), reset, the default flag. */
@RunWith(RobolectricTestRunner.class)
public class ManageWorkspaceTest {

    private BackendServer backend;
    private Account ada;
    private Workspace engines;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        engines = backend.addWorkspace(ada, "Engines");
        backend.addMandatoryCommunity(engines);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** Manage workspace as its menu entry opens it. */
    private static ManageWorkSpaceScreenActivity openManage(WorkSpaceMenuScreenActivity menu) throws InterruptedException {
        // The menu entry must start manage workspace within 1 s; any other target fails the
        // assertion.
        menu.findViewById(R.id.ll_work_space_menu_manage_work_space).performClick();
        Intent intent = nextStarted(menu, 1000);
        assertEquals(ManageWorkSpaceScreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ManageWorkSpaceScreenActivity.class, intent).setup().get();
    }

    /** Answers the camera with a photo written where the app asked, then the crop screen's result. */
    private static void takeAndCropPhoto(ManageWorkSpaceScreenActivity manage) throws Exception {
        // Registers a camera activity for ACTION_IMAGE_CAPTURE with the DEFAULT category, which an
        // implicit startActivity intent needs in order to resolve, and grants camera and storage
        // permissions so no request is shown.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        manage.findViewById(R.id.img_manage_workspace_add_image).performClick();
        // The picture source chooser is a dialog, and its Camera option is found by its text.
        CreateWorkspaceTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera").performClick();
        Intent capture = shadowOf(manage).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT holds the uri the app wants the photo written to; a 64 by 48 JPEG at
        // quality 90 is written there before the result is returned.
        try (OutputStream out = context().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera's reply is RESULT_OK with no data intent, after which manage must start the
        // crop screen for a result.
        shadowOf(manage).receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.txt_crop_image_crop_button).performClick();
        // Pressing crop must finish the crop activity within 10 s. Its result code and intent are
        // then delivered to manage as the answer to the crop request.
        assertTrue(waitUntil(crop::isFinishing, 10000));
        shadowOf(manage).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void theOwnerRenamesItWithACroppedPhotoThenResetsAndRemovesThePhoto() throws Exception {
        ManageWorkSpaceScreenActivity manage = openManage(openMenu(backend, ada, engines));
        assertEquals("Engines", manage.etWorkspaceName.getText().toString());
        assertEquals("ada@example.com", manage.tvEmail.getText().toString());
        // Save starts disabled before anything is changed.
        assertFalse(manage.btnSaveButton.isEnabled());

        takeAndCropPhoto(manage);
        manage.etWorkspaceName.setText("Difference Engines");
        manage.btnSaveButton.performClick();
        // The update alert names the new name, and the backend keeps a logo url under /files/ that
        // serves the upload with status 200.
        assertTrue(tapOk("Workspace Difference Engines has been updated."));
        assertEquals("Difference Engines", engines.getName());
        assertTrue(engines.getLogo().contains("/files/"));
        assertEquals(200, ((HttpURLConnection) new URL(engines.getLogo()).openConnection()).getResponseCode());

        manage.etWorkspaceName.setText("Something else");
        // Reset restores the last saved name and drops the unsaved one.
        manage.btnResetButton.performClick();
        assertEquals("Difference Engines", manage.etWorkspaceName.getText().toString());
        assertEquals(View.VISIBLE, manage.ivRemoveImage.getVisibility());
        // Removing the image and saving stores an empty logo.
        manage.ivRemoveImage.performClick();
        manage.btnSaveButton.performClick();
        assertTrue(tapOk("Workspace Difference Engines has been updated."));
        assertEquals("", engines.getLogo());
        // A newly opened menu also shows the saved name.
        assertEquals("Difference Engines", openMenu(backend, ada, engines).tvWorkSpaceName.getText().toString());
    }

    @Test
    public void aMemberSeesItWithoutSaveAndAShortNameIsRefused() throws Exception {
        Account bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "secret1");
        backend.addMember(engines, bob);
        ManageWorkSpaceScreenActivity manage = openManage(openMenu(backend, bob, engines));
        // For a member, Save is GONE and the name field cannot take focus.
        assertEquals(View.GONE, manage.btnSaveButton.getVisibility());
        assertFalse(manage.etWorkspaceName.isFocusable());

        manage = openManage(openMenu(backend, ada, engines));
        // The owner's two-letter name is refused with the field's error, and no manage_workspace
        // call reaches the server.
        manage.etWorkspaceName.setText("En");
        manage.btnSaveButton.performClick();
        assertEquals(context().getString(R.string.err_ws_name), manage.etWorkspaceName.getError().toString());
        assertEquals(0, backend.callCount("manage_workspace"));
    }

    @Test
    public void inAnEnterpriseTheOnlyDefaultWorkspaceCannotBeUnchecked() throws Exception {
        // The same enterprise id in the backend and in Pref makes the default checkbox visible.
        backend.setEnterpriseId(engines, "ent-1");
        Pref.setValue(context(), "enterprise_id", "ent-1");
        ManageWorkSpaceScreenActivity manage = openManage(openMenu(backend, ada, engines));
        assertEquals(View.VISIBLE, manage.chkDefaultWs.getVisibility());
        assertFalse(manage.chkDefaultWs.isChecked());
        // Ticking it sends exactly one make_default_ws call.
        manage.chkDefaultWs.performClick();
        assertTrue(waitUntil(() -> backend.callCount("make_default_ws") == 1, 5000));

        manage = openManage(openMenu(backend, ada, engines));
        // Reopened, the workspace is the default and the box is disabled, so it cannot be
        // unchecked here.
        assertTrue(manage.chkDefaultWs.isChecked());
        assertFalse(manage.chkDefaultWs.isEnabled());
    }
}
