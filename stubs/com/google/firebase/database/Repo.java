// Stand-in for the Firebase Realtime Database client (firebase-database is not served here).
// Repo is the in-process database itself: one JSON tree per process plus the registered listeners.
// A node is null (absent), a leaf (String, Long, Double, Boolean) or a TreeMap in Firebase key order.
// Stored nodes are never changed in place; every write copies the maps along its path, so a
// snapshot can keep a node without copying it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Repo {

    static final Repo INSTANCE = new Repo();

    /** Firebase key order: keys that are 32-bit integers first (numerically), then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                int c = ia.compareTo(ib);
                return c != 0 ? c : a.compareTo(b);
            }
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || "-0".equals(key)) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private Handler mainHandler;

    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object lastData;
        List<Map.Entry<String, Object>> lastChildren;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener v, ChildEventListener c) {
            this.query = query;
            this.valueListener = v;
            this.childListener = c;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }
    }

    // ---- paths ----

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    static String join(String parent, String child) {
        String c = normalize(child);
        if (parent.isEmpty()) return c;
        return c.isEmpty() ? parent : parent + "/" + c;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** True when path b is a or lies under a. */
    static boolean contains(String a, String b) {
        return a.isEmpty() || b.equals(a) || b.startsWith(a + "/");
    }

    // ---- tree ----

    static Object getIn(Object node, String path) {
        for (String s : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setIn(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> m = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = setIn(m.get(segs[i]), segs, i + 1, value);
        if (child == null) m.remove(segs[i]); else m.put(segs[i], child);
        return m.isEmpty() ? null : m;
    }

    synchronized Object get(String path) {
        return getIn(root, path);
    }

    /** Writes every (path, node) pair in order, then tells the listeners once. */
    synchronized void write(LinkedHashMap<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            root = setIn(root, segments(e.getKey()), 0, e.getValue());
        }
        Set<String> changed = new HashSet<>(values.keySet());
        for (Registration r : new ArrayList<>(registrations)) {
            boolean related = false;
            for (String p : changed) {
                if (contains(r.query.path, p) || contains(p, r.query.path)) {
                    related = true;
                    break;
                }
            }
            if (related) dispatch(r, false);
        }
    }

    synchronized void set(String path, Object node) {
        LinkedHashMap<String, Object> one = new LinkedHashMap<>();
        one.put(path, node);
        write(one);
    }

    // ---- listeners ----

    synchronized void addValueListener(Query q, ValueEventListener l) {
        Registration r = new Registration(q, l, null);
        registrations.add(r);
        dispatch(r, true);
    }

    synchronized void addChildListener(Query q, ChildEventListener l) {
        Registration r = new Registration(q, null, l);
        r.lastChildren = new ArrayList<>();
        registrations.add(r);
        dispatch(r, true);
    }

    synchronized void addSingleValueListener(Query q, final ValueEventListener l) {
        final DataSnapshot snap = q.snapshot(root);
        post(new Runnable() {
            @Override
            public void run() {
                l.onDataChange(snap);
            }
        });
    }

    synchronized void removeListener(Query q, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener() == listener && r.query.path.equals(q.path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /** Works out what changed for one registration and posts its events to the main thread. */
    private void dispatch(final Registration r, boolean initial) {
        // Neither branch ever calls onCancelled on a listener, whereas the Firebase client calls
        // it when a listener's read is refused, for example by security rules.
        if (r.valueListener != null) {
            Object data = r.query.view(root);
            if (!initial && equal(data, r.lastData)) return;
            r.lastData = data;
            final DataSnapshot snap = r.query.snapshot(root);
            post(new Runnable() {
                @Override
                public void run() {
                    if (r.active) r.valueListener.onDataChange(snap);
                }
            });
            return;
        }
        List<Map.Entry<String, Object>> now = r.query.children(root);
        List<Map.Entry<String, Object>> before = r.lastChildren;
        r.lastChildren = now;
        Map<String, Object> old = new HashMap<>();
        for (Map.Entry<String, Object> e : before) old.put(e.getKey(), e.getValue());
        Map<String, Object> cur = new HashMap<>();
        for (Map.Entry<String, Object> e : now) cur.put(e.getKey(), e.getValue());

        final List<Runnable> events = new ArrayList<>();
        final DatabaseReference ref = r.query.getRef();
        final ChildEventListener l = r.childListener;
        for (Map.Entry<String, Object> e : before) {
            if (!cur.containsKey(e.getKey())) {
                final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        l.onChildRemoved(s);
                    }
                });
            }
        }
        // Children stay in key order, so none ever moves: there are no onChildMoved events.
        List<Runnable> changed = new ArrayList<>();
        String prev = null;
        for (Map.Entry<String, Object> e : now) {
            final String key = e.getKey();
            final String prevKey = prev;
            final DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
            if (!old.containsKey(key)) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        l.onChildAdded(s, prevKey);
                    }
                });
            } else if (!equal(old.get(key), e.getValue())) {
                changed.add(new Runnable() {
                    @Override
                    public void run() {
                        l.onChildChanged(s, prevKey);
                    }
                });
            }
            prev = key;
        }
        events.addAll(changed);
        if (events.isEmpty()) return;
        post(new Runnable() {
            @Override
            public void run() {
                for (Runnable ev : events) {
                    if (!r.active) return;
                    ev.run();
                }
            }
        });
    }

    static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    void post(Runnable r) {
        synchronized (this) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
