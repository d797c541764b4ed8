/*
 * Robolectric tests for editing media steps: a video step recorded in the app with a chosen
 * thumbnail, a video step given a link, and an image step taken with the camera and cropped. Each
 * test seeds a one-step map, opens the steps editor and then the step's editor, and walks through
 * each screen started for result, handing results back with returnTo. Saving shows the
 * media-processing alert and starts an upload service, which runStartedService runs; the
 * assertions then poll the backend's stored step until the upload shows. setUp also grants the
 * camera, audio and storage permissions so the capture screens open without asking.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static com.dallalin.app.ui.LearnMapTestSupport.edit;
import static com.dallalin.app.ui.LearnMapTestSupport.loaded;
import static com.dallalin.app.ui.LearnMapTestSupport.ok;
import static com.dallalin.app.ui.LearnMapTestSupport.open;
import static com.dallalin.app.ui.LearnMapTestSupport.row;
import static com.dallalin.app.ui.LearnMapTestSupport.runStartedService;
import static com.dallalin.app.ui.LearnMapTestSupport.signedIn;
import static com.dallalin.app.ui.LearnMapTestSupport.startedForResult;
import static com.dallalin.app.ui.LearnMapTestSupport.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.dallalin.app.AppTestSupport;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.ui.activity.ChooseThumbImageScreenActivity;
import com.dallalin.app.ui.activity.CropImageActivity;
import com.dallalin.app.ui.activity.ImageContentActivity;
import com.dallalin.app.ui.activity.MediaContentActivity;
import com.dallalin.app.ui.activity.RecordVideoScreenActivity;
import com.dallalin.app.ui.activity.RecordedVideoPlayerScreenActivity;
import com.dallalin.app.ui.activity.StepsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** J54 and J55: video and image steps, their files uploaded by UploadServiceNew and served back. */
@RunWith(RobolectricTestRunner.class)
public class MediaStepTest {

    private BackendServer backend;
    private Account ada;
    /**
     * Id of the map seeded in setUp; each test adds exactly one step to it before opening the
     * editor.
     */
    private String mapId;

