// Stand-in for com.microsoft.identity.client.IAccount (MSAL). Not the real library; see
// PublicClientApplication for what the stand-in does.
package com.microsoft.identity.client;

/**
 * A signed-in Microsoft account.
 */
public interface IAccount {

    /** The account's object id. */
    String getId();

    /** The name the user signed in with, usually an email address. */
    String getUsername();
}
