// Stand-in for io.realm.RealmResults (Realm Java). Not the real library: Realm's native engine
// cannot load on a JVM, so this project uses a small in-memory replacement (see Realm).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects a query found, in store order. The elements are the managed objects themselves.
 * Read-only; unlike real Realm results it does not update itself: it holds the matches as they
 * were when findAll ran (run the query again to see later changes).
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> matches;

    RealmResults(List<E> matches) {
        this.matches = new ArrayList<>(matches);
    }

    @Override
    public E get(int location) {
        return matches.get(location);
    }

    @Override
    public int size() {
        return matches.size();
    }
}
