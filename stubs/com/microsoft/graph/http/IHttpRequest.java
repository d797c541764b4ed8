// Stand-in for com.microsoft.graph.http.IHttpRequest (Microsoft Graph SDK for Java). Not the real
// library; see GraphServiceClient for what the stand-in does.
package com.microsoft.graph.http;

/**
 * A Graph request, as seen by an IAuthenticationProvider.
 */
public interface IHttpRequest {

    /**
     * Only addHeader exists here, while the SDK's IHttpRequest also exposes the request URL,
     * method and headers.
     */
    void addHeader(String header, String value);
}
