package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.alertMessage;
import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.StepsActivity;
import com.dallalin.app.AppTestSupport;
import com.dallalin.app.utils.Pref;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** What the learning-map tests share: a signed-in user in a chosen workspace, and reading lists. */
final class LearnMapTestSupport {

    private LearnMapTestSupport() {
    }

    /** Leaves in the preferences what signing in as the account and choosing the workspace leave. */
    static void signedIn(BackendServer backend, Account account, Workspace workspace) {
        AppTestSupport.signedIn(backend, account);
        Pref.setValueboolean(context(), "isExistingUser", true);
        Pref.setValueboolean(context(), "isWorkSpacesSelected", true);
        Pref.setValue(context(), "workSpaceId", workspace.getId());
        ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity details = new ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity();
        details.setId(workspace.getId());
        details.setName(workspace.getName());
        Pref.setValue(context(), "workSpaceDetails", new Gson().toJson(details));
    }

    /** An intent for the screen with the "bundle_data" extras the app's Navigator sends. */
    static Intent screen(Class<? extends Activity> type, Bundle bundle) {
        return new Intent(context(), type).putExtra("bundle_data", bundle);
    }

    /** Starts the screen the intent names, as the app started it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Drags row from of the list by its handle (img_sort) just past row to, as a finger would, and holds it there; the finger's x. */
    static float drag(RecyclerView list, int from, int to) throws InterruptedException {
        View handle = row(list, from).findViewById(R.id.img_sort);
        float x = handle.getLeft() + handle.getWidth() / 2f + ((View) handle.getParent()).getLeft();
        float y = row(list, from).getTop() + row(list, from).getHeight() / 2f;
        float toY = y + row(list, to).getTop() - row(list, from).getTop() + (to > from ? 20 : -20);
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
            waitUntil(() -> false, 20);
        }
        return x;
    }

    /** Lifts the finger of a drag. */
    static void drop(RecyclerView list, float x) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 0, 0));
    }

    /** The steps screen of a stored map, opened from the map's page with its edit button, as the app does. */
    static StepsActivity edit(String mapId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("collectionId", mapId);
        DallaLinChecklistActivity page = open(screen(DallaLinChecklistActivity.class, bundle));
        waitUntil(() -> ((TextView) page.findViewById(R.id.txt_lm_username)).getText().toString().endsWith("item(s)"), 10000);
        page.findViewById(R.id.ivEdit).performClick();
        return open(nextStarted(page, 5000));
    }

    /** The screen that the action makes the given one start for a result (starts before the action passed over). */
    static ShadowActivity.IntentForResult startedForResult(Activity from, Runnable action) {
        while (shadowOf(from).getNextStartedActivityForResult() != null) ;
        action.run();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Whether the screen's request is answered: its progress dialog (the latest dialog) comes to close. */
    static boolean loaded() throws InterruptedException {
        return waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /** Taps OK on the alert showing, once it shows; its message. */
    static String ok() throws InterruptedException {
        String message = alertMessage(10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** Runs the service the app started last, as the system does. */
    static void runStartedService() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
    }

    /** The view showing that text inside the view, or null. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the rows of the list come to show these texts in the view with that id (once moves and redraws end). */
    static boolean shows(RecyclerView list, int id, String... expected) throws InterruptedException {
        return waitUntil(() -> {
            if (list.getAdapter() == null || list.getAdapter().getItemCount() != expected.length) return false;
            for (int i = 0; i < expected.length; i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder == null) list.scrollToPosition(i);
                if (holder == null || !expected[i].equals(((TextView) holder.itemView.findViewById(id)).getText().toString())) return false;
            }
            return true;
        }, 10000);
    }

    /**
     * Picks the spinner's item n once its list loads from the server. Robolectric's setSelection
     * tells the listener at once and again once laid out, so the list loads twice: both are served
     * before the next step, which no late reply then undoes.
     */
    static void select(BackendServer backend, Spinner spinner, int n) throws InterruptedException {
        int calls = backend.calls().size();
        spinner.setSelection(n);
        waitUntil(() -> backend.calls().size() >= calls + 2 && AppTestSupport.settled(backend), 10000);
    }

    /** Row n of the list, scrolled into view. */
    static View row(RecyclerView list, int n) throws InterruptedException {
        if (list.findViewHolderForAdapterPosition(n) == null) list.scrollToPosition(n);
        waitUntil(() -> list.findViewHolderForAdapterPosition(n) != null, 10000);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }
}
