// Stand-in for com.google.firebase.firestore.Transaction (firebase-firestore is not served).
// Written from the app's calls: get, update(ref, field, value) and set inside
// FirebaseFirestore.runTransaction. Reads come first; the writes are held and applied together
// when the function returns, or not at all.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private static final class Write {
        final DocumentReference ref;
        final Object setData;
        final Map<String, Object> updateFields;

        Write(DocumentReference ref, Object setData, Map<String, Object> updateFields) {
            this.ref = ref;
            this.setData = setData;
            this.updateFields = updateFields;
        }
    }

    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) {
        if (!writes.isEmpty()) {
            throw new IllegalStateException("Firestore transactions require all reads to be executed before all writes.");
        }
        return documentRef.snapshot();
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(new Write(documentRef, Values.toDocumentData(data), null));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, Values.toStored(value, 0));
        writes.add(new Write(documentRef, null, fields));
        return this;
    }

    /**
     * The writes are applied without checking whether the documents read earlier have changed
     * since. In Firestore, such a change makes the attempt fail, and the transaction function runs
     * again.
     */
    void commit() throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Write w : writes) {
            String path = w.ref.getPath();
            Map<String, Object> current = result.containsKey(path) ? result.get(path) : firestore.read(path);
            if (w.updateFields != null) {
                result.put(path, FirebaseFirestore.applyUpdate(path, current, w.updateFields));
            } else {
                result.put(path, FirebaseFirestore.applySet(current, w.setData, null));
            }
        }
        if (!result.isEmpty()) {
            firestore.write(result);
        }
    }
}
