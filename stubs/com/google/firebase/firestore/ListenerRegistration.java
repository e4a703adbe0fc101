// Stand-in for com.google.firebase.firestore.ListenerRegistration (firebase-firestore is not served).
// Written from the app's calls: remove() stops a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
