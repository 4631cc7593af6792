// Stand-in for Realm Java's io.realm.Realm (realm-android-library is served, but its native core can't run on a JVM).
// Only the members the app calls. Records are plain Serializable objects, kept per class name and written whole to the
// configuration's file on each commit, so the data outlives the process.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class Realm implements java.io.Closeable {
    private static File filesDir;

    private final RealmConfiguration configuration;
    private HashMap<String, ArrayList<Object>> tables;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.tables = load(configuration.getFile());
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    static synchronized File filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        filesDir();
        // Every call builds a new instance with its own copy of the data, unlike Realm, which
        // returns one cached, reference-counted instance per thread and configuration.
        return new Realm(configuration);
    }

    /** Starts a write: the data is read again from the file so that the write applies to the latest state. */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        // Nothing holds a write across instances, so two can be in a write at once and the later
        // commit replaces the whole file, unlike Realm, where a second writer waits.
        tables = load(configuration.getFile());
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        save(configuration.getFile(), tables);
        inTransaction = false;
    }

    public void cancelTransaction() {
        checkInTransaction();
        tables = load(configuration.getFile());
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Closing in a write transaction drops the write, as Realm does. */
    @Override
    public void close() {
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object, replacing the record with the same primary key; returns the stored copy. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        // A null object fails here with NullPointerException, unlike Realm, which throws
        // IllegalArgumentException.
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        // The caller gets the very plain copy that is stored, not a managed object as Realm
        // returns.
        E copy = deepCopy(object);
        Object keyValue = fieldValue(copy, key.getName());
        List<Object> table = tables.computeIfAbsent(object.getClass().getName(), k -> new ArrayList<>());
        for (int i = 0; i < table.size(); i++) {
            if (Objects.equals(fieldValue(table.get(i), key.getName()), keyValue)) {
                table.set(i, copy);
                return copy;
            }
        }
        table.add(copy);
        return copy;
    }

    /** Deletes every record of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        tables.remove(clazz.getName());
    }

    /** An unmanaged copy that stays usable after the Realm is closed. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        // Unmanaged objects and a closed Realm are accepted here, unlike Realm, which throws
        // IllegalArgumentException or IllegalStateException.
        return deepCopy(realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        ArrayList<E> list = new ArrayList<>();
        for (E e : realmObjects) {
            list.add(deepCopy(e));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> clazz) {
        return (List<E>) tables.computeIfAbsent(clazz.getName(), k -> new ArrayList<>());
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkOpen() {
        // Only closing is checked: use from another thread never throws here, unlike Realm, whose
        // instances are bound to the thread that opened them.
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    return field;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T deepCopy(T object) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new LoaderObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a storable object: " + object, e);
        }
    }

    private static final Object FILE_LOCK = new Object();

    @SuppressWarnings("unchecked")
    private static HashMap<String, ArrayList<Object>> load(File file) {
        synchronized (FILE_LOCK) {
            if (!file.isFile()) {
                return new HashMap<>();
            }
            try (ObjectInputStream in = new LoaderObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, ArrayList<Object>>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                // an unreadable file counts as a schema change: the data is dropped (deleteRealmIfMigrationNeeded)
                return new HashMap<>();
            }
        }
    }

    private static void save(File file, HashMap<String, ArrayList<Object>> tables) {
        synchronized (FILE_LOCK) {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Cannot create " + dir);
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream os = new FileOutputStream(tmp); ObjectOutputStream out = new ObjectOutputStream(os)) {
                out.writeObject(tables);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("Cannot replace " + file);
            }
        }
    }

    /** Resolves the stored classes with the loader that loaded the app's classes. */
    private static class LoaderObjectInputStream extends ObjectInputStream {
        LoaderObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
