// Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): a location in it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DatabaseReference(database, childPath);
    }

    /**
     * Replaces the data here: null removes it; numbers are kept as Long when whole, else as
     * Double; a Map's entries, a List's items (keys "0", "1", ...) and any other object's non-null
     * public fields become children.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }
}
