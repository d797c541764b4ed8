// Part of the stand-in for io.realm (Realm Java); not the real library. This class has no
// counterpart there: it is the in-memory store behind the stand-in's Realm instances.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data of one named Realm: for each model class, its managed objects in insertion order.
 * One store exists per configuration name for the life of the process, shared by every Realm
 * instance opened with that name on any thread.
 *
 * <p>Writes happen inside a write transaction. One thread at a time may hold it (another thread's
 * beginTransaction waits, as in Realm). Beginning a transaction records the tables and every
 * managed object's fields, so cancelling it restores them: objects created in it are dropped,
 * deleted ones come back, and field values, including RealmList contents, are put back. Objects
 * are shared in memory, so other threads can see uncommitted field changes (Realm itself would
 * show them the last committed version).
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Thread, Integer> openInstances = new HashMap<>();
    private Thread writer;
    private Snapshot snapshot;

    private RealmStore() {
    }

    /**
     * Returns the store for this configuration's name, creating it (empty) on first use.
     */
    static synchronized RealmStore forConfiguration(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        if (store == null) {
            store = new RealmStore();
            STORES.put(configuration.name, store);
        }
        return store;
    }

    /** Counts a Realm instance opened on the current thread. */
    synchronized void instanceOpened() {
        Thread current = Thread.currentThread();
        Integer count = openInstances.get(current);
        openInstances.put(current, count == null ? 1 : count + 1);
    }

    /**
     * Counts a Realm instance of the current thread as closed. When it was the thread's last open
     * instance, a write transaction it left open is cancelled, since nothing can commit it now.
     */
    synchronized void instanceClosed() {
        Thread current = Thread.currentThread();
        Integer count = openInstances.get(current);
        if (count == null || count <= 1) {
            openInstances.remove(current);
            if (writer == current) {
                cancelTransaction();
            }
        } else {
            openInstances.put(current, count - 1);
        }
    }

    synchronized boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    /**
     * Takes the write transaction for the current thread, waiting while another live thread holds
     * it. A transaction left open by a thread that has ended is cancelled and taken over.
     */
    synchronized void beginTransaction() {
        Thread current = Thread.currentThread();
        if (writer == current) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        while (writer != null) {
            if (!writer.isAlive()) {
                restore();
                writer = null;
                break;
            }
            try {
                wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for the write transaction", e);
            }
        }
        writer = current;
        snapshot = new Snapshot();
    }

    synchronized void commitTransaction() {
        requireTransaction();
        snapshot = null;
        writer = null;
        notifyAll();
    }

    synchronized void cancelTransaction() {
        requireTransaction();
        restore();
        writer = null;
        notifyAll();
    }

    /**
     * Returns this class's managed objects, in insertion order, as a new list.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    /**
     * Makes a new managed object with its no-argument constructor. Null RealmList fields start as
     * empty lists, as a stored object's list fields are never null in Realm.
     */
    synchronized <E extends RealmObject> E create(Class<E> clazz) {
        requireTransaction();
        E object = newInstance(clazz);
        try {
            for (Field field : fields(clazz)) {
                if (field.getType() == RealmList.class && field.get(object) == null) {
                    field.set(object, new RealmList<>());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        object.store = this;
        table(clazz).add(object);
        return object;
    }

    synchronized void delete(RealmObject object) {
        requireTransaction();
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
        }
        // The object keeps its field values and stays usable as an unmanaged object. In Realm a
        // deleted object is invalid and throws on any field access.
        object.store = null;
    }

    private void requireTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /** Puts back the state recorded when the open transaction began. */
    private void restore() {
        Snapshot saved = snapshot;
        snapshot = null;
        if (saved == null) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                // Objects created in the cancelled transaction end up unmanaged but still
                // readable, with their last values. Realm would make them invalid instead.
                object.store = null;
            }
        }
        tables.clear();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : saved.tables.entrySet()) {
            tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        try {
            for (Map.Entry<RealmObject, Object[]> entry : saved.values.entrySet()) {
                RealmObject object = entry.getKey();
                List<Field> objectFields = fields(object.getClass());
                for (int i = 0; i < objectFields.size(); i++) {
                    objectFields.get(i).set(object, entry.getValue()[i]);
                }
                object.store = this;
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<RealmList<Object>, List<Object>> entry : saved.lists.entrySet()) {
            entry.getKey().clear();
            entry.getKey().addAll(entry.getValue());
        }
    }

    /** The tables, field values and list contents at the start of a write transaction. */
    private final class Snapshot {
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final Map<RealmObject, Object[]> values = new IdentityHashMap<>();
        final Map<RealmList<Object>, List<Object>> lists = new IdentityHashMap<>();

        @SuppressWarnings("unchecked")
        Snapshot() {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : RealmStore.this.tables.entrySet()) {
                tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    List<Field> objectFields = fields(object.getClass());
                    Object[] fieldValues = new Object[objectFields.size()];
                    for (int i = 0; i < fieldValues.length; i++) {
                        fieldValues[i] = read(objectFields.get(i), object);
                        if (fieldValues[i] instanceof RealmList) {
                            RealmList<Object> list = (RealmList<Object>) fieldValues[i];
                            lists.put(list, new ArrayList<>(list));
                        }
                    }
                    values.put(object, fieldValues);
                }
            }
        }
    }

    // ---- reflection helpers shared with RealmQuery and Realm ----

    /**
     * The stored fields of a model class: its own and its superclasses' instance fields below
     * RealmObject, leaving out static and transient ones.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> cached = FIELDS.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Field> found = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // @Ignore is not read here, so a field carrying it is still stored, queried and
                // snapshotted. Realm leaves such a field out, as it does static and transient
                // ones.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                found.add(field);
            }
        }
        FIELDS.put(clazz, found);
        return found;
    }

    /**
     * Finds a stored field by its Java name.
     *
     * @throws IllegalArgumentException if the class has no such field
     */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes an unmanaged deep copy: nested RealmObjects are copied too, and every RealmList
     * becomes a new list. {@code copies} maps originals already copied to their copies, so an
     * object reached twice is copied once.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E detach(E source, Map<Object, Object> copies) {
        Object done = copies.get(source);
        if (done != null) {
            return (E) done;
        }
        E copy = (E) newInstance(source.getClass());
        copies.put(source, copy);
        try {
            for (Field field : fields(source.getClass())) {
                field.set(copy, detachValue(field.get(source), copies));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    private static Object detachValue(Object value, Map<Object, Object> copies) {
        if (value instanceof RealmObject) {
            return detach((RealmObject) value, copies);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(detachValue(element, copies));
            }
            return list;
        }
        return value;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }
}
