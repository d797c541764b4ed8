// Stand-in for io.branch.referral.BranchError (Branch Metrics deep-linking SDK). Not the real
// library; see Branch for what the stand-in does (its sessions never fail).
package io.branch.referral;

/**
 * Why a Branch session failed.
 */
public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
