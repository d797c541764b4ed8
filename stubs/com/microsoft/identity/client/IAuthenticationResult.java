// Stand-in for com.microsoft.identity.client.IAuthenticationResult (MSAL). Not the real library;
// see PublicClientApplication for what the stand-in does.
package com.microsoft.identity.client;

/**
 * The outcome of a successful sign-in: the account and a token for calling Microsoft Graph.
 */
public interface IAuthenticationResult {

    /**
     * MSAL's result also gives scopes, expiry and tenant id, but only these two exist here.
     */
    IAccount getAccount();

    String getAccessToken();
}
