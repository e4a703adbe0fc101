// Stand-in for com.google.firebase.database.Query (firebase-database is not served here).
// A location in the in-process tree (see Repo) that listeners are added to. The app makes no
// ordered, ranged or limited queries, so a query is always its whole location, in key order.
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {

    final Repo repo;
    final String path;

    Query(Repo repo, String path) {
        this.repo = repo;
        this.path = path;
    }

    // ---- listeners ----

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addValueListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addSingleValueListener(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.removeListener(this, listener);
    }

    /** Everything is held in memory already, so there is nothing more to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    /** The children at this location, in key order. */
    List<Map.Entry<String, Object>> children(Object root) {
        Object node = Repo.getIn(root, path);
        List<Map.Entry<String, Object>> out = new ArrayList<>();
        if (!(node instanceof Map)) return out;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.add(new AbstractMap.SimpleImmutableEntry<String, Object>((String) e.getKey(), e.getValue()));
        }
        return out;
    }

    /** The data a value listener on this query sees. */
    Object view(Object root) {
        return Repo.getIn(root, path);
    }

    DataSnapshot snapshot(Object root) {
        return new DataSnapshot(getRef(), Repo.getIn(root, path));
    }
}
