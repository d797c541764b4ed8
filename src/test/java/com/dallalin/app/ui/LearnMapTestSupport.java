package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.utils.Pref;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.Account;
import backend.BackendServer;
import backend.Workspace;

/** What the learning-map tests share: a signed-in user in a chosen workspace, and reading lists. */
final class LearnMapTestSupport {

    private LearnMapTestSupport() {
    }

    /** Leaves in the preferences what signing in as the account and choosing the workspace leave. */
    static void signedIn(BackendServer backend, Account account, Workspace workspace) {
        BackendServer.Tokens tokens = backend.issueTokens(account);
        Pref.setValue(context(), "auth_token", tokens.authToken);
        Pref.setValue(context(), "refresh_token", tokens.refreshToken);
        Pref.setValue(context(), "email", account.getEmail());
        Pref.setValue(context(), "user_id", account.getId());
        Pref.setValue(context(), "firebase_userId", account.getId());
        Pref.setValue(context(), "full_name", account.getFullName());
        Pref.setValueboolean(context(), "isIntroShown", true);
        Pref.setValueboolean(context(), "isLogin", true);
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

    /** The texts of the view with that id in the rows of the list (scrolled to each), once it has count rows. */
    static List<String> texts(RecyclerView list, int id, int count) throws InterruptedException {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 10000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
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

    /** Row n of the list, scrolled into view. */
    static View row(RecyclerView list, int n) throws InterruptedException {
        if (list.findViewHolderForAdapterPosition(n) == null) list.scrollToPosition(n);
        waitUntil(() -> list.findViewHolderForAdapterPosition(n) != null, 10000);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }
}
