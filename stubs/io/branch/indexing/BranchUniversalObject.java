// Stand-in for io.branch.indexing.BranchUniversalObject (Branch Metrics deep-linking SDK). Not the
// real library; see io.branch.referral.Branch for what the stand-in does.
package io.branch.indexing;

import io.branch.referral.util.ContentMetadata;

/**
 * The content a link points at, with its metadata.
 */
public class BranchUniversalObject {

    private ContentMetadata contentMetadata = new ContentMetadata();

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.contentMetadata = metadata;
        return this;
    }

    public ContentMetadata getContentMetadata() {
        return contentMetadata;
    }
}
