// Stand-in for the Microsoft Graph SDK's users().byId(...) request builder (Microsoft Graph SDK
// for Java). Not the real library; see GraphServiceClient for what the stand-in does.
package com.microsoft.graph.requests.extensions;

import com.microsoft.graph.authentication.IAuthenticationProvider;

/**
 * Requests on one user.
 */
public class UserRequestBuilder {

    private final IAuthenticationProvider authenticationProvider;
    private final String path;

    UserRequestBuilder(IAuthenticationProvider authenticationProvider, String path) {
        this.authenticationProvider = authenticationProvider;
        this.path = path;
    }

    /** Makes the request that reads the user. */
    public UserRequest buildRequest() {
        return new UserRequest(authenticationProvider, path);
    }
}
