// Stand-in for io.realm.RealmQuery (Realm Java). Not the real library: Realm's native engine
// cannot load on a JVM, so this project uses a small in-memory replacement (see Realm).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A query over one model class of a Realm, built by Realm.where. Conditions are checked against
 * the objects' fields, read by reflection by their Java field names (for example "id",
 * "workSpaceId", "question_id"); several conditions must all hold.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Keeps the objects whose String field {@code fieldName} equals {@code value} (case-sensitive;
     * a null value matches a null field).
     *
     * @throws IllegalArgumentException if the class has no such field or it is not a String
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        // Realm also accepts linked-field paths such as "a.b". Here only a direct field name is
        // found, so a dotted name throws.
        Field field = RealmStore.field(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName()
                    + " is not a String field");
        }
        fields.add(field);
        values.add(value);
        return this;
    }

    /**
     * Returns every matching object, in store order.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(find(Integer.MAX_VALUE));
    }

    /**
     * Returns the first matching object in store order, or null when none matches.
     */
    public E findFirst() {
        List<E> found = find(1);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<E> find(int limit) {
        List<E> found = new ArrayList<>();
        for (E object : realm.store().all(clazz)) {
            if (found.size() >= limit) {
                break;
            }
            if (matches(object)) {
                found.add(object);
            }
        }
        return found;
    }

    private boolean matches(E object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(RealmStore.read(fields.get(i), object), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
