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
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.utils.Pref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.BackendServer;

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
