// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore is not served).
// Written from the app's calls: set (also with SetOptions.merge()), update, delete, get,
// addSnapshotListener, collection, getId. Every call works on the in-memory store of
// FirebaseFirestore and returns a task that has already completed.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return FirebaseFirestore.lastSegment(path);
    }

    String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.checkPath(path + "/" + collectionPath, true));
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        synchronized (firestore) {
            return firestore.writeOne(path, FirebaseFirestore.applySet(firestore.read(path), data, options));
        }
    }

    /** Fails (NOT_FOUND) when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            try {
                return firestore.writeOne(path, FirebaseFirestore.applyUpdate(path, firestore.read(path), data));
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * Takes exactly one field and value, whereas the Firestore method also accepts further
     * alternating field and value pairs after the first.
     */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        return update(data);
    }

    public Task<Void> delete() {
        return firestore.writeOne(path, null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.addDocumentListener(this, listener);
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, firestore.read(path));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).firestore == firestore
                && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