    @Before
    public void setUp() {
        backend = AppTestSupport.startBackend();
        ada = backend.addAccount("ada@example.com", "ada", "Ada Lovelace", "secret1");
        Workspace workspace = backend.addWorkspace(ada, "Analytical");
        signedIn(backend, ada, workspace);
        mapId = backend.addLearnMap(workspace, ada, "Fire drill", "blueprint", false);
        // Granting these up front lets the recording and capture flows run straight through
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads the map's first step from the backend on every call, so polling with waitUntil sees
     * the upload as soon as it is saved.
     */
    private ItemsResponseModel stored() {
        return backend.learnMap(mapId, ada).getItems().get(0);
    }

    /** The editor of the map's first step, opened with its row's arrow on the steps screen. */
    private ShadowActivity.IntentForResult openStep(StepsActivity steps) throws Exception {
        // The arrow on the first row of the steps list opens that step's editor.
        View next = row(steps.findViewById(R.id.rv_steps), 0).findViewById(R.id.img_next);
        return startedForResult(steps, next::performClick);
    }

    /** Answers the screen's request with the result of the screen it started. */
    private static void returnTo(Activity screen, ShadowActivity.IntentForResult request, Activity started) {
        // Delivers the started screen's result code and intent to the screen that asked, through
        // the original request intent; it only carries a result once the started screen has set
        // one, so it is called after that screen is done.
        shadowOf(screen).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void aRecordedVideoAndItsThumbnailAreUploadedAndServedBack() throws Exception {
        backend.addStep(mapId, "Evacuation", "video");
        StepsActivity steps = edit(mapId);
        ShadowActivity.IntentForResult toMedia = openStep(steps);
        MediaContentActivity media = open(toMedia.intent);
        assertTrue(loaded());

        ShadowActivity.IntentForResult toRecord = startedForResult(media, media.findViewById(R.id.ll_record_video)::performClick);
        RecordVideoScreenActivity record = open(toRecord.intent);
        // The first click starts recording and the second stops it; idling the main looper for 7
        // seconds between them gives a 7 s recording, matching the 7000 ms duration registered
        // further down.
        record.findViewById(R.id.img_recording_video_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        record.findViewById(R.id.img_recording_video_record).performClick();
        assertTrue(waitUntil(record::isFinishing, 5000));
        // Handing the recording's result back makes the media screen start the preview screen,
        // which startedForResult captures.
        ShadowActivity.IntentForResult toPreview = startedForResult(media, () -> returnTo(media, toRecord, record));
        RecordedVideoPlayerScreenActivity preview = open(toPreview.intent);
        preview.findViewById(R.id.txt_video_player_use_video_button).performClick();
        // The device's media framework reads the recording's duration and frames; here the test does, as the host.
        ShadowActivity.IntentForResult toThumb = startedForResult(media, () -> returnTo(media, toPreview, preview));
        // The recording's location comes from the "VIDEO_PATH" entry inside the thumbnail
        // request's "bundle_data" extra.
        Uri video = Uri.parse(toThumb.intent.getBundleExtra("bundle_data").getString("VIDEO_PATH"));
        // The duration is given in milliseconds, so "7000" stands for the 7 s recording.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context(), video), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        // Ten frames are registered, at 0 s to 9 s, with timestamps in microseconds: second 3
        // becomes 3 × 1000000 = 3000000. They are registered for the cache-directory file named
        // after the video's last path segment.
        for (int second = 0; second < 10; second++) {
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(new File(context().getCacheDir(), video.getLastPathSegment()).getAbsolutePath()),
                    second * 1000000L, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        }
        ChooseThumbImageScreenActivity thumb = open(toThumb.intent);
        // Done is clicked without picking a frame, and its result is handed back to the media
        // screen.
        thumb.findViewById(R.id.txt_choose_thumb_done_button).performClick();
        returnTo(media, toThumb, thumb);

        media.findViewById(R.id.txt_media_save).performClick();
        // alertMessage waits up to 10000 ms for the alert and returns its text, the
        // media-processing string.
        assertEquals(context().getString(R.string.media_process), alertMessage(10000));
        // The save only starts the upload service; running it here performs the upload.
        runStartedService();
        // The thumbnail URL is polled because it stays empty until the upload has been stored.
        assertTrue(waitUntil(() -> !stored().getMediaThumbURL().isEmpty(), 10000));
        // The downloadable file must hold exactly the recorded bytes.
        assertArrayEquals(Files.readAllBytes(new File(video.getPath()).toPath()), backend.file(stored().getMediaDownloadURL()));
        assertTrue(backend.file(stored().getMediaThumbURL()).length > 0);
        assertEquals("video", stored().getType());
        // The step's content is a playlist file starting with "#EXTM3U", the M3U header, while the
        // original bytes stay at the download URL.
        assertTrue("the recording is streamed", new String(backend.file(stored().getContent()), StandardCharsets.UTF_8).startsWith("#EXTM3U"));

        // ok() takes the closing message, after which the media screen is already finishing.
        ok();
        assertTrue(media.isFinishing());
    }

    @Test
    public void aYouTubeLinkIsCheckedAndSavedAsTheStepsContent() throws Exception {
        backend.addStep(mapId, "Evacuation", "video");
        MediaContentActivity media = open(openStep(edit(mapId)).intent);
        assertTrue(loaded());
        // Saving with no video yet is refused with a message and nothing is sent.
        media.findViewById(R.id.txt_media_save).performClick();
        assertEquals("Please add a video", ok());

        EditText link = media.findViewById(R.id.edt_youtube_link);
        // The search icon checks the link first; a link that is not on YouTube is refused there.
        link.setText("https://example.com/fire");
        media.findViewById(R.id.iv_search).performClick();
        assertEquals("Please enter a valid YouTube link", ok());

        // A watch link passes the check, and the save that follows uploads nothing but stores the
        // link.
        link.setText("https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        media.findViewById(R.id.iv_search).performClick();
        media.findViewById(R.id.txt_media_save).performClick();
        assertEquals(context().getString(R.string.media_process), alertMessage(10000));
        runStartedService();
        // Exactly one update_step call must reach the backend, the one made by the service.
        assertTrue(waitUntil(() -> backend.callCount("update_step") == 1, 10000));
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", stored().getContent());
        // Because no file was uploaded, the download URL stays empty.
        assertEquals("", stored().getMediaDownloadURL());
    }

    @Test
    public void aPhotoIsCroppedUploadedAndShownAsTheImageStep() throws Exception {
        backend.addStep(mapId, "Exit sign", "image");
        StepsActivity steps = edit(mapId);
        // Here the step opens with a plain click and nextStarted, not through openStep's
        // started-for-result request.
        row(steps.findViewById(R.id.rv_steps), 0).findViewById(R.id.img_next).performClick();
        ImageContentActivity image = open(nextStarted(steps, 5000));
        assertTrue(loaded());
        image.findViewById(R.id.txt_image_save).performClick();
        // Saving with no image yet is refused with this message.
        assertEquals("Please add an Image", ok());

        // A camera activity is registered with the package manager, with a default-category filter
        // for the image-capture action, so the capture intent has an activity to resolve to.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        image.findViewById(R.id.ll_add_image).performClick();
        // Choosing "Camera" in the source dialog starts the capture for a result.
        ShadowActivity.IntentForResult capture = startedForResult(image,
                withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera")::performClick);
        // The test plays the camera, writing a 64×48 JPEG at quality 90 to the output location
        // that the capture intent supplied.
        try (OutputStream out = context().getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK is returned with no data, so the screen has to read the photo from the output
        // location it supplied; it then starts the crop screen.
        ShadowActivity.IntentForResult toCrop = startedForResult(image,
                () -> shadowOf(image).receiveResult(capture.intent, Activity.RESULT_OK, null));
        CropImageActivity crop = open(toCrop.intent);
        crop.findViewById(R.id.txt_crop_image_crop_button).performClick();
        // Cropping finishes asynchronously, so the test waits up to 10000 ms for the crop screen
        // to finish before handing back its result.
        assertTrue(waitUntil(crop::isFinishing, 10000));
        returnTo(image, toCrop, crop);
        // The crop screen returns the cropped file's location in its "CROPPED_IMAGE_PATH" extra.
        Uri cropped = Uri.parse(shadowOf(crop).getResultIntent().getStringExtra("CROPPED_IMAGE_PATH"));

        image.findViewById(R.id.txt_image_save).performClick();
        assertEquals(context().getString(R.string.media_process), alertMessage(10000));
        runStartedService();
        assertTrue(waitUntil(() -> !stored().getMediaDownloadURL().isEmpty(), 10000));
        assertEquals("image", stored().getType());
        // For an image step the content and the download URL are the same, and the stored bytes
        // equal the cropped file, not the original photo.
        assertEquals(stored().getMediaDownloadURL(), stored().getContent());
        assertArrayEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()), backend.file(stored().getContent()));
    }
}
