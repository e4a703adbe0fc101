// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database is not served here).
// An unchanging view of one node of the in-process tree (see Repo). Children come in Firebase key
// order, or in the query's order when the snapshot is a query's result.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object data;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object data, List<String> order) {
        this.ref = ref;
        this.data = data;
        this.order = order;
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
        return new DataSnapshot(ref.child(path), Repo.getIn(data, Repo.normalize(path)), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return data instanceof Map;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (data instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) data;
            Iterable<?> keys = order != null ? order : m.keySet();
            for (Object k : keys) {
                out.add(new DataSnapshot(ref.child((String) k), m.get(k), null));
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
