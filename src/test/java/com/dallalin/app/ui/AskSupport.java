/*
 * Shared steps for the question tests, doing in the test what the Android system and the media
 * framework do on a device. They start screens from an intent, hand a finished screen's result
 * back to its caller, run a started service and wait for list rows to bind. recordAnswer chains
 * these steps: it clicks record on the asking screen, then runs the recorder, the preview and the
 * thumbnail picker from the intents the asking screen started, returning each result in turn.
 * Every helper that reads a started intent removes it from the queue, so calls must follow the
 * order in which the screen itself starts things.
 */
package com.dallalin.app.ui;

import static android.os.Looper.getMainLooper;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AskAQuestionScreenActivity;
import com.dallalin.app.ui.activity.ChooseThumbImageScreenActivity;
import com.dallalin.app.ui.activity.RecordVideoScreenActivity;
import com.dallalin.app.ui.activity.RecordedVideoPlayerScreenActivity;
import com.dallalin.app.AppTestSupport;
import com.dallalin.app.utils.Pref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** What the question tests share: a signed-in member of a workspace, results handed back, services run. */
final class AskSupport {

    private AskSupport() {
    }

    /** Stores what signing in as the account, with the workspace chosen, leaves in the preferences. */
    static void signedIn(BackendServer backend, Account account, Workspace workspace) {
        AppTestSupport.signedIn(backend, account);
        // Written after the base sign-in, so the chosen workspace id is in place for screens that
        // read it when they are created.
        Pref.setValue(context(), "workSpaceId", workspace.getId());
        Pref.setValueboolean(context(), "isExistingUser", true);
        Pref.setValueboolean(context(), "isWorkSpacesSelected", true);
    }

    /** Starts the screen the intent names, as the system does for the app's startActivity. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and becoming
        // visible, so its views can be found and clicked straight away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void returnResult(Activity from, Intent started, Activity finished) {
        // Reads the code and data the finished screen set with setResult and delivers them to the
        // caller's onActivityResult; the intent passed must be the one the caller launched, so
        // that its request code matches.
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The Ask screen as Home's "+" menu opens it, with the question typed. */
    static AskAQuestionScreenActivity ask(String question) {
        Bundle bundle = new Bundle();
        // keyOwnProfile is set and no group or learn map id is given, as the Home menu sends it.
        bundle.putBoolean("keyOwnProfile", true);
        AskAQuestionScreenActivity ask = open(AskAQuestionScreenActivity.class, new Intent().putExtra("bundle_data", bundle));
        ((EditText) ask.findViewById(R.id.edt_ask_question_question)).setText(question);
        return ask;
    }

    /** Taps record, lets that many seconds pass and taps stop. */
    static RecordVideoScreenActivity record(Intent intent, int seconds) {
        RecordVideoScreenActivity record = open(RecordVideoScreenActivity.class, intent);
        record.findViewById(R.id.img_recording_video_record).performClick();
        // Advances the main looper's clock by the given seconds, running any timers due in that
        // span, so the recording measures that length.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        record.findViewById(R.id.img_recording_video_record).performClick();
        // Runs whatever the stop click posted, such as the duration check or setResult, before the
        // screen is returned.
        shadowOf(getMainLooper()).idle();
        return record;
    }

    /**
     * From the Ask screen (its question typed): records a video of a minute and two seconds, uses it after the
     * preview and picks its third frame, a blue one, as thumbnail. The media framework's part is played as the
     * device plays it: the recording's length and its frames, one a second. Returns the video.
     */
    static Uri recordAnswer(AskAQuestionScreenActivity ask) throws InterruptedException {
        return recordAnswer(ask, R.id.ll_ask_question_record_video);
    }

    /** The same from a screen whose record button is the view with that id (the answer screens'). */
    static Uri recordAnswer(Activity ask, int recordButton) throws InterruptedException {
        ask.findViewById(recordButton).performClick();
        // Each getNextStartedActivity removes the intent from the queue, so the three starts are
        // taken in the order the asking screen makes them: recorder, preview, thumbnail picker.
        Intent recordIntent = shadowOf(ask).getNextStartedActivity();
        // 62 seconds, matching the duration registered below.
        returnResult(ask, recordIntent, record(recordIntent, 62));

        Intent previewIntent = shadowOf(ask).getNextStartedActivity();
        RecordedVideoPlayerScreenActivity preview = open(RecordedVideoPlayerScreenActivity.class, previewIntent);
        preview.findViewById(R.id.txt_video_player_use_video_button).performClick();
        returnResult(ask, previewIntent, preview);

        Intent thumbIntent = shadowOf(ask).getNextStartedActivity();
        // The thumbnail picker's bundle carries the recording's location, which keys the metadata
        // below.
        Uri video = Uri.parse(thumbIntent.getBundleExtra("bundle_data").getString("VIDEO_PATH"));
        // Durations are in milliseconds: 62000 is the 62 seconds recorded above.
        ShadowMediaMetadataRetriever.addMetadata(video.toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, "62000");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Ten frames, one for each second from 0 to 9, with colours cycling red, green, blue;
        // frame times are in microseconds, hence second * 1000000. Second 2 gives colors[2 % 3],
        // which is blue and is the row picked below.
        for (int second = 0; second < 10; second++) {
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[second % 3]);
            // Frames are registered under the path of a cache-directory file named by the URI's
            // last segment, while the duration above is keyed by the URI string; each lookup only
            // finds data under the exact source it is given.
            ShadowMediaMetadataRetriever.addFrame(new File(context().getCacheDir(), video.getLastPathSegment()).getPath(), second * 1000000L, frame);
        }
        ChooseThumbImageScreenActivity thumbs = open(ChooseThumbImageScreenActivity.class, thumbIntent);
        // Row 2 is the frame at second 2, the blue one.
        row(thumbs, R.id.rc_choose_thumb_image_list, 2).findViewById(R.id.ll_choose_thumbnail_row).performClick();
        thumbs.findViewById(R.id.txt_choose_thumb_done_button).performClick();
        returnResult(ask, thumbIntent, thumbs);
        return video;
    }

    /** Runs the next service the app started, as the system runs it. */
    static Service runStartedService() throws Exception {
        // A service must have been started since the last call; its intent is taken off the queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Instantiates the class the intent names and calls onCreate, then onStartCommand with no
        // flags and start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Item n of the screen's list, scrolled to once it shows. */
    static View row(Activity screen, int listId, int n) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        // Waits for the adapter to exist and to hold more than n items, since index n needs n + 1
        // rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > n, 10000);
        // A RecyclerView binds only the rows on screen, so the row is scrolled into view before
        // its holder is asked for.
        list.scrollToPosition(n);
        waitUntil(() -> list.findViewHolderForAdapterPosition(n) != null, 10000);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /** What the stand-in serves at the URL. */
    static byte[] fetch(String url) throws Exception {
        // Try-with-resources closes the connection's stream once all its bytes have been read.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
