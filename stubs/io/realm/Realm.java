// Stand-in for io.realm.Realm (Realm Java, a local object database). Not the real library: its
// native engine exists only for Android devices and needs a Gradle bytecode transformer, so
// Realm.init fails on a JVM. This replacement keeps the objects in memory, one store per
// configuration name, shared by every instance in the process, and offers only what the app
// calls.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A handle on a Realm store. Get one with getDefaultInstance and close it when done. Handles on
 * the same store share its data; on one thread they also share the write transaction, so
 * isInTransaction answers for the thread, as in Realm.
 */
public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
        store.instanceOpened();
    }

    /**
     * Initialises Realm for the app. Until setDefaultConfiguration is called, the default
     * configuration is one named "default.realm".
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    /**
     * Sets the configuration that getDefaultInstance opens.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Opens a new handle on the default configuration's store.
     *
     * @throws IllegalStateException if init was never called
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call makes a new handle, whereas Realm hands back the same cached instance on a
        // thread and counts the references. Here the per-thread count is kept in RealmStore.
        return new Realm(RealmStore.forConfiguration(configuration));
    }

    /**
     * True while the current thread holds this store's write transaction.
     */
    public boolean isInTransaction() {
        return !closed && store.isInTransaction();
    }

    /**
     * Starts a write transaction on the current thread, waiting while another thread holds one.
     *
     * @throws IllegalStateException if this thread already has one open
     */
    public void beginTransaction() {
        store().beginTransaction();
    }

    /**
     * Ends the current thread's write transaction, keeping its changes.
     */
    public void commitTransaction() {
        store().commitTransaction();
    }

    /**
     * Ends the current thread's write transaction and undoes its changes.
     */
    public void cancelTransaction() {
        store().cancelTransaction();
    }

    /**
     * Runs {@code transaction} inside a write transaction and commits it; if it throws, the
     * transaction is cancelled and the exception passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Starts a query over the stored objects of {@code clazz}.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        store();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Makes a new stored object of {@code clazz} with its no-argument constructor and returns
     * it; its setters then write to the store. Needs a write transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return store().create(clazz);
    }

    /**
     * Returns an unmanaged deep copy of a stored object, usable after this Realm is closed.
     *
     * @throws IllegalArgumentException if {@code realmObject} is null or not stored (unmanaged
     *                                  or deleted)
     */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        store();
        checkManaged(realmObject);
        return RealmStore.detach(realmObject, new IdentityHashMap<>());
    }

    /**
     * Returns unmanaged deep copies of stored objects, in the same order.
     *
     * @throws IllegalArgumentException if any element is null or not stored
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        store();
        if (realmObjects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E realmObject : realmObjects) {
            checkManaged(realmObject);
            result.add(RealmStore.detach(realmObject, copies));
        }
        return result;
    }

    /**
     * Closes this handle. Closing twice does nothing more. When it is the thread's last open
     * handle on the store, a write transaction it left open is cancelled.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        // There is no thread check. Realm throws when a handle is closed on a thread other than
        // the one that opened it; here the closing thread's count is lowered, whichever thread
        // that is.
        store.instanceClosed();
    }

    /** The store, for an open handle. */
    RealmStore store() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        return store;
    }

    private void checkManaged(RealmObject realmObject) {
        if (realmObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (realmObject.store != store) {
            throw new IllegalArgumentException("Only valid managed objects of this Realm can be copied.");
        }
    }

    /**
     * Work run by executeTransaction inside a write transaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }
}
