// Stand-in for Firebase's Realtime Database client. The in-memory database never cancels a
// listener, so no listener is ever handed one of these.
package com.google.firebase.database;

public class DatabaseError {
    public DatabaseException toException() {
        return new DatabaseException("The listener was cancelled");
    }
}
