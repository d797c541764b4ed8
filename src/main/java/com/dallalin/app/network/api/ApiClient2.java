/*
 * Lazily creates and caches one ApiInterface on BASE_URL_ENT, with the same timeouts, converter,
 * redirect and logging as the main client.
 */
package com.dallalin.app.network.api;

import com.dallalin.app.BuildConfig;

/**
 * The enterprise API (BuildConfig.BASE_URL_ENT). It takes ApiClient's place while an enterprise
 * is selected, and serves the enterprise console. Built by ApiClient.create, so the
 * dallalin.server property applies here too.
 */
public class ApiClient2 {

    private static ApiInterface apiInterface;

    /**
     * Synchronized, so concurrent first callers share one instance.
     */
    public static synchronized ApiInterface getClient() {
        if (apiInterface == null) {
            apiInterface = ApiClient.create(BuildConfig.BASE_URL_ENT);
        }
        return apiInterface;
    }
}
