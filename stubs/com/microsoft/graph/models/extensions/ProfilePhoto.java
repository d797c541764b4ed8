// Stand-in for com.microsoft.graph.models.extensions.ProfilePhoto (Microsoft Graph SDK for Java).
// Not the real library; see GraphServiceClient for what the stand-in does.
package com.microsoft.graph.models.extensions;

import com.google.gson.JsonObject;

/**
 * A Graph profile photo, as the service's JSON.
 */
public class ProfilePhoto {

    private final JsonObject rawObject;

    public ProfilePhoto(JsonObject rawObject) {
        this.rawObject = rawObject;
    }

    /** The JSON the service sent for this photo. */
    public JsonObject getRawObject() {
        return rawObject;
    }
}
