/*
 * A single Robolectric test that plays the host for the app. start() brings up BackendServer,
 * reads the actions and pushes the first screen. It then runs each action through act() and waits
 * in settle(). settle() keeps idling the main looper and calling host(), which turns what
 * Robolectric recorded (activities started or finished, services started, permissions asked for)
 * into changes to the screen stack. report() then prints and saves what shows. The state shared
 * across calls is the stack of Screen, the one pending request to another app, the counters of
 * what was already printed, and the last dump, which keeps an unchanged screen from being printed
 * again.
 */
package com.dallalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.scale.AWTUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.BackendServer;
import backend.Mail;

/**
 * The start: runs the app as its host (Android and the other apps of a device) would. Robolectric creates
 * DallaLinApplication and launches the manifest's launcher activity (with -Dstart.link=URI as its data, as a
 * tapped link does), with the backend stand-in up and the app pointed at it. Screens form a stack as on a
 * device: a screen that finishes returns to the one below, which gets its result; an intent for another app is
 * printed and answered as cancelled, or with a file by {@code pick:}; the app's task is reported to it
 * (getRunningTasks); a permission it asks for is granted; a service it starts is run.
 *
 * <p>The actions of -Dstart.script=FILE (one a line, # starts a comment) and -Dstart.taps (view id names,
 * comma-separated) are made in turn on the window in front, on the views a user can touch there (see touchable);
 * the README lists them. After each, the app runs until it is quiet, and what the user sees is printed when it
 * changed (screen, texts, fields, buttons, list items, toasts, and each mail the stand-in kept) and saved as a PNG
 * under target/screens. Run: {@code mvn -B test -Dtest=AppStart -Dstart.script=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /** The authority of the files that pick: hands to the app, as a device's media store would. */
    static final String PICKED = "com.dallalin.app.start.picked";

    /** The actions that ask another app for a file; pick: answers them. */
    private static final List<String> PICK_ACTIONS = Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT,
            Intent.ACTION_OPEN_DOCUMENT, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE,
            "com.android.camera.action.CROP");

    /** The intent of Google's sign-in screen, which belongs to Google Play services. */
    private static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** One screen of the stack: its controller, the intent it was started with and its request code. */
    private static final class Screen {
        /**
         * Kept beside activity because a recreated screen gets a new activity from the same
         * controller; host() compares the two to tell a recreation from a real finish.
         */
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * The intent as pushed, with the app's component filled in; reportTask reads its component
         * for the task's top and base.
         */
        Intent intent;
        /** The intent as the app started it, by which its result is matched. */
        Intent requestIntent;
        /**
         * -1 for a screen not started for a result; host() hands a result to the screen below only
         * when this is 0 or more.
         */
        int requestCode;
        /**
         * True once the controller was stopped, so the screen is restarted before it resumes and
         * end() doesn't stop it a second time.
         */
        boolean stopped;
    }

    /** A request to another app that waits for pick:. */
    private static final class Request {
        /**
         * The screen that asked; its activity gets the answer through receiveResult.
         */
        Screen from;
        /**
         * The intent as the app started it, a chooser included; the answer is matched against it
         * to find the request code.
         */
        Intent intent;
        int requestCode;
    }

    /** The app's request log (OkHttp's logger), kept quiet so that what the user sees stands out. */
    private static final java.util.logging.Logger REQUEST_LOG = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient");

    /**
     * Relative to the working directory; mkdirs() in start() creates it when missing.
     */
    private final File screens = new File("target/screens");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screens, bottom first; top() is the last element. Only push, close and host() change it.
     */
    private final List<Screen> stack = new ArrayList<>();
    private BackendServer backend;
    /**
     * At most one request waits: a newer request to another app replaces it, and pick: clears it.
     */
    private Request pending;
    /**
     * Compared by identity, so a request already answered is not granted again each time host()
     * runs.
     */
    private Object lastPermissionRequest;
    /**
     * The dump printed last, compared with the next one so an unchanged screen is neither printed
     * nor saved again.
     */
    private String lastDump = "";
    private Screen lastShownScreen;
    /**
     * This counter and the next two hold how many toasts, mails and backend calls were printed
     * already; report() prints only those that came after.
     */
    private int toastsSeen;
    private int mailsSeen;
    private int callsSeen;
    /**
     * Keys of the form path:length, so a recording is decoded once per size: an unchanged file is
     * skipped and a file that grew is decoded again.
     */
    private final java.util.Set<String> decoded = new java.util.HashSet<>();
    /**
     * Weak keys, so a WebView of a finished screen can be collected; each value holds the three
     * loads seen last and the page chosen from them (see page).
     */
    private final Map<WebView, List<Object>> pages = new java.util.WeakHashMap<>();
    /**
     * A running count of screenshots, which gives the NN prefix of each file name.
     */
    private int saved;

    @Test
    public void start() throws Exception {
        // Integer.getInteger gives 0 when start.port is unset.
        backend = new BackendServer().start(Integer.getInteger("start.port", 0));
        // Set before any screen is pushed, so the property holds the server address from the app's
        // first moment.
        System.setProperty("dallalin.server", backend.baseUrl());
        System.out.println("Backend stand-in at " + backend.baseUrl());
        REQUEST_LOG.setLevel(java.util.logging.Level.WARNING);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Prints the first item of each new clip as text, so a copy made in the app shows in the
        // output.
        clipboard.addPrimaryClipChangedListener(() -> System.out.println("   clipboard: " + clipboard.getPrimaryClip().getItemAt(0).coerceToText(app)));
        screens.mkdirs();
        // Registers PickedFiles under PICKED, so the content URIs pick: builds resolve to it.
        Robolectric.setupContentProvider(PickedFiles.class, PICKED);
        installOtherApps();
        List<String> actions = new ArrayList<>();
        // Taps come first, then the script's lines in file order; empty entries, as from ",," or a
        // trailing comma, are dropped.
        for (String tap : System.getProperty("start.taps", "").split(",")) if (!tap.isBlank()) actions.add(tap.trim());
        String script = System.getProperty("start.script", "");
        if (!script.isEmpty()) {
            for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                // Only lines that start with # are comments; a # later in a line stays part of the
                // action, as list specs like list#2 need.
                if (!line.isEmpty() && !line.startsWith("#")) actions.add(line);
            }
        }

        String link = System.getProperty("start.link", "");
        // The launcher screen is not started for a result, hence request code -1.
        if (link.isEmpty()) push(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        else openLink(link);
        // The first screen gets 4 s of quiet, against 1.5 s after each action.
        settle(4000);
        for (String action : actions) {
            // Once the last screen has closed there is nothing left to act on, so the rest of the
            // actions are skipped.
            if (stack.isEmpty()) break;
            System.out.println("-- " + action);
            try {
                act(action);
            } catch (RuntimeException e) {
                System.out.println("   !! " + e);
            }
            settle(1500);
        }
        // Every screen left is ended in stack order, bottom first, so its receivers are dropped
        // before the backend stops.
        for (Screen screen : new ArrayList<>(stack)) end(screen);
        backend.stop();
    }

    // ---- Actions ----

    private void act(String action) throws Exception {
        // Checked first, so a quoted text holding = or # is tapped as text and not read as a field
        // or list spec; length > 1 keeps a lone quote from matching.
        if (action.startsWith("\"") && action.endsWith("\"") && action.length() > 1) {
            tapText(action.substring(1, action.length() - 1));
        } else if (action.equals("back")) {
            back();
        } else if (action.startsWith("wait:")) {
            // wait:N runs the main looper for about N ms of real time (see idle).
            idle(Long.parseLong(action.substring(5)));
        } else if (action.startsWith("menu:")) {
            chooseMenuItem(id(action.substring(5)));
        } else if (action.startsWith("pick:")) {
            pick(action.substring(5));
        } else if (action.startsWith("date:")) {
            // The month is written from 1 in the script, but updateDate counts from 0, so a month
            // of 3 is passed as 2.
            String[] date = action.substring(5).split("-");
            // With no date picker in front the cast fails or the dialog is null; either exception
            // ends only this action, since start() catches it.
            DatePickerDialog dialog = (DatePickerDialog) showingDialog();
            dialog.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (action.startsWith("time:")) {
            // Hour and minute, the hour counted from 0 to 23 as updateTime takes it.
            String[] time = action.substring(5).split(":");
            TimePickerDialog dialog = (TimePickerDialog) showingDialog();
            dialog.updateTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (action.startsWith("link:")) {
            String link = action.substring(5);
            // link:@mail:ADDRESS follows the link in the latest mail the backend kept for that
            // address.
            if (link.startsWith("@mail:")) link = lastMailTo(link.substring(6));
            System.out.println("   link " + link);
            openLink(link);
        } else if (action.startsWith("push:")) {
            message(action.substring(5));
        } else if (action.equals("notification")) {
            tapNotification();
        } else if (action.startsWith("long:")) {
            listItem(action.substring(5), true);
        } else if (action.startsWith("swipe:")) {
            swipe(action.substring(6));
        } else if (action.startsWith("drag:")) {
            drag(action.substring(5));
        } else if (action.startsWith("end:")) {
            tapEnd(action.substring(4));
        } else if (action.contains("=")) {
            String field = action.substring(0, action.indexOf('='));
            String text = action.substring(action.indexOf('=') + 1);
            if (text.startsWith("@mail:")) text = lastMailTo(text.substring(6));
            type(field, text);
        } else if (action.contains("#")) {
            listItem(action, false);
        } else {
            // Anything else is a view id name to tap.
            tap(find(action), action);
        }
    }

    /** Taps the view as a finger does: a disabled one takes no tap. */
    private static void tap(View view, String name) {
        // performClick runs the click listener even on a disabled view, so the enabled check a
        // real touch makes is done here.
        if (!view.isEnabled()) throw new IllegalArgumentException(name + " is disabled: a user can't tap it");
        view.performClick();
    }

    /** The id of a resource name of the app (or android:). */
    private int id(String name) {
        // getIdentifier gives 0 when no id has that name; the app's package is tried before
        // android's, so an app id with the same name wins.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no view id " + name);
        return id;
    }

    /** The view with that id name that a user can touch (see touchable). */
    private View find(String name) {
        int id = id(name);
        return touchable(name, view -> view.getId() == id);
    }

    /**
     * The first view that matches in the window in front (roots) and that a user can touch: shown, inside its
     * window's visible area (scrolled into it, as a user scrolls) and not under a fragment drawn over it. Pages
     * of a pager may hold views with the same id. Else why a user can't touch the last (the one drawn on top), as
     * an error.
     */
    private View touchable(String name, Predicate<View> matches) {
        String why = null;
        List<View> roots = roots();
        for (View root : roots) {
            List<View> views = new ArrayList<>();
            collect(root, matches, views);
            for (View view : views) {
                String reason = untouchable(view);
                if (reason == null) return view;
                why = reason;
            }
        }
        View screen = stack.isEmpty() ? null : top().activity.getWindow().getDecorView();
        // When nothing matched in the front windows, the screen's own tree is searched as well,
        // only so the error can say that the view exists but is covered.
        if (why == null && screen != null && !roots.contains(screen)) {
            List<View> behind = new ArrayList<>();
            collect(screen, matches, behind);
            // A showing dialog names the cover; without one, the front window was a popup.
            if (!behind.isEmpty()) why = "is behind the " + (showingDialog() != null ? "dialog" : "popup") + " in front";
        }
        if (why == null) throw new IllegalArgumentException("no view " + name + " on " + top().activity.getClass().getSimpleName());
        throw new IllegalArgumentException(name + " " + why + ": a user can't touch it");
    }

    /**
     * Depth-first, parent before children and children in order, so later entries are drawn on top
     * of earlier ones.
     */
    private static void collect(View view, Predicate<View> matches, List<View> found) {
        if (matches.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), matches, found);
        }
    }

    /** Why a user can't touch the view, or null when they can. */
    private String untouchable(View view) {
        if (!view.isShown()) return "is not shown";
        Rect visible = new Rect();
        // false when no part of the view lies inside its window; asking the parents once to scroll
        // it into view (immediately, without animation) stands for the user scrolling to it.
        if (!view.getGlobalVisibleRect(visible)) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            if (!view.getGlobalVisibleRect(visible)) return "lies outside its window's visible area";
        }
        Map<View, Fragment> fragments = fragments();
        // Walks up from the view to the root, checking at each level the siblings added later,
        // since a fragment added after any ancestor is drawn over the view.
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            Fragment over = fragmentOver(child, visible, fragments);
            if (over != null) return "is under " + over.getClass().getSimpleName() + ", drawn over it";
        }
        return null;
    }

    /** The fragment drawn over the middle of area: one added later than view to view's parent, or null. */
    private static Fragment fragmentOver(View view, Rect area, Map<View, Fragment> fragments) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // Only siblings after the view are checked, since later children draw above it. The centre
        // of the area must lie inside a shown fragment view, so a fragment covering just an edge
        // doesn't count.
        for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
            View over = parent.getChildAt(i);
            Rect drawn = new Rect();
            if (fragments.containsKey(over) && over.isShown() && over.getGlobalVisibleRect(drawn) && drawn.contains(area.centerX(), area.centerY())) {
                return fragments.get(over);
            }
        }
        return null;
    }

    /** The views of the fragments of the screen on top, and of theirs. */
    private Map<View, Fragment> fragments() {
        Map<View, Fragment> fragments = new HashMap<>();
        // Only a FragmentActivity has a support FragmentManager; for any other screen the map
        // stays empty and nothing counts as covered.
        if (top().activity instanceof FragmentActivity) fragmentViews(((FragmentActivity) top().activity).getSupportFragmentManager(), fragments);
        return fragments;
    }

    private static void fragmentViews(FragmentManager manager, Map<View, Fragment> views) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getView() != null) views.put(fragment.getView(), fragment);
            // Child managers are read only for added fragments, which reaches nested fragments at
            // any depth.
            if (fragment.isAdded()) fragmentViews(fragment.getChildFragmentManager(), views);
        }
    }

    /**
     * The windows a user can touch, the one in front first: the screen's showing popup (one that doesn't take the
     * focus, as a tooltip, lets touches through), else its showing dialog, else the screen.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Robolectric keeps only the latest popup window, so this one is the only popup checked.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null && !stack.isEmpty()
                && activityOf(popup.getContentView().getContext()) == top().activity) {
            roots.add(popup.getContentView());
            // A focusable popup takes all touches, so nothing behind it is a root. A non-focusable
            // one, such as TooltipWindow's, is searched first and the dialog or screen after it.
            if (popup.isFocusable()) return roots;
        }
        Dialog dialog = showingDialog();
        // A showing dialog hides the screen from touches, so the screen is a root only when no
        // dialog shows.
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        else if (!stack.isEmpty()) roots.add(top().activity.getWindow().getDecorView());
        return roots;
    }

    /** The dialog in front: the latest shown that still shows. */
    private Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // From the newest shown back to the oldest, skipping dismissed dialogs and those of
        // screens below the top, so a dialog left on a covered screen is never the one in front.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !stack.isEmpty() && activityOf(shown.get(i).getContext()) == top().activity) return shown.get(i);
        }
        return null;
    }

    /** The activity a context belongs to (a dialog's context wraps its screen's), or null. */
    private static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around an activity; the
        // application context unwraps to something that is not an activity, which gives null.
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private PopupMenu showingPopupMenu() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The latest popup menu may already be dismissed, so its showing state is checked too.
        return menu != null && shadowOf(menu).isShowing() ? menu : null;
    }

    /** Chooses the item with that id of the showing popup menu, or else of the screen's options menu. */
    private void chooseMenuItem(int id) {
        PopupMenu popup = showingPopupMenu();
        MenuItem item = popup == null ? null : popup.getMenu().findItem(id);
        if (item != null) {
            // Dismissed before the listener runs, as a real menu closes on a choice, so a menu the
            // listener opens is not the one dismissed.
            popup.dismiss();
            PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
            if (listener != null) listener.onMenuItemClick(item);
        } else if (!shadowOf(top().activity).clickMenuItem(id)) {
            throw new IllegalArgumentException("no menu item " + app.getResources().getResourceEntryName(id));
        }
    }

    /** Taps the popup menu row, or else the view, showing that text (its clickable parent, as a finger would). */
    private void tapText(String text) {
        PopupMenu popup = showingPopupMenu();
        if (popup != null) {
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Titles are compared trimmed and ignoring case, by the same rule as view texts
                // below.
                if (item.getTitle() != null && item.getTitle().toString().trim().equalsIgnoreCase(text)) {
                    popup.dismiss();
                    PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
                    if (listener != null) listener.onMenuItemClick(item);
                    return;
                }
            }
        }
        // Only TextViews, which include buttons and fields, match, on their whole trimmed text and
        // ignoring case: "save" in quotes matches a button labelled "Save " but not one labelled
        // "Save all".
        View view = touchable('"' + text + '"', shown -> shown instanceof TextView && ((TextView) shown).getText().toString().trim().equalsIgnoreCase(text));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        tap(view, '"' + text + '"');
    }

    /**
     * Types into the field (ID, or ID#N/CHILD inside a list's item) as a keyboard would: it takes the focus, then its
     * text changes and its watchers run; an error that the input didn't set is hidden (EditableInputConnection).
     */
    private void type(String name, String text) {
        // A name with # is a field inside a list row, found through rowChild; a view that is not
        // an EditText fails the cast.
        EditText field = (EditText) (name.contains("#") ? rowChild(name) : find(name));
        if (!field.isEnabled()) throw new IllegalArgumentException(name + " is disabled: a user can't type into it");
        field.requestFocus();
        // The two calls around setText keep an error set by a text watcher during the change and
        // clear an older one, as typing does.
        field.resetErrorChangedFlag();
        field.setText(text);
        // The cursor goes to the end, where a keyboard leaves it.
        field.setSelection(field.getText().length());
        field.hideErrorIfUnchanged();
    }

    /** Taps (or long-presses) item N of a list, or view CHILD inside it: "list#N" or "list#N/child". */
    private void listItem(String spec, boolean longPress) {
        // "orders#3/delete" gives the list "orders", position 3 and the child "delete"; without a
        // slash the child is null and the position runs to the end.
        String child = spec.contains("/") ? spec.substring(spec.indexOf('/') + 1) : null;
        String list = spec.substring(0, spec.indexOf('#'));
        int position = Integer.parseInt(spec.substring(spec.indexOf('#') + 1, child == null ? spec.length() : spec.indexOf('/')));
        View view = find(list);
        // A spinner's position is only selected, tap or long press alike, and a child name is
        // ignored.
        if (view instanceof AbsSpinner) {
            ((AbsSpinner) view).setSelection(position);
            return;
        }
        View item = child == null ? itemView(view, position) : rowChild(spec);
        // A tap on a child of a row is an ordinary click; a long press on a child falls through to
        // performLongClick below.
        if (child != null && !longPress) {
            tap(item, spec);
            return;
        }
        // An AdapterView's rows are clicked through performItemClick, which runs its
        // OnItemClickListener; a long press without a listener does nothing.
        if (view instanceof AdapterView && child == null) {
            AdapterView<?> adapterView = (AdapterView<?>) view;
            long itemId = adapterView.getAdapter().getItemId(position);
            if (!longPress) {
                adapterView.performItemClick(item, position, itemId);
            } else if (adapterView.getOnItemLongClickListener() != null) {
                adapterView.getOnItemLongClickListener().onItemLongClick(adapterView, item, position, itemId);
            }
            return;
        }
        // A RecyclerView row reacts only through listeners on its own views, so the click goes to
        // the view itself.
        if (longPress) item.performLongClick();
        else item.performClick();
    }

    /** View CHILD inside item N of list ID: "ID#N/CHILD". */
    private View rowChild(String spec) {
        String list = spec.substring(0, spec.indexOf('#'));
        // A spec without '/' makes indexOf give -1 and substring throw.
        int position = Integer.parseInt(spec.substring(spec.indexOf('#') + 1, spec.indexOf('/')));
        // findViewById searches only this row and its children, so the copy of a repeated id
        // inside that row is the one found.
        View child = itemView(find(list), position).findViewById(id(spec.substring(spec.indexOf('/') + 1)));
        if (child == null) throw new IllegalArgumentException("item " + position + " of " + list + " has no " + spec.substring(spec.indexOf('/') + 1));
        return child;
    }

    /** The view of item N of a RecyclerView or an AdapterView, scrolled into view. */
    private View itemView(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            // scrollToPosition only asks for a layout; layOut lays the screen out at once, so the
            // holder for that position is bound before it is looked up.
            recycler.scrollToPosition(position);
            layOut(top().activity);
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            if (holder == null) throw new IllegalArgumentException("the list has no item " + position);
            return holder.itemView;
        }
        AdapterView<?> adapterView = (AdapterView<?>) list;
        // For an AdapterView the child index is the position minus the first visible one: with
        // items 4 to 9 shown, item 6 is child 2.
        adapterView.setSelection(position);
        layOut(top().activity);
        View item = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
        if (item == null) throw new IllegalArgumentException("the list has no item " + position);
        return item;
    }

    /** Drags item N of a RecyclerView from its right edge to its left edge, as a finger would. */
    private void swipe(String spec) throws InterruptedException {
        RecyclerView recycler = (RecyclerView) find(spec.substring(0, spec.indexOf('#')));
        View item = itemView(recycler, Integer.parseInt(spec.substring(spec.indexOf('#') + 1)));
        // Coordinates are in the list's own space, as dispatchTouchEvent on it expects; the finger
        // starts 10 px inside the row's right edge, at half its height.
        float y = item.getTop() + item.getHeight() / 2f;
        float x = item.getRight() - 10;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // The 20 ms between moves gives each event its own time, so the gesture has a speed.
            idle(20);
            // Ten equal steps to 10 px inside the left edge: for a row from 0 to 1080 px, x goes
            // 1070, 964, 858 and so on down to 10.
            x = item.getRight() - 10 - step * (item.getWidth() - 20) / 10f;
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            // Each move is drawn, since touch helpers that move a row do so while the list draws.
            drawList(recycler);
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Twenty more drawn frames after the finger lifts let the row settle or slide back.
        for (int frame = 0; frame < 20; frame++) {
            idle(20);
            drawList(recycler);
        }
    }

    /**
     * Drags item N of a RecyclerView to place M ("ID#N>M") as a finger does: from the row's drag handle (a view of
     * the row that watches touches) where it has one, else by a long press on the row, past the middle of row M.
     */
    private void drag(String spec) throws InterruptedException {
        RecyclerView recycler = (RecyclerView) find(spec.substring(0, spec.indexOf('#')));
        int from = Integer.parseInt(spec.substring(spec.indexOf('#') + 1, spec.indexOf('>')));
        int to = Integer.parseInt(spec.substring(spec.indexOf('>') + 1));
        View item = itemView(recycler, from);
        // The target row must already be laid out; only the dragged row is scrolled into view.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(to);
        if (holder == null) throw new IllegalArgumentException("the list shows no item " + to + " beside item " + from);
        View target = holder.itemView;
        // Moves the dragged row's edge a quarter row past the target's: going down with rows 150
        // px tall at tops 0 and 300, that is 450 − 150 + 37.5 = 337.5 px.
        float distance = to > from ? target.getBottom() - item.getBottom() + item.getHeight() / 4f : target.getTop() - item.getTop() - item.getHeight() / 4f;
        View handle = handle(item);
        View grip = handle == null ? item : handle;
        int[] list = new int[2];
        int[] at = new int[2];
        recycler.getLocationInWindow(list);
        grip.getLocationInWindow(at);
        // The two window positions are subtracted, so the grip's centre is given in the list's
        // coordinates.
        float x = at[0] - list[0] + grip.getWidth() / 2f;
        float y = at[1] - list[1] + grip.getHeight() / 2f;
        // Frames come at the display's pace: the helper scrolls the list each frame while the row is held at its edge.
        ShadowChoreographer.setPaused(true);
        try {
            long down = SystemClock.uptimeMillis();
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Without a handle the finger is held past the long-press timeout, plus 100 ms, before
            // it moves, as a drag started by a long press needs.
            if (handle == null) idle(ViewConfiguration.getLongPressTimeout() + 100);
            for (int step = 1; step <= 20; step++) {
                idle(20);
                // Twenty equal steps that reach the full distance at step 20.
                recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * step / 20, 0));
                drawList(recycler);
            }
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
            for (int frame = 0; frame < 20; frame++) {
                idle(20);
                drawList(recycler);
            }
        } finally {
            // In finally, so a gesture that fails doesn't leave frames paused for the rest of the
            // run.
            ShadowChoreographer.setPaused(false);
        }
    }

    /** The view of a row that watches touches itself (a drag handle), or null. */
    private static View handle(View view) {
        // Reads View's private mListenerInfo by reflection, which may be null when the view has no
        // listeners; the row itself is checked before its children.
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        // The first view, depth-first and in child order, that has an OnTouchListener is taken as
        // the handle.
        if (listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = handle(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen draws the list (and what its touch helpers draw under a row) each frame of a gesture. */
    private static void drawList(RecyclerView recycler) {
        // At least 1x1, because Bitmap.createBitmap throws on a width or height of zero, as a list
        // not laid out yet has.
        recycler.draw(new Canvas(Bitmap.createBitmap(Math.max(1, recycler.getWidth()), Math.max(1, recycler.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the right end of item N of a RecyclerView, where a row swiped open shows its buttons. */
    private void tapEnd(String spec) throws InterruptedException {
        RecyclerView recycler = (RecyclerView) find(spec.substring(0, spec.indexOf('#')));
        int position = Integer.parseInt(spec.substring(spec.indexOf('#') + 1));
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new IllegalArgumentException("the list shows no item " + position);
        // 10 px inside the list's right edge, at half the row's height, in the list's coordinates.
        float x = recycler.getWidth() - 10;
        float y = holder.itemView.getTop() + holder.itemView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Held only 50 ms, so it counts as a tap and not a long press.
        idle(50);
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Waits past the double-tap timeout, so a detector waiting for a second tap takes this one
        // as a single tap.
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    /** Back goes to the showing dialog first, as on a device. */
    private void back() {
        Dialog dialog = showingDialog();
        // onBackPressed is called directly, so the dialog's or screen's own handling runs; a
        // screen that finishes is noticed by host() on its next pass.
        if (dialog != null) dialog.onBackPressed();
        else top().activity.onBackPressed();
    }

    /** Opens a link as the system does when it is tapped: the app's screen for it starts in the app's task. */
    private void openLink(String link) throws Exception {
        // Limited to BROWSABLE activities of the app's own package, the ones that declare they
        // open such links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        ResolveInfo own = app.getPackageManager().resolveActivity(view, 0);
        // No screen of the app takes the link, so it goes to browse().
        if (own == null) {
            browse(link);
            return;
        }
        // NEW_TASK, as the system adds for a link opened from outside the app; -1 as no result is
        // expected.
        push(view.setComponent(new ComponentName(app.getPackageName(), own.activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
    }

    /** Opens a link that the app doesn't handle as the device's browser does: the page is fetched and printed. */
    private static void browse(String link) {
        try {
            java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
            // Below status 400 the body is read from the input stream, otherwise from
            // getErrorStream, which may be null when the server sent no body.
            InputStream body = page.getResponseCode() < 400 ? page.getInputStream() : page.getErrorStream();
            String text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("-- browser: " + page.getResponseCode() + " " + textOf(text));
        } catch (IOException e) {
            System.out.println("-- browser: the page can't be reached (" + e + ")");
        }
    }

    /** The text of a page, without its HTML tags. */
    private static String textOf(String html) {
        // Tags become spaces, then each run of whitespace one space: "<p>Hi</p> <b>you</b>" gives
        // "Hi you".
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** The code or link in the last mail the stand-in kept for that address. */
    private String lastMailTo(String address) {
        List<Mail> mails = backend.mails();
        // Reversed in place, newest first, so the latest mail to the address, compared ignoring
        // case, is the one used.
        Collections.reverse(mails);
        for (Mail mail : mails) if (mail.getTo().equalsIgnoreCase(address)) return mail.getCode();
        throw new IllegalArgumentException("no mail to " + address);
    }

    /** Answers the outstanding request to another app with the file, or cancels it. */
    private void pick(String path) throws IOException {
        if (pending == null) throw new IllegalStateException("no screen waits for another app");
        Request request = pending;
        // Cleared before answering, so an answer that makes the app ask another app again can set
        // pending anew.
        pending = null;
        // pick:cancel answers as a user backing out of the other app.
        if (path.equals("cancel")) {
            answer(request, Activity.RESULT_CANCELED, null);
            return;
        }
        File file = new File(path).getAbsoluteFile();
        if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
        // EXTRA_OUTPUT is where a capture or crop intent asked for the result to be written.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            // A camera or crop app writes where it was told and returns no data.
            try (InputStream in = new FileInputStream(file); OutputStream out = app.getContentResolver().openOutputStream(output)) {
                in.transferTo(out);
            }
            answer(request, Activity.RESULT_OK, new Intent().setData(output));
        } else {
            // The file's absolute path becomes the URI's path under the PICKED authority, which
            // PickedFiles turns back into the file with uri.getPath().
            Uri uri = new Uri.Builder().scheme("content").authority(PICKED).path(file.getPath()).build();
            // getType is answered by PickedFiles; a video is decoded before the answer, so its
            // length and frames are ready when the app reads them.
            if (app.getContentResolver().getType(uri).startsWith("video/")) decodeVideo(file, uri);
            // Grants read access to the URI, as an app handing back a file does.
            answer(request, Activity.RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }

    private void answer(Request request, int resultCode, Intent data) {
        // For an OK answer without a data URI, such as the sign-in answer with its extras, the
        // intent is described instead.
        System.out.println("   answered " + (resultCode == Activity.RESULT_OK ? "with " + (data.getData() != null ? data.getData() : describe(data)) : "as cancelled"));
        // receiveResult matches request.intent against the intents the activity started, to find
        // their request code, and calls onActivityResult.
        shadowOf(request.from.activity).receiveResult(request.intent, resultCode, data);
    }

    /** Hands a message with that data to the app's FirebaseMessagingService, as FCM does. */
    private void message(String data) throws Exception {
        Bundle bundle = new Bundle();
        // "a=1&b=x%20y" gives the data a = "1" and b = "x y"; a pair without = makes indexOf give
        // -1 and substring throw.
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            bundle.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The app's messaging service is the one whose intent filter takes the MESSAGING_EVENT
        // action.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) throw new IllegalStateException("the app has no messaging service");
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        Service service = Robolectric.buildService(type).create().get();
        // Called by reflection, since only the class name is known here; a new service instance is
        // created for each message.
        type.getMethod("onMessageReceived", RemoteMessage.class).invoke(service, new RemoteMessage(bundle));
    }

    /**
     * Taps the notification the app posted last: its content intent is sent, as the system does; one without, or
     * a one-shot intent sent already, does nothing.
     */
    private void tapNotification() {
        StatusBarNotification[] posted = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        if (posted.length == 0) throw new IllegalStateException("no notification");
        // Only the newest by post time is tapped, whatever else is posted.
        Notification latest = Collections.max(Arrays.asList(posted), java.util.Comparator.comparingLong(StatusBarNotification::getPostTime)).getNotification();
        System.out.println("   notification: " + latest.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + latest.extras.getCharSequence(Notification.EXTRA_TEXT));
        try {
            // send() fires the PendingIntent; an activity it starts is picked up by host() like
            // any other.
            if (latest.contentIntent != null) latest.contentIntent.send();
            else System.out.println("   (it opens nothing)");
        } catch (PendingIntent.CanceledException e) {
            System.out.println("   (its one-shot intent was sent already: nothing happens)");
        }
    }

    // ---- The host: screens, results, other apps, tasks, permissions, services ----

    private Screen top() {
        // Throws on an empty stack; callers check stack.isEmpty() wherever the stack can be empty.
        return stack.get(stack.size() - 1);
    }

    /**
     * Runs the app until it is quiet for quietMillis (no screen change, no request being served, no spinner
     * showing), 30 s at most.
     */
    private void settle(long quietMillis) throws Exception {
        // Real time, since idle() both advances the looper and sleeps; the 30 s limit ends the
        // wait for a screen that never goes quiet.
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            idle(50);
            Dialog dialog = showingDialog();
            // A ProgressBar shown in the dialog in front counts as loading and keeps the wait
            // going.
            boolean spinner = dialog != null && find(dialog.getWindow().getDecorView(), android.widget.ProgressBar.class);
            // Any host change, request in flight or spinner moves the start of the quiet time:
            // with quietMillis 1500, a request that ends at 2 s means a return no earlier than 3.5
            // s.
            if (host() || backend.inFlight() > 0 || spinner) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince >= quietMillis) break;
        }
        report();
    }

    /** Does what the system does for the app's new requests; true when anything happened. */
    private boolean host() throws Exception {
        boolean changed = false;
        // Activities started since the last look, oldest first.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Each started activity appears in both of Robolectric's queues, so the plain one is
        // drained alongside to keep the two in step.
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            // Inserted at the front, because the queue hands out the newest first.
            started.add(0, next);
        }
        // The screens that finished leave the stack; the one below gets the result.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.activity.isFinishing() && !screen.activity.isDestroyed()) continue;
            // A destroyed activity whose controller now holds a different live one was recreated,
            // not closed.
            if (screen.controller.get() != screen.activity && !screen.controller.get().isDestroyed()) {
                // Recreated (a configuration change such as night mode): the screen stays with its new activity.
                System.out.println("-- " + screen.activity.getClass().getSimpleName() + " recreated");
                screen.activity = screen.controller.get();
                changed = true;
                continue;
            }
            stack.remove(i);
            changed = true;
            System.out.println("-- " + screen.activity.getClass().getSimpleName() + " closed");
            // A screen that called finish() but is not destroyed yet is taken through pause, stop
            // and destroy.
            if (!screen.activity.isDestroyed()) end(screen);
            // Only when the removed screen was on top (i equals the new size) and no new screen
            // starts; after a finish followed by startActivity the new screen takes over and the
            // one below stays stopped.
            if (i == stack.size() && i > 0 && started.isEmpty()) {
                Screen below = stack.get(i - 1);
                // A stopped screen is restarted before the result and the resume, as Android
                // orders them.
                if (below.stopped) below.controller.restart();
                below.stopped = false;
                // Only a screen started for a result hands one back.
                if (screen.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(screen.activity);
                    // requestIntent is the intent as the app passed it, so receiveResult finds the
                    // request code recorded for it.
                    shadowOf(below.activity).receiveResult(screen.requestIntent, finished.getResultCode(), finished.getResultIntent());
                }
                below.controller.resume();
            }
        }
        for (ShadowActivity.IntentForResult request : started) {
            changed = true;
            // Started after the removals, so a screen that finished and started another leaves the
            // new one on top.
            start(request.intent, request.requestCode);
        }
        // The task is reported again only when the stack changed.
        if (changed && !stack.isEmpty()) reportTask();
        // Checked on every pass, so a recording the app makes is decoded soon after its file
        // appears.
        decodeRecordings();
        // Services the app started are run, as the system runs them.
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            // Each queued start runs once, on a newly built service.
            runService(service);
        }
        // A permission the app asks for is granted, as a user tapping Allow would.
        if (!stack.isEmpty()) {
            ShadowActivity.PermissionsRequest asked = shadowOf(top().activity).getLastRequestedPermission();
            // getLastRequestedPermission keeps giving the same request, so comparing it by
            // identity with the last one answered tells whether it is new.
            if (asked != null && asked != lastPermissionRequest) {
                lastPermissionRequest = asked;
                changed = true;
                System.out.println("-- permission granted: " + String.join(", ", asked.requestedPermissions));
                // Granted in the package manager first, so a permission check inside the callback
                // already sees them.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // Every permission asked for is answered as granted, and the answer goes to the
                // screen on top.
                top().activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
        }
        return changed;
    }

    /**
     * The device's media decoder for the camera stand-in's recordings (MP4 files in the app's folders): their
     * length and a frame a second, as for a picked video.
     */
    private void decodeRecordings() throws IOException {
        for (File dir : new File[]{app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null), app.getExternalCacheDir()}) {
            // getExternalFilesDir and getExternalCacheDir can give null, and a folder may not
            // exist yet.
            if (dir == null || !dir.exists()) continue;
            // try-with-resources closes the directory handles Files.walk keeps open.
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
                for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) files::iterator) {
                    File file = path.toFile();
                    // decoded.add gives false for a path and size already seen, so an unchanged
                    // file is not decoded again.
                    if (file.isFile() && file.getName().endsWith(".mp4") && decoded.add(file.getPath() + ":" + file.length())) decodeVideo(file, null);
                }
            }
        }
    }

    /** A picked or recorded video: its length and a frame a second, decoded from the file (JCodec reads MP4 with H.264). */
    private void decodeVideo(File file, Uri uri) {
        try {
            FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file));
            // getTotalDuration is in seconds and is rounded to milliseconds: 4.25 s gives 4250.
            long duration = Math.round(grab.getVideoTrack().getMeta().getTotalDuration() * 1000);
            List<Bitmap> frames = new ArrayList<>();
            // One frame for each whole second before the end: 4250 ms gives seconds 0 to 4, five
            // frames.
            for (int second = 0; second * 1000 < duration; second++) {
                java.awt.image.BufferedImage image = AWTUtil.toBufferedImage(grab.seekToSecondPrecise(second).getNativeFrame());
                // getRGB gives packed ARGB ints row by row, which createBitmap takes with the
                // image width as the row length.
                int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                frames.add(Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
            }
            addVideo(file, uri, duration, frames);
            System.out.println("   a video of " + duration + " ms");
        } catch (IOException | org.jcodec.api.JCodecException | RuntimeException e) {
            System.out.println("   the device can't decode " + file + ": " + e);
        }
    }

    /**
     * What MediaMetadataRetriever reads from a video, as the device's media decoder gives it: its length and a
     * frame a second, from the file, its content URI, or the copy that the app makes in its cache under its name.
     */
    private void addVideo(File file, Uri uri, long duration, List<Bitmap> frames) {
        String copy = new File(app.getCacheDir(), file.getName()).getPath();
        for (String source : new String[]{file.getPath(), Uri.fromFile(file).toString(), copy}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            // Frame times are in microseconds, the unit getFrameAtTime takes: second 3 is
            // 3,000,000.
            for (int second = 0; second < frames.size(); second++) ShadowMediaMetadataRetriever.addFrame(source, second * 1000000L, frames.get(second));
        }
        // For the URI forms only the length is added, under the key DataSource.toDataSource makes
        // for a URI data source; no frames are added for them.
        for (Uri content : uri == null ? new Uri[]{Uri.parse(file.getPath())} : new Uri[]{Uri.parse(file.getPath()), uri}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, content), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        }
    }

    /** An intent the app started: a screen of its own goes on the stack; one for another app is printed. */
    private void start(Intent intent, int requestCode) throws Exception {
        // A permission request is the system's own screen: host() answers it as Allow.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;
        // Kept before the component is filled in, since results are matched against the intent as
        // the app passed it.
        Intent requestIntent = intent;
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo own = app.getPackageManager().resolveActivity(intent.cloneFilter().setPackage(app.getPackageName()), 0);
            // An implicit ACTION_MAIN intent is not turned into a screen of the app, so it is
            // treated as going to another app.
            if (own != null && own.activityInfo != null && !Intent.ACTION_MAIN.equals(intent.getAction())) {
                component = new ComponentName(app.getPackageName(), own.activityInfo.name);
                intent = new Intent(intent).setComponent(component);
            }
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            // A chooser is described and checked through the intent it wraps, which carries the
            // real action.
            Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                    ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            System.out.println("-- to another app: " + describe(asked));
            Request request = new Request();
            request.from = top();
            request.intent = intent;
            request.requestCode = requestCode;
            // The sign-in intent is answered at once: OK, with the intent itself as data, when it
            // carries a googleSignInAccount extra, else cancelled.
            if (requestCode >= 0 && GOOGLE_SIGN_IN.equals(asked.getAction())) {
                // Google's account chooser (the sign-in stand-in's) answers with the account it chose.
                answer(request, asked.hasExtra("googleSignInAccount") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, asked);
            } else if (requestCode >= 0 && PICK_ACTIONS.contains(asked.getAction())) {
                pending = request;
                System.out.println("   waits for pick:");
            } else if (requestCode >= 0) {
                answer(request, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // push set requestIntent to the resolved intent; here it is set back to the intent as the
        // app passed it.
        push(intent, requestCode).requestIntent = requestIntent;
    }

    /** Creates the screen an intent names on top of the stack, as the system would. */
    private Screen push(Intent intent, int requestCode) throws Exception {
        int flags = intent.getFlags();
        // CLEAR_TASK counts only together with NEW_TASK, and then closes every screen first.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Screen screen : new ArrayList<>(stack)) close(screen);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                // The first screen of the named class and all above it are closed, and a new
                // instance of it is created on top.
                if (stack.get(i).activity.getClass().getName().equals(intent.getComponent().getClassName())) {
                    for (Screen screen : new ArrayList<>(stack.subList(i, stack.size()))) close(screen);
                    break;
                }
            }
        }
        // A top that is already stopped is neither paused nor stopped again.
        Screen below = stack.isEmpty() || top().stopped ? null : top();
        if (below != null && !below.activity.isFinishing()) below.controller.pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestIntent = intent;
        screen.requestCode = requestCode;
        // Added and reported before setup runs, so an activity that reads getRunningTasks while
        // starting already finds itself on top.
        stack.add(screen);
        reportTask();
        screen.controller = Robolectric.buildActivity(type, intent);
        screen.activity = screen.controller.get();
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        screen.controller.setup();
        // The screen below is stopped only after the new one shows, as Android stops an activity
        // after the next one has resumed.
        if (below != null && !below.activity.isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
        // Lets the new screen's first posted work run before it is reported.
        idle(300);
        report();
        return screen;
    }

    private void close(Screen screen) {
        stack.remove(screen);
        // A destroyed screen needs nothing more; otherwise finish() marks it as finishing before
        // end() runs its callbacks.
        if (!screen.activity.isDestroyed()) {
            if (!screen.activity.isFinishing()) screen.activity.finish();
            end(screen);
        }
    }

    /**
     * Takes a screen through the rest of its life: pause and stop unless it was stopped, then destroy; as the
     * system does, the receivers it left registered are dropped.
     */
    private void end(Screen screen) {
        // Pause and stop only when not stopped already; destroy follows in every case.
        if (!screen.stopped) screen.controller.pause().stop();
        screen.stopped = true;
        screen.controller.destroy();
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // A receiver is dropped when it was registered on the activity or on a context that
            // wraps it.
            if (receiver.getContext() == screen.activity.getBaseContext() || activityOf(receiver.getContext()) == screen.activity) {
                app.unregisterReceiver(receiver.getBroadcastReceiver());
            }
        }
    }

    /**
     * The other apps of a device (camera, gallery, files, browser, mail, messages, dialer), so that the app finds
     * one for its intents; what the app sends them is printed and answered by the host.
     */
    private void installOtherApps() throws Exception {
        String[][] apps = {
                {"camera", MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE, "com.android.camera.action.CROP"},
                {"gallery", Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT},
                {"browser", Intent.ACTION_VIEW},
                {"mail", Intent.ACTION_SENDTO, Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE},
                {"dialer", Intent.ACTION_DIAL, Intent.ACTION_CALL}};
        for (String[] other : apps) {
            // Each app gets one activity, device.NAME.Main, in a package of its own, so an intent
            // to it resolves outside the app's package and start() treats it as another app.
            ComponentName component = new ComponentName("device." + other[0], "device." + other[0] + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            for (int i = 1; i < other.length; i++) {
                // Three filters for each action, one without data, one with any MIME type and one
                // with the listed schemes, so an intent matches whether it carries no data, a type
                // or a URI.
                android.content.IntentFilter bare = new android.content.IntentFilter(other[i]);
                android.content.IntentFilter typed = new android.content.IntentFilter(other[i]);
                typed.addDataType("*/*");
                android.content.IntentFilter data = new android.content.IntentFilter(other[i]);
                for (String scheme : new String[]{"content", "file", "http", "https", "mailto", "sms", "smsto", "tel"}) data.addDataScheme(scheme);
                for (android.content.IntentFilter filter : new android.content.IntentFilter[]{bare, typed, data}) {
                    // CATEGORY_DEFAULT is needed for an implicit intent started as an activity to
                    // match.
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
                }
            }
        }
    }

    /** What getRunningTasks tells the app: its task, with the screen on top (or about to show there). */
    private void reportTask() {
        // One task holding the whole stack: its base is the bottom screen and its top the last one
        // pushed.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = stack.size();
        task.topActivity = top().intent.getComponent();
        task.baseActivity = stack.get(0).intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void runService(Intent intent) throws Exception {
        // An intent without a component, or for another package, is dropped, as there is no
        // service here to run for it.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) return;
        System.out.println("-- service " + intent.getComponent().getShortClassName() + " runs");
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // No flags and start id 1 on each run, since each run builds a new service.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(" ").append(intent.getData());
        if (intent.getType() != null) text.append(" type ").append(intent.getType());
        Bundle extras = intent.getExtras();
        // getExtras gives null when there are none; extras are listed in the order the bundle's
        // keys come.
        if (extras != null) for (String key : extras.keySet()) text.append(", ").append(key).append("=").append(extras.get(key));
        return text.toString();
    }

    private void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each pass moves the main looper's clock on 50 ms and runs what falls due, then
            // sleeps 20 ms of real time so background threads can get on; idle(300) makes about 15
            // passes and moves the clock about 750 ms. The loop always runs once, so idle(0) still
            // moves it 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    // ---- What the user sees ----

    /** Prints new toasts and mails, and the screen when it shows or changed; saves it as a PNG. */
    private void report() throws IOException {
        // Every new toast is counted but only the latest is printed, since only its text is at
        // hand: three new toasts print one line.
        while (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen++;
            if (toastsSeen == ShadowToast.shownToastCount()) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<String> calls = backend.calls();
        // Only the calls after the count printed last time are listed, on one line.
        if (callsSeen < calls.size()) System.out.println("   requests: " + String.join(", ", calls.subList(callsSeen, calls.size())));
        callsSeen = calls.size();
        List<Mail> mails = backend.mails();
        for (; mailsSeen < mails.size(); mailsSeen++) System.out.println("   mail " + mails.get(mailsSeen));
        if (stack.isEmpty()) return;
        Screen screen = top();
        // Laid out before and after the draw, since the draw can change the layout and the dump
        // must read the final positions.
        layOut(screen.activity);
        // Drawn once first, as the display does: a pager scrolls to its chosen page while it is drawn.
        screen.activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        layOut(screen.activity);
        StringBuilder dump = new StringBuilder();
        Map<View, Fragment> fragments = fragments();
        // The same fragment map serves the screen's and the dialog's trees.
        print(screen.activity.getWindow().getDecorView(), "   ", dump, fragments);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            dump.append("   [dialog]\n");
            print(dialog.getWindow().getDecorView(), "     ", dump, fragments);
        }
        PopupMenu popup = showingPopupMenu();
        if (popup != null) {
            dump.append("   [menu]\n");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                if (popup.getMenu().getItem(i).isVisible()) dump.append("     ").append(popup.getMenu().getItem(i).getTitle()).append("\n");
            }
        }
        String name = screen.activity.getClass().getSimpleName();
        // A different screen always prints; the same screen only when its dump changed, and
        // otherwise nothing is saved either.
        if (screen != lastShownScreen) {
            System.out.println("== Screen: " + name);
        } else if (!dump.toString().equals(lastDump)) {
            System.out.println("   (" + name + " changed)");
        } else {
            return;
        }
        lastShownScreen = screen;
        lastDump = dump.toString();
        System.out.print(dump);
        save(screen.activity, name, dialog);
    }

    /** Prints the texts, fields, buttons and list items a user sees (not a fragment under another). */
    private void print(View view, String indent, StringBuilder out, Map<View, Fragment> fragments) {
        Rect visible = new Rect();
        // INVISIBLE and GONE views are skipped along with everything inside them.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            // The host draws no page and so gives it no height: what it was handed is printed.
            String page = page((WebView) view);
            if (page != null) out.append(indent).append(page).append("\n");
            return;
        }
        // A view with no part inside the window's visible area, such as a row scrolled off, is
        // left out.
        if (!view.getGlobalVisibleRect(visible)) return;
        // A fragment's root that a later fragment covers is skipped with all it holds.
        if (fragments.containsKey(view) && fragmentOver(view, visible, fragments) != null) return;
        // A list prints a header with the adapter's full count, then one line for each row on
        // screen; spinners go to the choice branch below.
        if (view instanceof RecyclerView || (view instanceof AdapterView && !(view instanceof AbsSpinner))) {
            ViewGroup list = (ViewGroup) view;
            int count = view instanceof RecyclerView
                    ? (((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount())
                    : (((AdapterView<?>) view).getAdapter() == null ? 0 : ((AdapterView<?>) view).getAdapter().getCount());
            out.append(indent).append("list ").append(name(view)).append(" (").append(count).append(" items)\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // A RecyclerView gives each row's adapter position; an AdapterView's rows follow
                // on from its first visible position.
                int position = view instanceof RecyclerView ? ((RecyclerView) view).getChildAdapterPosition(child)
                        : ((AdapterView<?>) view).getFirstVisiblePosition() + i;
                List<String> texts = new ArrayList<>();
                texts(child, texts);
                // A row's texts joined with " | ": a row showing "Tea" and "2.50" prints "#0: Tea
                // | 2.50".
                if (child.getVisibility() == View.VISIBLE) out.append(indent).append("  #").append(position).append(": ").append(String.join(" | ", texts)).append("\n");
            }
            return;
        }
        if (view instanceof AbsSpinner) {
            Object selected = ((AbsSpinner) view).getSelectedItem();
            out.append(indent).append("choice ").append(name(view)).append(": ").append(selected).append("\n");
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append(indent).append("field ").append(name(view)).append(": ")
                    .append(field.getText().length() > 0 ? field.getText() : "[" + field.getHint() + "]");
            if (field.getError() != null) out.append("  (error: ").append(field.getError()).append(")");
            out.append("\n");
        } else if (view instanceof CompoundButton) {
            out.append(indent).append(((Checkable) view).isChecked() ? "[x] " : "[ ] ").append(((TextView) view).getText())
                    .append(" (").append(name(view)).append(")\n");
        } else if (view instanceof Button) {
            out.append(indent).append("button: ").append(((Button) view).getText()).append(view.isEnabled() ? "" : " (disabled)").append("\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A clickable TextView with text is listed as a button, since a user can tap it.
            out.append(indent).append(view.isClickable() ? "button: " : "text: ").append(((TextView) view).getText()).append("\n");
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            out.append(indent).append("button: [").append(name(view)).append("]\n");
        }
        // Children keep the same indent; only dialog contents and list rows are indented further.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent, out, fragments);
        }
    }

    /**
     * What a WebView shows: the address it loads, or the text of the HTML it was handed, whichever came last
     * (pages keeps what was seen of each WebView).
     */
    private String page(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        // The fourth slot, null here, is filled below with the page chosen.
        List<Object> loads = Arrays.asList(shadow.getLastLoadedUrl(), shadow.getLastLoadDataWithBaseURL(), shadow.getLastLoadData(), null);
        List<Object> seen = pages.getOrDefault(web, Arrays.asList(null, null, null, null));
        Object page = seen.get(3);
        // A slot counts as new when its object is not the one seen last time, compared by
        // identity; the page becomes the last new one found, or stays as it was when none is new.
        for (int i = 0; i < 3; i++) if (loads.get(i) != null && loads.get(i) != seen.get(i)) page = loads.get(i);
        loads.set(3, page);
        pages.put(web, loads);
        if (page instanceof ShadowWebView.LoadDataWithBaseURL) return "web: " + textOf(((ShadowWebView.LoadDataWithBaseURL) page).data);
        if (page instanceof ShadowWebView.LoadData) return "web: " + textOf(((ShadowWebView.LoadData) page).data);
        // A loaded address is printed as it is.
        return page == null ? null : "web page: " + page;
    }

    private static boolean find(View view, Class<? extends View> type) {
        // isShown needs the view and all its parents to be visible.
        if (type.isInstance(view) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (find(((ViewGroup) view).getChildAt(i), type)) return true;
        }
        return false;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Line breaks become spaces, so each row prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * The top byte of a resource id holds its package and is zero for a generated id, so both such
     * ids and NO_ID give an empty name; otherwise the id's entry name is given.
     */
    private static String name(View view) {
        // A view given a generated id (View.generateViewId) has no resource name.
        return view.getId() == View.NO_ID || (view.getId() & 0xff000000) == 0 ? "" : view.getResources().getResourceEntryName(view.getId());
    }

    /**
     * Measured exactly at 1080x1920 px, the size of the 360x640 dp configuration at xxhdpi (3x),
     * and laid out from the top left corner.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Draws the screen, with its dialog over it, at 1080x1920 into target/screens/NN-Name.png. */
    private void save(Activity activity, String name, Dialog dialog) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // White underneath, for any area the screen doesn't draw.
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        activity.getWindow().getDecorView().draw(canvas);
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            // Measured at most 1000x1800, so a wrap-content dialog fits inside the screen, then
            // centred: a 900x600 dialog is drawn from (90, 660).
            decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            // Shades the screen under the dialog.
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((1080 - decor.getMeasuredWidth()) / 2f, (1920 - decor.getMeasuredHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        // %02d pads the count to two digits: the seventh save of a screen named Login is
        // 07-Login.png; from 100 on there are three digits.
        File file = new File(screens, String.format("%02d-%s.png", ++saved, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    /**
     * The files pick: hands to the app, served as a device's media store serves its files: open them, or query
     * their _data (path), _display_name, _size and mime_type. The URI's path is the file's path.
     */
    public static class PickedFiles extends ContentProvider {

        @Override
        public boolean onCreate() {
            // Nothing to set up: every call reads the file the URI names.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The URI's path is a file path (see pick), so the file is read directly.
            File file = new File(uri.getPath());
            // Without a projection the four columns named in the class comment are given; a
            // requested column not among them comes back null.
            String[] columns = projection != null ? projection
                    : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = getType(uri); break;
                    default: row[i] = null;
                }
            }
            // Always exactly one row, even for a file that doesn't exist, whose size then reads 0.
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The extension is lowercased before the lookup, so "clip.MP4" is looked up as "mp4".
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
            // An unknown extension falls back to the generic binary type, so pick() can call
            // startsWith on the result without a null check.
            return type == null ? "application/octet-stream" : type;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opened read-only whatever mode is asked for, so the app can read picked files but
            // not write them through this provider.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Picked files are only read through this provider; insert, delete and update change
            // nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
