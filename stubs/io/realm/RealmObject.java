// Stand-in for io.realm.RealmObject (Realm Java). Not the real library: Realm's native engine
// cannot load on a JVM, so this project uses a small in-memory replacement (see Realm).
package io.realm;

/**
 * Base class of the app's stored models (QuestionsEntity, TopicsEntity). An instance is managed
 * while it sits in a Realm store (made by Realm.createObject, or returned by a query); a plain
 * {@code new} instance, a Gson-built one or a copy from Realm.copyFromRealm is unmanaged.
 *
 * <p>Managed objects are the stored objects themselves, so a setter called on one writes to the
 * store directly (call it inside a transaction, as Realm requires; the stand-in cannot see plain
 * setters, but cancelTransaction restores the fields they changed).
 */
public abstract class RealmObject {

    /**
     * The store holding this object, or null when unmanaged. Transient so Gson neither writes nor
     * reads it, and skipped when Realm copies or snapshots fields.
     */
    transient RealmStore store;

    /**
     * Removes this object from its Realm. Must be called inside a write transaction on the
     * thread that holds it; afterwards the object is unmanaged.
     *
     * @throws IllegalStateException if the object is not managed (or already deleted), or no
     *                               write transaction is open on this thread
     */
    public final void deleteFromRealm() {
        RealmStore owner = store;
        if (owner == null) {
            throw new IllegalStateException("This object is not managed by Realm (it is unmanaged or was already deleted)");
        }
        owner.delete(this);
    }
}
