// Stand-in for com.microsoft.graph.authentication.IAuthenticationProvider (Microsoft Graph SDK
// for Java). Not the real library: the Graph web service is not reachable here; see
// GraphServiceClient for what the stand-in does.
package com.microsoft.graph.authentication;

import com.microsoft.graph.http.IHttpRequest;

/**
 * Adds credentials to each Graph request before it is sent.
 */
public interface IAuthenticationProvider {

    void authenticateRequest(IHttpRequest request);
}
