// Stand-in for Realm Java's io.realm.RealmQuery (Realm's native core can't run on a JVM).
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A filter over the records of one class: each equalTo keeps the records whose field equals the value. */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = new ArrayList<>(realm.table(clazz));
    }

    private RealmQuery<E> keep(String fieldName, Object value) {
        items.removeIf(item -> !Objects.equals(Realm.fieldValue(item, fieldName), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return keep(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return keep(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keep(fieldName, value);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, new ArrayList<>(items));
    }

    public E findFirst() {
        return items.isEmpty() ? null : items.get(0);
    }
}
