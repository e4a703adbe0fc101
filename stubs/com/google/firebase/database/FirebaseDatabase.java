// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database is not served here).
// One in-memory database per process (see Repo); nothing leaves the process.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** The data only ever lives in memory, so this changes nothing. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Repo.INSTANCE, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Repo.INSTANCE, Repo.normalize(path));
    }
}
