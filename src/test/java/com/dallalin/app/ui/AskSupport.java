package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.utils.Pref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** What the question tests share: a signed-in member of a workspace, results handed back, services run. */
final class AskSupport {

    private AskSupport() {
    }

    /** Stores what signing in as the account, with the workspace chosen, leaves in the preferences. */
    static void signedIn(BackendServer backend, Account account, Workspace workspace) {
        BackendServer.Tokens tokens = backend.issueTokens(account);
        Pref.setValue(context(), "auth_token", tokens.authToken);
        Pref.setValue(context(), "refresh_token", tokens.refreshToken);
        Pref.setValue(context(), "email", account.getEmail());
        Pref.setValue(context(), "user_id", account.getId());
        Pref.setValue(context(), "full_name", account.getFullName());
        Pref.setValue(context(), "workSpaceId", workspace.getId());
        Pref.setValueboolean(context(), "isIntroShown", true);
        Pref.setValueboolean(context(), "isLogin", true);
        Pref.setValueboolean(context(), "isExistingUser", true);
        Pref.setValueboolean(context(), "isWorkSpacesSelected", true);
    }

    /** Starts the screen the intent names, as the system does for the app's startActivity. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void returnResult(Activity from, Intent started, Activity finished) {
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs the next service the app started, as the system runs it. */
    static Service runStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Item n of the screen's list, scrolled to once it shows. */
    static View row(Activity screen, int listId, int n) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > n, 10000);
        list.scrollToPosition(n);
        waitUntil(() -> list.findViewHolderForAdapterPosition(n) != null, 10000);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /** What the stand-in serves at the URL. */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
