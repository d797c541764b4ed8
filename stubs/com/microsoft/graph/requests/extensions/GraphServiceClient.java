// Stand-in for com.microsoft.graph.requests.extensions.GraphServiceClient (Microsoft Graph SDK for
// Java). Not the real library: the Graph web service is not reachable from this project, so every
// request is authenticated (the provider adds its headers) and then reported to the callback's
// failure method with a ClientException, as a request that could not reach the service. The app
// then goes on with the details it already has from the sign-in.
package com.microsoft.graph.requests.extensions;

import com.microsoft.graph.authentication.IAuthenticationProvider;

/**
 * Builds Graph clients.
 */
public class GraphServiceClient implements IGraphServiceClient {

    private final IAuthenticationProvider authenticationProvider;

    private GraphServiceClient(IAuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    /** Starts building a client. */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public UserCollectionRequestBuilder users() {
        return new UserCollectionRequestBuilder(authenticationProvider);
    }

    /**
     * Collects a client's settings.
     */
    public static class Builder {

        private IAuthenticationProvider authenticationProvider;

        Builder() {
        }

        /** Sets what adds credentials to each request. */
        public Builder authenticationProvider(IAuthenticationProvider authenticationProvider) {
            this.authenticationProvider = authenticationProvider;
            return this;
        }

        public IGraphServiceClient buildClient() {
            if (authenticationProvider == null) {
                throw new IllegalStateException("An authentication provider is required");
            }
            return new GraphServiceClient(authenticationProvider);
        }
    }
}
