// Stand-in for Realm Java's io.realm.RealmResults (Realm's native core can't run on a JVM).
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** The records a query found, in stored order. */
public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes the found records from the Realm (inside a transaction); returns whether there were any. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        boolean any = !items.isEmpty();
        // by identity: the records are the Realm's own objects, whatever their equals() says
        for (E item : items) {
            realm.table(clazz).removeIf(stored -> stored == item);
        }
        items.clear();
        return any;
    }
}
