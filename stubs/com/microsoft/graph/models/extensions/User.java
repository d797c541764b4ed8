// Stand-in for com.microsoft.graph.models.extensions.User (Microsoft Graph SDK for Java). Not the
// real library; see GraphServiceClient for what the stand-in does (it never delivers a User,
// since the Graph service is not reachable here).
package com.microsoft.graph.models.extensions;

import com.google.gson.JsonObject;

/**
 * A Graph user, as the service's JSON.
 */
public class User {

    /** The user's profile photo, or null. */
    public ProfilePhoto photo;

    private final JsonObject rawObject;

    public User(JsonObject rawObject) {
        this.rawObject = rawObject;
    }

    /** The JSON the service sent for this user. */
    public JsonObject getRawObject() {
        return rawObject;
    }
}
