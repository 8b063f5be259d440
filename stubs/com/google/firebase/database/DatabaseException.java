// Stand-in for Firebase's Realtime Database client: the error a cancelled listener rethrows.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
