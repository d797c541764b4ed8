// Stand-in for com.microsoft.graph.core.ClientException (Microsoft Graph SDK for Java). Not the
// real library; see GraphServiceClient for what the stand-in does.
package com.microsoft.graph.core;

/**
 * A Graph request that failed on the client side.
 */
public class ClientException extends RuntimeException {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
