// Stand-in for com.microsoft.graph.requests.extensions.IGraphServiceClient (Microsoft Graph SDK
// for Java; the app imports the client interface from this package in SignUpScreenController and
// from com.microsoft.graph.models.extensions in SignInScreenController). Not the real library; see
// GraphServiceClient for what the stand-in does.
package com.microsoft.graph.requests.extensions;

/**
 * A Microsoft Graph client: the same as the models.extensions interface it extends.
 */
public interface IGraphServiceClient extends com.microsoft.graph.models.extensions.IGraphServiceClient {
}
