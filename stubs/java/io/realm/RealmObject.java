// Stand-in for Realm Java's io.realm.RealmObject (Realm's native core can't run on a JVM).
package io.realm;

/** Base class of stored models; the stand-in keeps plain objects, so it holds no state. */
public abstract class RealmObject implements RealmModel {
}
