// Stand-in for io.branch.referral.util.LinkProperties (Branch Metrics deep-linking SDK). Not the
// real library; see Branch for what the stand-in does. The app reads nothing from it.
package io.branch.referral.util;

/**
 * A link's properties (channel, feature, ...), handed to the session listener.
 */
public class LinkProperties {
}
