/*
 * Lazily creates and caches one ApiInterface on BASE_URL_FB, with the same timeouts, converter,
 * redirect and logging as the main client.
 */
package com.dallalin.app.network.api;

import com.dallalin.app.BuildConfig;

/**
 * The functions backend (BuildConfig.BASE_URL_FB): sign-in and tokens, groups, learning maps,
 * steps, checklists and quizzes. Built by ApiClient.create, so the dallalin.server property
 * applies here too.
 */
public class ApiClient1 {

    private static ApiInterface apiInterface;

    /**
     * Synchronized, so concurrent first callers share one instance.
     */
    public static synchronized ApiInterface getClient() {
        if (apiInterface == null) {
            apiInterface = ApiClient.create(BuildConfig.BASE_URL_FB);
        }
        return apiInterface;
    }
}
