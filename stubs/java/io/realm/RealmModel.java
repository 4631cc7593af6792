// Stand-in for Realm Java's io.realm.RealmModel (Realm's native core can't run on a JVM).
package io.realm;

/** Marker of the classes a Realm stores. */
public interface RealmModel {
}
