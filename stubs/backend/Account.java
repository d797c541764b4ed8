// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is one user account in its memory.
package backend;

/**
 * A user account of the stand-in: its id and what the user signs in with.
 */
public final class Account {

    private final String id;
    private final String email;
    private final String username;
    private final String fullName;
    private final String password;

    Account(String id, String email, String username, String fullName, String password) {
        this.id = id;
        this.email = email;
        this.username = username;
        this.fullName = fullName;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "Account{" + id + ", " + email + "}";
    }
}
