// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is one community (group) of a workspace in its memory.
package backend;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A community of a workspace: its id (a string uid, as the functions backend gives), the settings
 * create_community sent, who made it and its members. A workspace's "mandatory" community is the
 * one every member joins. Changed only under the state's lock.
 */
public final class Community {

    private final String id;
    private final Workspace workspace;
    private final Account creator;
    String name;
    String type;
    String whoCanPost;
    String url;
    String description;
    String photo;
    String coverPhoto = "";
    /** When it was made, as the lists show it ("yyyy-MM-dd'T'HH:mm:ss", UTC). */
    final String createdAt = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
            .format(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC));
    /** Whether its members may edit the learning maps (edit_community's isLMPubliclyEditable). */
    boolean lmPubliclyEditable;
    final Set<Account> members = new LinkedHashSet<>();

    Community(String id, Workspace workspace, Account creator, String name, String type, String whoCanPost,
              String url, String description, String photo) {
        this.id = id;
        this.workspace = workspace;
        this.creator = creator;
        this.name = name;
        this.type = type;
        this.whoCanPost = whoCanPost;
        this.url = url;
        this.description = description;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Account getCreator() {
        return creator;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
