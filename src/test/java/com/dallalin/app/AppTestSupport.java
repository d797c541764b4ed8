package com.dallalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.utils.Pref;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the tests share: the backend stand-in the app is pointed at, and waiting as the main looper runs. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the backend stand-in on a free port and points the app's clients at it. */
    public static BackendServer startBackend() {
        try { // FileProvider keeps its roots in a static cache, made under the files directory of the test that ran first.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BackendServer backend = new BackendServer().start();
        System.setProperty("dallalin.server", backend.baseUrl());
        return backend;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Whether the stand-in serves nothing and every reply read has been posted to the main thread,
     * which runs it before anything posted later. OkHttp names a call's thread after its URL until
     * the reply's callback is posted.
     */
    public static boolean settled(BackendServer backend) {
        if (backend.inFlight() != 0) return false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) return false;
        }
        return true;
    }

    /** Runs the main looper (and its clock) until the condition holds; false after the time is up. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (condition.getAsBoolean()) return true;
            } catch (NullPointerException notYet) {
                // A list without its adapter yet, a screen not made yet: the condition doesn't hold yet.
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The message of the alert showing now, waiting for it; null if none shows in time. */
    public static String alertMessage(long millis) throws InterruptedException {
        waitUntil(() -> alertMessage() != null, millis);
        return alertMessage();
    }

    /** The next activity the given one starts, waiting for it; null if none comes in time. */
    public static Intent nextStarted(Activity from, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Signs in on the sign-in screen as a user would; the intent of the screen it then opens. */
    public static Intent signIn(String email, String password) throws InterruptedException {
        SignInScreenActivity signIn = Robolectric.buildActivity(SignInScreenActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.et_login_email_address)).setText(email);
        ((TextView) signIn.findViewById(R.id.et_login_password)).setText(password);
        signIn.findViewById(R.id.ll_login_btn_login).performClick();
        return nextStarted(signIn, 10000);
    }

    /** Stores what signing in as the account leaves in the preferences (tokens, e-mail, user ids). */
    public static void signedIn(BackendServer backend, Account account) {
        BackendServer.Tokens tokens = backend.issueTokens(account);
        Pref.setValue(context(), "auth_token", tokens.authToken);
        Pref.setValue(context(), "refresh_token", tokens.refreshToken);
        Pref.setValue(context(), "email", account.getEmail());
        Pref.setValue(context(), "user_id", account.getId());
        Pref.setValue(context(), "firebase_userId", account.getId());
        Pref.setValue(context(), "full_name", account.getFullName());
        Pref.setValueboolean(context(), "isIntroShown", true);
        Pref.setValueboolean(context(), "isLogin", true);
    }

    /** A small H.264 MP4 video of that many seconds, a frame a second, as a device records one. */
    public static byte[] mp4(int seconds) throws IOException {
        File file = File.createTempFile("video", ".mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 1);
        for (int second = 0; second < seconds; second++) {
            encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
        }
        encoder.finish();
        return Files.readAllBytes(file.toPath());
    }

    /** Uploads the video with the form's fields (name, value, ...) to the stand-in's method as an app does; the reply's status. */
    public static int upload(BackendServer backend, String authorization, String method, String fileField, byte[] video,
                             String... fields) throws IOException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(fileField, "video.mp4", RequestBody.create(MediaType.parse("video/mp4"), video));
        for (int i = 0; i < fields.length; i += 2) {
            form.addFormDataPart(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(backend.baseUrl() + "/api/v6/" + method)
                .header("Authorization", authorization).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    /** Whether the player's video plays: ready to play, its spinner gone and "Video not available" hidden. */
    public static boolean plays(AnswerPlayerScreenActivity player) throws InterruptedException {
        PlayerView video = player.findViewById(R.id.answer_player_video_view);
        return waitUntil(() -> video.getPlayer().getPlaybackState() == Player.STATE_READY, 10000)
                && !ShadowDialog.getLatestDialog().isShowing()
                && !player.findViewById(R.id.txt_answer_player_video_not_available).isShown();
    }

    /** The message of the alert showing now (the latest one), or null when none shows. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for an alert with the message and taps its OK button; false if none came. */
    public static boolean tapOk(String message) throws InterruptedException {
        if (!waitUntil(() -> message.equals(alertMessage()), 10000)) return false;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return true;
    }

    /** Item n of the list once it shows one, waiting for it; null if it doesn't come. */
    public static View row(RecyclerView list, int n) throws InterruptedException {
        waitUntil(() -> list.findViewHolderForAdapterPosition(n) != null, 10000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
        return holder == null ? null : holder.itemView;
    }

    /** Whether a shown view of the activity's window displays the text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
