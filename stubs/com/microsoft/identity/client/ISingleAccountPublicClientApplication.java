// Stand-in for com.microsoft.identity.client.ISingleAccountPublicClientApplication (MSAL). Not
// the real library; see PublicClientApplication for what the stand-in does.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

/**
 * An MSAL application that keeps at most one signed-in account.
 */
public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {

    /**
     * Reports the signed-in account (null when none) to {@code callback} on the main thread.
     */
    void getCurrentAccountAsync(CurrentAccountCallback callback);

    /**
     * Starts an interactive sign-in; {@code callback} hears how it ended.
     *
     * @param loginHint a username to suggest, or null
     * @param scopes    the permissions asked for
     */
    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    /**
     * Told the result of getCurrentAccountAsync.
     */
    interface CurrentAccountCallback {

        /**
         * The application made here always calls onAccountLoaded and never onAccountChanged or
         * onError, while MSAL calls onAccountChanged when the stored account has changed.
         */
        void onAccountLoaded(IAccount activeAccount);

        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }
}
