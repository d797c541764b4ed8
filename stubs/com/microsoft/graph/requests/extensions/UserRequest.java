// Stand-in for the Microsoft Graph SDK's user request (Microsoft Graph SDK for Java). Not the real
// library; see GraphServiceClient for what the stand-in does.
package com.microsoft.graph.requests.extensions;

import android.os.Handler;
import android.os.Looper;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.models.extensions.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request that reads one user.
 */
public class UserRequest implements IHttpRequest {

    private final IAuthenticationProvider authenticationProvider;
    private final String path;
    private final Map<String, String> headers = new LinkedHashMap<>();

    UserRequest(IAuthenticationProvider authenticationProvider, String path) {
        this.authenticationProvider = authenticationProvider;
        this.path = path;
    }

    @Override
    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    /**
     * Sends the request: the authentication provider adds its headers, then, since the Graph
     * service cannot be reached here, {@code callback.failure} is called on the main thread.
     */
    public void get(final ICallback<User> callback) {
        authenticationProvider.authenticateRequest(this);
        final ClientException failure = new ClientException(
                "Microsoft Graph is not reachable (stand-in): GET " + path + " was not sent", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(failure);
            }
        });
    }
}
