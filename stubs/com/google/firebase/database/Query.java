// Stand-in for com.google.firebase.database.Query (firebase-database is not served here).
// A location in the in-process tree (see Repo) plus an optional order, range and limit.
// Value order for orderByChild/orderByValue: null, false, true, numbers, strings, objects; ties by key.
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    private static final int BY_DEFAULT = 0, BY_KEY = 1, BY_VALUE = 2, BY_CHILD = 3;

    final Repo repo;
    final String path;

    private int orderBy = BY_DEFAULT;
    private String orderChild;
    private boolean hasStart, hasEnd;
    private Object startValue, endValue;
    private String startKey, endKey;
    private int limit;
    private boolean limitLast;

    Query(Repo repo, String path) {
        this.repo = repo;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(repo, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.startValue = startValue;
        q.endValue = endValue;
        q.startKey = startKey;
        q.endKey = endKey;
        q.limit = limit;
        q.limitLast = limitLast;
        return q;
    }

    private boolean plain() {
        return orderBy == BY_DEFAULT && !hasStart && !hasEnd && limit == 0;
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

    // ---- ordering, ranges, limits ----

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderChild = Repo.normalize(childPath);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = BY_VALUE;
        return q;
    }

    public Query startAt(String value) { return start(value, null); }
    public Query startAt(double value) { return start(value, null); }
    public Query startAt(boolean value) { return start(value, null); }
    public Query startAt(String value, String key) { return start(value, key); }

    public Query endAt(String value) { return end(value, null); }
    public Query endAt(double value) { return end(value, null); }
    public Query endAt(boolean value) { return end(value, null); }
    public Query endAt(String value, String key) { return end(value, key); }

    public Query equalTo(String value) { return start(value, null).end(value, null); }
    public Query equalTo(double value) { return start(value, null).end(value, null); }
    public Query equalTo(boolean value) { return start(value, null).end(value, null); }
    public Query equalTo(String value, String key) { return start(value, key).end(value, key); }

    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitLast = true;
        return q;
    }

    private Query start(Object value, String key) {
        Query q = copy();
        q.hasStart = true;
        q.startValue = Mapper.toNode(value);
        q.startKey = key;
        return q;
    }

    private Query end(Object value, String key) {
        Query q = copy();
        q.hasEnd = true;
        q.endValue = Mapper.toNode(value);
        q.endKey = key;
        return q;
    }

    // ---- evaluation over the tree ----

    private Object sortValue(String key, Object node) {
        switch (orderBy) {
            case BY_VALUE: return node;
            case BY_CHILD: return Repo.getIn(node, orderChild);
            default: return key;
        }
    }

    private int compareEntries(Object va, String ka, Object vb, String kb) {
        if (orderBy == BY_DEFAULT || orderBy == BY_KEY) {
            return Repo.KEY_ORDER.compare(String.valueOf(va), String.valueOf(vb));
        }
        int c = compareValues(va, vb);
        return c != 0 ? c : Repo.KEY_ORDER.compare(ka, kb);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private boolean afterStart(Object v, String k) {
        if (!hasStart) return true;
        if (orderBy == BY_DEFAULT || orderBy == BY_KEY) {
            return Repo.KEY_ORDER.compare(k, String.valueOf(startValue)) >= 0;
        }
        int c = compareValues(v, startValue);
        if (c == 0 && startKey != null) c = Repo.KEY_ORDER.compare(k, startKey);
        return c >= 0;
    }

    private boolean beforeEnd(Object v, String k) {
        if (!hasEnd) return true;
        if (orderBy == BY_DEFAULT || orderBy == BY_KEY) {
            return Repo.KEY_ORDER.compare(k, String.valueOf(endValue)) <= 0;
        }
        int c = compareValues(v, endValue);
        if (c == 0 && endKey != null) c = Repo.KEY_ORDER.compare(k, endKey);
        return c <= 0;
    }

    /** The children this query selects, in its order. */
    List<Map.Entry<String, Object>> children(Object root) {
        Object node = Repo.getIn(root, path);
        List<Map.Entry<String, Object>> out = new ArrayList<>();
        if (!(node instanceof Map)) return out;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            String k = (String) e.getKey();
            Object v = e.getValue();
            Object sv = sortValue(k, v);
            if (afterStart(sv, k) && beforeEnd(sv, k)) {
                out.add(new AbstractMap.SimpleImmutableEntry<String, Object>(k, v));
            }
        }
        if (orderBy == BY_VALUE || orderBy == BY_CHILD) {
            Collections.sort(out, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return compareEntries(sortValue(a.getKey(), a.getValue()), a.getKey(),
                            sortValue(b.getKey(), b.getValue()), b.getKey());
                }
            });
        }
        if (limit > 0 && out.size() > limit) {
            out = limitLast ? new ArrayList<>(out.subList(out.size() - limit, out.size()))
                    : new ArrayList<>(out.subList(0, limit));
        }
        return out;
    }

    /** The data a value listener on this query sees. */
    Object view(Object root) {
        if (plain()) return Repo.getIn(root, path);
        TreeMap<String, Object> m = new TreeMap<>(Repo.KEY_ORDER);
        for (Map.Entry<String, Object> e : children(root)) m.put(e.getKey(), e.getValue());
        return m.isEmpty() ? null : m;
    }

    DataSnapshot snapshot(Object root) {
        if (plain()) return new DataSnapshot(getRef(), Repo.getIn(root, path), null);
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, Object> e : children(root)) order.add(e.getKey());
        return new DataSnapshot(getRef(), view(root), order);
    }
}
