// Stand-in for io.realm.RealmList (Realm Java). Not the real library: Realm's native engine
// cannot load on a JVM, so this project uses a small in-memory replacement (see Realm).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * List field type of the stored models (keywords as strings, topics as TopicsEntity). A plain,
 * modifiable, ordered list; a Realm copy (Realm.copyFromRealm) gets its own RealmList.
 */
public class RealmList<E> extends AbstractList<E> {

    private final ArrayList<E> items = new ArrayList<>();

    /**
     * Creates an empty list.
     */
    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
        modCount++;
    }

    @Override
    public E remove(int index) {
        modCount++;
        return items.remove(index);
    }
}
