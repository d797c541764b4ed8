// Stand-in for com.microsoft.identity.client.IPublicClientApplication (MSAL). Not the real
// library; see PublicClientApplication for what the stand-in does.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/**
 * An MSAL client application.
 */
public interface IPublicClientApplication {

    /**
     * Told, on the main thread, when PublicClientApplication has made a single-account
     * application or could not.
     */
    interface ISingleAccountApplicationCreatedListener {

        /**
         * MSAL's interface also declares token methods, but only this listener exists here.
         */
        void onCreated(ISingleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
