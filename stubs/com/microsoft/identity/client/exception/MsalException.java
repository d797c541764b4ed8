// Stand-in for com.microsoft.identity.client.exception.MsalException (MSAL, the Microsoft
// Authentication Library). Not the real library: MSAL signs in through Microsoft's servers and a
// browser, which this project does not rebuild.
package com.microsoft.identity.client.exception;

/**
 * An error reported by the MSAL stand-in through an error callback.
 */
public class MsalException extends Exception {

    public MsalException(String message) {
        super(message);
    }
}
