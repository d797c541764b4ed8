// Stand-in for com.microsoft.graph.concurrency.ICallback (Microsoft Graph SDK for Java). Not the
// real library; see GraphServiceClient for what the stand-in does.
package com.microsoft.graph.concurrency;

import com.microsoft.graph.core.ClientException;

/**
 * Told how an asynchronous Graph request ended: exactly one method is called, on the main thread.
 */
public interface ICallback<Result> {

    void success(Result result);

    void failure(ClientException ex);
}
