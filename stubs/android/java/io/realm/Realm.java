// Stand-in for the Realm Java SDK: an in-memory object store per realm "file" (one per app files
// folder, as Realm.init finds it), shared by every configuration and the whole process, so an app
// started again finds its data. Objects are kept by their @PrimaryKey field and queried by field
// name through reflection. Every access locks the store, so any thread may use it.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Map<Class<?>, LinkedHashMap<Object, RealmObject>>> FILES = new HashMap<>();
    private static String folder;
    private static RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        folder = context.getFilesDir().getAbsolutePath();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    /** The store of the default realm file in the folder Realm.init was given. */
    static synchronized Map<Class<?>, LinkedHashMap<Object, RealmObject>> file() {
        return FILES.computeIfAbsent(String.valueOf(folder), key -> new HashMap<>());
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    /**
     * Does nothing here; with Realm, a closed instance throws IllegalStateException on further
     * use.
     */
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Runs the transaction holding the store's lock. If it throws, the stored objects are put back
     * as they were (field changes made on stored objects are not undone).
     */
    public void executeTransaction(Transaction transaction) {
        Map<Class<?>, LinkedHashMap<Object, RealmObject>> store = configuration.store;
        synchronized (store) {
            Map<Class<?>, LinkedHashMap<Object, RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : store.entrySet()) {
                before.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.clear();
                store.putAll(before);
                for (LinkedHashMap<Object, RealmObject> table : before.values()) {
                    for (RealmObject object : table.values()) object.realmDeleted = false;
                }
                throw e;
            }
        }
    }

    /** Stores a copy of the object, replacing the one with the same primary key; returns the stored copy. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // No write transaction is required here; Realm itself throws IllegalStateException when
        // data is changed outside one.
        synchronized (configuration.store) {
            LinkedHashMap<Object, RealmObject> table = table(object.getClass());
            Object key = primaryKey(object);
            if (table.get(key) == object) return object;
            RealmObject copy = object.copyForRealm();
            copy.realmDeleted = false;
            table.put(key, copy);
            return (E) copy;
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        synchronized (configuration.store) {
            for (E object : objects) stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> storedObjects(Class<E> clazz) {
        return new ArrayList<>((java.util.Collection<E>) table(clazz).values());
    }

    void delete(List<? extends RealmObject> objects) {
        synchronized (configuration.store) {
            for (RealmObject object : objects) {
                LinkedHashMap<Object, RealmObject> table = table(object.getClass());
                Object key = primaryKey(object);
                if (table.get(key) == object) table.remove(key);
                object.realmDeleted = true;
            }
        }
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = configuration.store.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            configuration.store.put(clazz, table);
        }
        return table;
    }

    private static Object primaryKey(RealmObject object) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) return read(field, object);
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey field");
    }

    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    return read(field, object);
                }
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in " + object.getClass().getName());
    }

    private static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
