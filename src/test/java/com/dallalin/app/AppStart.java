package com.dallalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start: runs the app as its host would. Robolectric creates DallaLinApplication and launches the
 * manifest's launcher activity, with the backend stand-in up and the app pointed at it; the splash timer runs;
 * each screen reached is printed (activity, texts and buttons) and saved as a PNG under target/screens.
 * Where a screen waits for the user, the taps given in -Dstart.taps (view id names, comma-separated) are made
 * in turn. Run: {@code mvn -B test -Dtest=AppStart} (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    private final File screens = new File("target/screens");
    private int shown;
    private int saved;

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer().start(Integer.getInteger("start.port", 0));
        System.setProperty("dallalin.server", backend.baseUrl());
        System.out.println("Backend stand-in at " + backend.baseUrl());
        screens.mkdirs();
        List<String> taps = new ArrayList<>();
        for (String tap : System.getProperty("start.taps", "").split(",")) if (!tap.isBlank()) taps.add(tap.trim());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = show(launch);
        while (current != null) {
            Intent next = waitForStartedActivity(current, 5000);
            if (next == null && !taps.isEmpty()) {
                String tap = taps.remove(0);
                View view = current.findViewById(current.getResources().getIdentifier(tap, "id", current.getPackageName()));
                System.out.println("-- tap " + tap);
                if (view != null) view.performClick();
                next = waitForStartedActivity(current, 2000);
                if (next == null) {
                    idle(300);
                    save(current, current.getClass().getSimpleName());
                    continue;
                }
            }
            current = next == null ? null : show(next);
        }
        backend.stop();
    }

    /** Creates the activity an intent names, as the system would, and prints and saves it. */
    private Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(500);
        System.out.println("== Screen " + (++shown) + ": " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            print(dialog.getWindow().getDecorView(), "     ");
        }
        save(activity, type.getSimpleName());
        return activity;
    }

    /** Waits, running the main looper, until the given screen starts another one; null when none comes. */
    private Intent waitForStartedActivity(Activity from, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Prints the texts, fields and buttons a user sees on the screen. */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "field: " + (field.getText().length() > 0 ? field.getText() : "[" + field.getHint() + "]"));
        } else if (view instanceof Button) {
            System.out.println(indent + "button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isClickable() ? "button: " : "text: ") + ((TextView) view).getText());
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            System.out.println(indent + "button: [" + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    /** Draws the screen at 1080x1920 into target/screens/NN-Name.png. */
    private void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++saved, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
