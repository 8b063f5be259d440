// Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): a location, or its
// children ordered by the number at one child key and kept within [startAt, endAt].
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final double start, end;

    Query(FirebaseDatabase database, List<String> path, String orderBy, double start, double end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, start, end);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(double value) {
        return new Query(database, path, orderBy, start, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /**
     * Does nothing here; Firebase keeps this location's data cached and in sync even with no
     * listener attached.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.add(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.add(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.add(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.remove(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The data this query sees: the node at its location, or the children that pass its bounds. */
    Object data() {
        Object node = database.read(path);
        if (orderBy == null || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            Double value = number(child.getValue());
            // Children without a number at the key are dropped even when no bounds are set;
            // Firebase keeps them, placing missing values before numbers and strings and objects
            // after.
            if (value != null && value >= start && value <= end) kept.add(child);
        }
        kept.sort((a, b) -> Double.compare(number(a.getValue()), number(b.getValue())));
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept) ordered.put(child.getKey(), child.getValue());
        return ordered.isEmpty() ? null : ordered;
    }

    private Double number(Object child) {
        Object value = child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }
}
