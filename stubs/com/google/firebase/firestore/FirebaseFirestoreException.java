// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore is not served).
// Written from the app's uses: thrown from transaction functions, passed to listeners, read by getMessage().
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
