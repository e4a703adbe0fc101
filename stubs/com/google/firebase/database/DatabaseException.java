// Stand-in for com.google.firebase.database.DatabaseException (firebase-database is not served here).
// Thrown when a value cannot be stored or mapped onto the asked-for class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
