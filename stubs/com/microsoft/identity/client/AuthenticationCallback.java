// Stand-in for com.microsoft.identity.client.AuthenticationCallback (MSAL). Not the real library;
// see PublicClientApplication for what the stand-in does.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/**
 * Told how an interactive sign-in ended: exactly one method is called, on the main thread.
 */
public interface AuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
