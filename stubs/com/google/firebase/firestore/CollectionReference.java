// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore is not served).
// Written from the app's calls: document(id), plus document() and add() with a fresh unique id;
// as a Query it also gives the collection's documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be null or empty.");
        }
        return new DocumentReference(firestore, FirebaseFirestore.checkPath(collectionPath() + "/" + documentPath, false));
    }

    public DocumentReference document() {
        return new DocumentReference(firestore, collectionPath() + "/" + firestore.newDocumentId(collectionPath()));
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        ref.set(data);
        return Tasks.forResult(ref);
    }
}
