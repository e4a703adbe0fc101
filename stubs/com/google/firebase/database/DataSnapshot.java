// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database is not served here).
// An unchanging view of one node of the in-process tree (see Repo). Children come in Firebase key
// order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object data;
    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** Maps, Lists (for nodes keyed 0..n), String, Long, Double or Boolean; null when absent. */
    public Object getValue() {
        return Mapper.toPlain(data);
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.convert(data, valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.getIn(data, Repo.normalize(path)));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (data instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) data;
            for (Object k : m.keySet()) {
                out.add(new DataSnapshot(ref.child((String) k), m.get(k)));
            }
        }
        return out;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + data + " }";
    }
}
