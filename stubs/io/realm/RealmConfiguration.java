// Stand-in for io.realm.RealmConfiguration (Realm Java). Not the real library: Realm's native
// engine cannot load on a JVM, so this project uses a small in-memory replacement (see Realm).
package io.realm;

/**
 * Names a Realm. Every configuration with the same name shares one in-memory store for the life
 * of the process, the way configurations naming the same file share that file in real Realm.
 */
public class RealmConfiguration {

    /** Name used when the builder is given none. */
    static final String DEFAULT_NAME = "default.realm";

    final String name;
    final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    /**
     * Builds a configuration. Only the settings the app uses are offered.
     */
    public static class Builder {

        private String name = DEFAULT_NAME;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder() {
        }

        /**
         * Sets the Realm's name; it selects the store, so equal names mean shared data.
         */
        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        /**
         * Recorded only. The in-memory store has no schema versions on disk, so a migration is
         * never needed and nothing is ever deleted for this reason.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
