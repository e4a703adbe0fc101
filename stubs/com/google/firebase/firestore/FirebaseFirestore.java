// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is not served).
// Written from the app's calls: getInstance, collection/document by path, runTransaction.
// Documents live in memory for the life of the process. Listeners get the current result when
// added and again after every write that touches them, posted to the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Document path ("users/u1/feed/p1") to its stored data. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, true));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, checkPath(documentPath, false));
    }

    /**
     * Runs the function once against the current documents. Its writes are applied together when
     * it returns; if it throws, or a write cannot be applied, nothing is written and the task fails.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        // The function runs on the calling thread while the store's lock is held, whereas
        // Firestore runs the update function on a background thread.
        synchronized (this) {
            Transaction transaction = new Transaction(this);
            TResult result;
            try {
                result = updateFunction.apply(transaction);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            try {
                transaction.commit();
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(result);
        }
    }

    // ------------------------------------------------------------------ store (package-private)

    static String checkPath(String path, boolean collection) {
        if (path == null) {
            throw new IllegalArgumentException("Path must not be null");
        }
        StringBuilder sb = new StringBuilder();
        int segments = 0;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
            segments++;
        }
        if (segments == 0 || (segments % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " path: \"" + path + "\"");
        }
        return sb.toString();
    }

    static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    synchronized String newDocumentId(String collectionPath) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        // Draws again until the id is unused in the collection, whereas Firestore generates a
        // random 20-character id without checking for an existing document.
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            String id = sb.toString();
            if (!documents.containsKey(collectionPath + "/" + id)) {
                return id;
            }
        }
    }

    /** A copy of the document's data, or null when it does not exist. */
    synchronized Map<String, Object> read(String documentPath) {
        return Values.copyMap(documents.get(documentPath));
    }

    /** Copies of all documents directly inside the collection, by document path. */
    synchronized Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            String key = e.getKey();
            if (!key.startsWith(prefix)) {
                break;
            }
            if (key.indexOf('/', prefix.length()) < 0) {
                out.put(key, Values.copyMap(e.getValue()));
            }
        }
        return out;
    }

    /** Stores new contents (null deletes) for the given documents and tells the listeners. */
    void write(Map<String, Map<String, Object>> changes) {
        synchronized (this) {
            for (Map.Entry<String, Map<String, Object>> e : changes.entrySet()) {
                if (e.getValue() == null) {
                    documents.remove(e.getKey());
                } else {
                    documents.put(e.getKey(), Values.copyMap(e.getValue()));
                }
            }
        }
        notifyListeners(changes.keySet());
    }

    Task<Void> writeOne(String documentPath, Map<String, Object> data) {
        Map<String, Map<String, Object>> changes = new LinkedHashMap<>();
        changes.put(documentPath, data);
        write(changes);
        return Tasks.forResult(null);
    }

    // ------------------------------------------------------------------ listeners

    private static final class Registration implements ListenerRegistration {
        final FirebaseFirestore owner;
        final Query query;
        final DocumentReference document;
        final EventListener<QuerySnapshot> queryListener;
        final EventListener<DocumentSnapshot> documentListener;
        volatile boolean active = true;

        Registration(FirebaseFirestore owner, Query query, EventListener<QuerySnapshot> ql,
                     DocumentReference document, EventListener<DocumentSnapshot> dl) {
            this.owner = owner;
            this.query = query;
            this.queryListener = ql;
            this.document = document;
            this.documentListener = dl;
        }

        boolean touchedBy(String documentPath) {
            if (document != null) {
                return document.getPath().equals(documentPath);
            }
            return query.collectionPath().equals(parentOf(documentPath));
        }

        @Override
        public void remove() {
            active = false;
            owner.registrations.remove(this);
        }
    }

    ListenerRegistration addQueryListener(Query query, EventListener<QuerySnapshot> listener) {
        Registration r = new Registration(this, query, listener, null, null);
        registrations.add(r);
        deliver(r);
        return r;
    }

    ListenerRegistration addDocumentListener(DocumentReference document, EventListener<DocumentSnapshot> listener) {
        Registration r = new Registration(this, null, null, document, listener);
        registrations.add(r);
        deliver(r);
        return r;
    }

    private void notifyListeners(Collection<String> changedPaths) {
        for (Registration r : registrations) {
            for (String path : changedPaths) {
                if (r.touchedBy(path)) {
                    deliver(r);
                    break;
                }
            }
        }
    }

    /** Takes the result now and posts it to the main thread, unless removed before it runs. */
    private void deliver(final Registration r) {
        final QuerySnapshot qs = r.query != null ? r.query.run() : null;
        final DocumentSnapshot ds = r.document != null ? r.document.snapshot() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) {
                    return;
                }
                // The error argument is always null here, so a listener never receives a failure,
                // whereas Firestore can call it with a null value and a FirebaseFirestoreException
                // such as a permission error.
                if (r.queryListener != null) {
                    r.queryListener.onEvent(qs, null);
                } else {
                    r.documentListener.onEvent(ds, null);
                }
            }
        });
    }

    // ------------------------------------------------------------------ write rules

    /** The data a set leaves: the new data, or with merge the old data with the new merged in. */
    static Map<String, Object> applySet(Map<String, Object> existing, Object data, SetOptions options) {
        Map<String, Object> stored = Values.toDocumentData(data);
        if (options != null && options.merge && existing != null) {
            Map<String, Object> out = Values.copyMap(existing);
            Values.merge(out, stored);
            return out;
        }
        return stored;
    }

    /** The data an update leaves; dotted keys reach into nested maps. The document must exist. */
    static Map<String, Object> applyUpdate(String documentPath, Map<String, Object> existing,
                                           Map<String, Object> fields) throws FirebaseFirestoreException {
        if (existing == null) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + documentPath);
        }
        Map<String, Object> out = Values.copyMap(existing);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (e.getKey() == null || e.getKey().isEmpty()) {
                throw new IllegalArgumentException("Invalid field path");
            }
            Values.set(out, e.getKey(), Values.toStored(e.getValue(), 0));
        }
        return out;
    }
}
