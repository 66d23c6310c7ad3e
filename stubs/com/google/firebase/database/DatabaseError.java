/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves (see
 * FirebaseDatabase). The in-memory tree never fails, so nothing makes one of these.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
