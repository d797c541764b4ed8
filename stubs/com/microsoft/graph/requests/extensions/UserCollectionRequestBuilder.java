// Stand-in for the Microsoft Graph SDK's users() request builder (Microsoft Graph SDK for Java).
// Not the real library; see GraphServiceClient for what the stand-in does.
package com.microsoft.graph.requests.extensions;

import com.microsoft.graph.authentication.IAuthenticationProvider;

/**
 * Requests on the directory's users ("/users").
 */
public class UserCollectionRequestBuilder {

    private final IAuthenticationProvider authenticationProvider;

    UserCollectionRequestBuilder(IAuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    /** Requests on one user ("/users/{id}"). */
    public UserRequestBuilder byId(String id) {
        // The path is just "users/" plus the id, with no base URL, and it ends up only in the
        // failure message.
        return new UserRequestBuilder(authenticationProvider, "users/" + id);
    }
}
