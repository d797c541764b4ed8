// Stand-in for io.branch.referral.util.ContentMetadata (Branch Metrics deep-linking SDK). Not the
// real library; see Branch for what the stand-in does.
package io.branch.referral.util;

import java.util.HashMap;

/**
 * A link's metadata; the stand-in keeps only the custom entries, which are the link's query
 * parameters.
 */
public class ContentMetadata {

    private final HashMap<String, String> customMetadata = new HashMap<>();

    /** Adds one entry; a later value for the same key replaces the earlier one. */
    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }

    /** The entries, as a live map. */
    public HashMap<String, String> getCustomMetadata() {
        return customMetadata;
    }
}
