// Stand-in for com.google.firebase.firestore.SetOptions (firebase-firestore is not served).
// Written from the app's call SetOptions.merge(): a set then merges into the existing document.
package com.google.firebase.firestore;

public final class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
