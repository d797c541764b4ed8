// Stand-in for com.microsoft.graph.models.extensions.IGraphServiceClient (Microsoft Graph SDK for
// Java). Not the real library; see GraphServiceClient for what the stand-in does. The app names
// the client interface from two packages (this one in SignInScreenController,
// com.microsoft.graph.requests.extensions in SignUpScreenController); the other extends this one
// so GraphServiceClient's client fits both.
package com.microsoft.graph.models.extensions;

import com.microsoft.graph.requests.extensions.UserCollectionRequestBuilder;

/**
 * A Microsoft Graph client.
 */
public interface IGraphServiceClient {

    /** Requests on the directory's users. */
    UserCollectionRequestBuilder users();
}
