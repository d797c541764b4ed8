/*
 * Tests profile screens against the in-process backend: following another member, the user's own
 * picture, follower lists with favourites, and removal from a workspace. It also covers
 * unblocking, settings edits and changing the password. setUp makes three accounts in one
 * workspace owned by the first account. signIn then writes the username and workspace id into
 * Pref, which is where the screens read them. openProfile and open build screens the way the app
 * would reach them, and tests check both the visible views and the backend's records. Dialogs are
 * confirmed through tapOk, which the tests assert returns true for the expected message.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.row;
import static com.dallalin.app.AppTestSupport.signedIn;
import static com.dallalin.app.AppTestSupport.tapOk;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BlockedUsersScreenActivity;
import com.dallalin.app.ui.activity.ChangePasswordScreenActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.FollowerFollowingUsersActivity;
import com.dallalin.app.ui.activity.SettingsScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.fragments.YouFragment;
import com.dallalin.app.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J45-J50: the profile (own and another's), followers, blocked users, settings and the password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * A new server for each test. The three accounts and the one workspace are rebuilt for every
     * test.
     */
    private BackendServer backend;
    private Account ada;
    private Account bob;
    private Account cy;
    private Workspace engines;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "Secret#123");
        bob = backend.addAccount("bob@example.com", "bob", "Bob Babbage", "Secret#123");
        cy = backend.addAccount("cy@example.com", "cy", "Cy Clark", "Secret#123");
        // The first account owns the workspace, and the other two are added as members, so every
        // follow, favourite and follower count is tied to this workspace.
        engines = backend.addWorkspace(ada, "Engines");
        backend.addMember(engines, bob);
        backend.addMember(engines, cy);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void signIn(Account account) {
        // signedIn sets up the account's session; the two Pref values after it name the current
        // user and workspace for the screens.
        signedIn(backend, account);
        Pref.setValue(context(), "username", account.getUsername());
        // Every sign-in points at the shared workspace. A test that needs another workspace must
        // overwrite this value afterwards.
        Pref.setValue(context(), "workSpaceId", engines.getId());
    }

    /** The profile viewer as the people and follower lists open it, once it shows the user. */
    private YouFragment openProfile(Account user) throws InterruptedException {
        Bundle bundle = new Bundle();
        // The viewer looks for the profile's user id under "user_id" inside a bundle passed as the
        // "bundle_data" extra.
        bundle.putString("user_id", user.getId());
        FavoritesDetailsScreenActivity viewer = Robolectric.buildActivity(FavoritesDetailsScreenActivity.class,
                new Intent(context(), FavoritesDetailsScreenActivity.class).putExtra("bundle_data", bundle)).setup().get();
        // The profile fragment is taken from the viewer's frame_favorites_holder container, so the
        // test can read its views directly.
        YouFragment you = (YouFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.frame_favorites_holder);
        // Waits until the full name is shown, so later checks run after the profile has loaded and
        // not against empty views.
        assertTrue(waitUntil(() -> user.getFullName().equals(you.tvFullName.getText().toString()), 5000));
        return you;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        // Takes the intent that the source screen started within 1000 ms and fails if it is for
        // any other activity. The new screen is then built from that same intent, extras included.
        Intent intent = nextStarted(from, 1000);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void anotherProfileFollowThenUnfollow() throws Exception {
        signIn(bob);
        YouFragment you = openProfile(ada);
        // Before any follow the button says FOLLOW, and after a follow it shows the app's unfollow
        // string.
        assertEquals("FOLLOW", you.tvFollowButton.getText().toString());
        you.tvFollowButton.performClick();
        // The follower count shown on screen must go from 0 to 1, and the backend must record the
        // follow within this workspace.
        assertTrue(waitUntil(() -> "1".equals(you.tvNoOfFollowers.getText().toString()), 5000));
        assertEquals(context().getString(R.string.unfollow), you.tvFollowButton.getText().toString());
        assertTrue(backend.follows(engines, bob, ada));
        you.tvFollowButton.performClick();
        // A second click undoes the follow. The label returns to FOLLOW, the count goes back to 0,
        // and the backend no longer has the follow.
        assertTrue(waitUntil(() -> "FOLLOW".equals(you.tvFollowButton.getText().toString()), 5000));
        assertEquals("0", you.tvNoOfFollowers.getText().toString());
        assertFalse(backend.follows(engines, bob, ada));
    }

    @Test
    public void ownPictureFollowersAndFavourite() throws Exception {
        // Set up before sign-in so that the followers list has exactly one entry.
        backend.follow(engines, cy, ada);
        signIn(ada);
        YouFragment you = openProfile(ada);
        you.getView().findViewById(R.id.img_you_frag_edit_profile_image).performClick();
        File picture = File.createTempFile("crop", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The crop result is passed straight to the fragment with request code 103. It holds the
        // URI of a three-byte temp file under CROPPED_IMAGE_PATH, so no picker or cropper runs.
        you.onActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("CROPPED_IMAGE_PATH", Uri.fromFile(picture).toString()));
        assertTrue(tapOk("Your profile picture has been updated."));
        // Once uploaded, the stored picture address must point into the backend's /files/ path,
        // which shows the app saved the address the server returned.
        assertTrue(waitUntil(() -> Pref.getValue(context(), "profile_image", "").startsWith(backend.baseUrl() + "/files/"), 5000));

        you.llFollowers.performClick();
        FollowerFollowingUsersActivity followers = open(you.getActivity(), FollowerFollowingUsersActivity.class);
        assertTrue(waitUntil(() -> followers.profilesList.size() == 1, 5000));
        assertEquals("Cy Clark", ((TextView) row(followers.rvFollowersFollowingList, 0).findViewById(R.id.txt_row_workspace_people_user_full_name)).getText().toString());
        // Tapping the star on the first row must set the favourite flag in the list model and on
        // the backend.
        row(followers.rvFollowersFollowingList, 0).findViewById(R.id.img_row_workspace_people_favorite).performClick();
        assertTrue(waitUntil(() -> followers.profilesList.get(0).isIs_favourite(), 5000));
        assertTrue(backend.hasFavourite(engines, ada, cy));

        you.llFollowings.performClick();
        FollowerFollowingUsersActivity following = open(you.getActivity(), FollowerFollowingUsersActivity.class);
        // The account follows no one, so the following list shows only its empty-state hint.
        assertTrue(waitUntil(() -> "Not following anyone yet".equals(following.tvNoFollowerFollowing.getHint().toString()), 5000));
    }

    @Test
    public void goneFromTheWorkspaceSignsOut() throws Exception {
        Workspace other = backend.addWorkspace(bob, "Looms");
        signIn(ada);
        // Pref is set to a workspace owned by another account, which the signed-in user is not a
        // member of.
        Pref.setValue(context(), "workSpaceId", other.getId());
        Bundle bundle = new Bundle();
        bundle.putString("user_id", ada.getId());
        FavoritesDetailsScreenActivity viewer = Robolectric.buildActivity(FavoritesDetailsScreenActivity.class,
                new Intent(context(), FavoritesDetailsScreenActivity.class).putExtra("bundle_data", bundle)).setup().get();
        // Just opening the profile viewer makes the app report lost membership, naming the
        // workspace, and then send the user back to sign-in.
        assertTrue(tapOk("You are no longer a member of Looms."));
        assertEquals(SignInScreenActivity.class.getName(), nextStarted(viewer, 1000).getComponent().getClassName());
    }

    @Test
    public void blockedUserUnblocked() throws Exception {
        // The block is made before the screen loads, so the blocked list's first row is that
        // account.
        backend.block(ada, cy);
        signIn(ada);
        SettingsScreenActivity settings = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        settings.tvBlockedUsers.performClick();
        BlockedUsersScreenActivity blocked = open(settings, BlockedUsersScreenActivity.class);
        row(blocked.rvBlockedUsers, 0).findViewById(R.id.txt_row_blocked_user_unblock).performClick();
        assertTrue(tapOk("Cy Clark has been unblocked."));
        // Unblocking removes the row from the list in memory as well as the block on the backend.
        assertTrue(blocked.profilesList.isEmpty());
        assertFalse(backend.hasBlocked(ada, cy));
    }

    @Test
    public void settingsTakenUsernameThenSaved() throws Exception {
        signIn(ada);
        SettingsScreenActivity settings = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        // Typing a username that is already taken brings up the error alert with no save click, so
        // the check runs while the text is being entered.
        settings.etUserName.setText("bob");
        assertEquals(context().getString(R.string.edit_profile_username_error), alertMessage(5000));
        settings.etUserName.setText("ada_l");
        settings.etBio.setText("Counting engines");
        settings.btnSave.performClick();
        assertTrue(tapOk("Your profile has been updated."));
        // After saving, the backend account has the new username and Pref keeps the email and the
        // new bio.
        assertEquals("ada_l", ada.getUsername());
        assertEquals("ada@example.com", Pref.getValue(context(), "email", ""));
        assertEquals("Counting engines", Pref.getValue(context(), "bio_text", ""));
    }

    @Test
    public void settingsPhotoUploaded() throws Exception {
        signIn(bob);
        // Set before the screen is built, so the screen reads this account type when it is
        // created.
        Pref.setValue(context(), "account_type", context().getString(R.string.learner));
        SettingsScreenActivity settings = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        settings.viewAddImage.performClick();
        File picture = File.createTempFile("crop", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // As in the profile test, the crop result with request code 103 is passed to the screen
        // directly, so only the upload path is exercised.
        settings.onActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("CROPPED_IMAGE_PATH", Uri.fromFile(picture).toString()));
        assertTrue(tapOk("Your profile picture has been updated."));
        assertTrue(backend.profilePicture(bob).startsWith(backend.baseUrl() + "/files/"));
    }

    @Test
    public void changePasswordWrongOldThenRight() throws Exception {
        signIn(ada);
        SettingsScreenActivity settings = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        settings.ivChangePassword.performClick();
        ChangePasswordScreenActivity change = open(settings, ChangePasswordScreenActivity.class);
        EditText old = change.findViewById(R.id.edt_change_password_current_password);
        old.setText("Wrong#123");
        ((EditText) change.findViewById(R.id.edt_change_password_new_password)).setText("Newer#456");
        ((EditText) change.findViewById(R.id.edt_change_password_confirm_new_password)).setText("Newer#456");
        change.findViewById(R.id.btn_change_password_save_button).performClick();
        assertTrue(tapOk("Your current password is wrong."));
        // The new and confirm fields keep their text from the failed attempt, so only the current
        // password is typed again.
        old.setText("Secret#123");
        change.findViewById(R.id.btn_change_password_save_button).performClick();
        assertTrue(tapOk("Your password has been changed."));
        // The backend account's password changes only on the second attempt, the one with the
        // right current password.
        assertEquals("Newer#456", ada.getPassword());
    }
}
