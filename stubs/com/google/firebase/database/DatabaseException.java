/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves (see
 * FirebaseDatabase). Thrown for a path that Firebase does not accept.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
