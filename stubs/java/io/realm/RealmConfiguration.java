// Stand-in for Realm Java's io.realm.RealmConfiguration (Realm's native core can't run on a JVM).
package io.realm;

import java.io.File;

/** Where a Realm keeps its data: the file "default.realm" in the configured directory. */
public class RealmConfiguration {
    static final String DEFAULT_NAME = "default.realm";

    private final File directory;

    private RealmConfiguration(File directory) {
        this.directory = directory;
    }

    File getFile() {
        return new File(directory, DEFAULT_NAME);
    }

    public static class Builder {
        private File directory;

        public Builder() {
            directory = Realm.filesDir();
        }

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        /** The stand-in has a single schema version: nothing to migrate. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /** The stand-in writes the file whole on each commit, so it never needs compacting. */
        public Builder compactOnLaunch() {
            return this;
        }

        /** Every RealmModel class is stored, whatever the modules name. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory);
        }
    }
}
