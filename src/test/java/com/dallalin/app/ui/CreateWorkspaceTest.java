/*
 * Takes a new account from sign-in through creating a workspace. The create screen is opened from
 * the intent sign-in returns, a logo is taken with a camera app and cropped, and the name is
 * submitted. The test then checks the invitation screen's bundle against the backend's stored
 * workspace and confirms that the logo served matches the cropped image. It also waits for the
 * default community to be created and saved in preferences. Two more tests cover a too-short name,
 * which never reaches the backend, and the button for existing workspaces, whose target depends on
 * whether the account already belongs to one.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.signIn;
import static com.dallalin.app.AppTestSupport.signedIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.CropImageActivity;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.activity.NewWorkSpaceInviteScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J11: creating a workspace (name, logo from the camera, cropped) and its default community. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkspaceTest {

    private BackendServer backend;
    /**
     * The only account; tests reach a signed-in state through signIn or signedIn.
     */
    private Account ada;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Starts the screen as the only activity of its task, as the host reports it after sign-in. */
    static CreateNewWorkspaceScreenActivity open(Intent intent) {
        // Fails early when the intent names any other screen, since the screen below is built from
        // its class regardless.
        assertEquals(CreateNewWorkspaceScreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        task.numActivities = 1;
        // The task list reports a single activity, the create screen itself; the first test
        // expects the back arrow hidden in that state.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(CreateNewWorkspaceScreenActivity.class, intent).setup().get();
    }

    static View withText(View view, String text) {
        // Depth-first search that returns the first TextView, in child order, whose text equals
        // the given one exactly, or null if none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the camera: a photo written where the app asked, then the crop screen's result. */
    private void takeAndCropPhoto(CreateNewWorkspaceScreenActivity create) throws Exception {
        // A camera activity in another package, so the app's capture intent has somewhere to
        // resolve.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit intent resolves only to activities whose filter has the default category, so
        // the filter needs it as well as the action.
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        // Granted so the app starts the camera instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        while (shadowOf(create).getNextStartedActivityForResult() != null) ; // the starts before this screen
        // The add-image click shows a dialog, whose options are then found by their text.
        create.findViewById(R.id.img_create_workspace_add_image).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera").performClick();
        Intent capture = shadowOf(create).getNextStartedActivityForResult().intent;
        // The app chose where the photo should go and passed it as EXTRA_OUTPUT; the test writes
        // there as a camera would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context().getContentResolver().openOutputStream(output)) {
            // A blank 64 by 48 image, compressed to JPEG at quality 90.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data follows the capture convention when EXTRA_OUTPUT is given: the photo is
        // already at the output URI.
        shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);

        // The capture result makes the create screen start the crop screen next.
        Intent cropIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.txt_crop_image_crop_button).performClick();
        // Cropping finishes the screen asynchronously, so its result is read only once the screen
        // is finishing.
        assertTrue(waitUntil(crop::isFinishing, 10000));
        shadowOf(create).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static byte[] read(InputStream in) throws Exception {
        // The stream is closed even if copying fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    @Test
    public void aNewUserCreatesAWorkspaceWithACroppedLogoAndItsCommunity() throws Exception {
        // signIn returns the intent the sign-in flow started, which open checks is the create
        // screen.
        CreateNewWorkspaceScreenActivity create = open(signIn("ada@example.com", "secret1"));
        // With the create screen as the task's only activity, the back arrow is hidden.
        assertEquals(View.GONE, create.findViewById(R.id.img_create_work_space_back).getVisibility());
        // The email shown is the signed-in account's.
        assertEquals("ada@example.com", create.tvEmailAddress.getText().toString());

        takeAndCropPhoto(create);
        // The remove button appears once a cropped logo is set.
        assertEquals(View.VISIBLE, create.findViewById(R.id.img_create_workspace_remove_image).getVisibility());
        create.etWorkSpaceName.setText("Analytical Engines");
        create.findViewById(R.id.btn_create_work_space_button_create_work_space).performClick();

        // The confirmation names the new workspace and must be acknowledged before the invite
        // screen starts.
        assertTrue(tapOk("Your workspace Analytical Engines has been created."));
        Intent invite = nextStarted(create, 5000);
        assertEquals(NewWorkSpaceInviteScreenActivity.class.getName(), invite.getComponent().getClassName());
        // The only workspace in the backend, the one this test created.
        Workspace stored = backend.workspaces().get(0);
        Bundle sent = invite.getBundleExtra("bundle_data");
        assertEquals(stored.getId(), sent.getString("id"));
        assertEquals("Analytical Engines", sent.getString("name"));
        assertEquals(stored.getInviteLink(), sent.getString("invite_link"));
        assertEquals(stored.getLogo(), sent.getString("workspace_logo"));
        // The logo bytes the backend serves must equal the cropped image file, so the crop result
        // was uploaded unchanged.
        assertArrayEquals("the logo is served back",
                read(context().getContentResolver().openInputStream(Uri.parse(create.croppedImageUri.toString()))),
                read(new URL(stored.getLogo()).openStream()));

        // The community is set up after the workspace, so the test polls until the stored
        // workspace has a community id and the preferences hold the same one.
        assertTrue(waitUntil(() -> stored.getCommunityId() != null
                && stored.getCommunityId().equals(Pref.getValue(context(), "community_id", "")), 10000));
        // The new community's only member is its creator.
        assertEquals(Collections.singletonList(ada), backend.communityMembers(stored));
        assertEquals(stored.getId(), Pref.getValue(context(), "workSpaceId", ""));
    }

    @Test
    public void aNameShorterThanThreeCharactersIsRefusedBeforeAnyRequest() throws Exception {
        signedIn(backend, ada);
        CreateNewWorkspaceScreenActivity create = open(new Intent(context(), CreateNewWorkspaceScreenActivity.class));
        // With its spaces the text is four characters, but trimmed it is two; the refusal shows
        // the check counts the trimmed name and needs at least three.
        create.etWorkSpaceName.setText(" ab ");
        create.findViewById(R.id.btn_create_work_space_button_create_work_space).performClick();
        assertEquals(context().getString(R.string.err_ws_name), alertMessage());
        // A call count of zero confirms the validation stops the request before it is sent.
        assertEquals(0, backend.callCount("create_workspace"));
    }

    @Test
    public void lookingForAnExistingWorkspaceOpensTheJoinedOnesOrElseTheInvitations() throws Exception {
        signedIn(backend, ada);
        CreateNewWorkspaceScreenActivity create = open(new Intent(context(), CreateNewWorkspaceScreenActivity.class));
        create.findViewById(R.id.ll_create_work_space_looking_for_existing).performClick();
        // With no workspaces yet, the button leads to the invitations list.
        assertEquals(InvitedToWorkspaceListScreenActivity.class.getName(), nextStarted(create, 10000).getComponent().getClassName());

        // Once the account belongs to a workspace, the same button leads to workspace selection
        // instead.
        backend.addWorkspace(ada, "Engines");
        create.findViewById(R.id.ll_create_work_space_looking_for_existing).performClick();
        Intent select = nextStarted(create, 10000);
        assertEquals(SelectWorkSpaceScreenActivity.class.getName(), select.getComponent().getClassName());
        // The selection screen receives the account's email in its bundle.
        assertEquals("ada@example.com", select.getBundleExtra("bundle_data").getString("workSpaceEmail"));
    }
}
