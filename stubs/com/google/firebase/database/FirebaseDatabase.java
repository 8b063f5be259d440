// Stand-in for Firebase's Realtime Database client, which no registry here serves: one in-memory
// database per process. Its data is a tree of sorted maps with String, Boolean, Long and Double
// leaves; a write replaces the nodes on its path, so a node once made is never changed. Listeners
// are called on the main looper, never inside the call that caused it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Keys that are whole numbers come first, in numeric order; the others follow as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = index(a), y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private Handler mainHandler;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    static Long index(String key) {
        return key.matches("0|[1-9][0-9]{0,9}") && Long.parseLong(key) <= Integer.MAX_VALUE ? Long.valueOf(key) : null;
    }

    /** The node at a path: null, a leaf, or a sorted map of its children. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void write(List<String> path, Object value) {
        root = replace(root, path, 0, toNode(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            post(registration);
        }
    }

    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) children.putAll((Map<String, Object>) node);
        String key = path.get(depth);
        Object child = replace(children.get(key), path, depth + 1, value);
        if (child == null) children.remove(key);
        else children.put(key, child);
        return children.isEmpty() ? null : children;
    }

    /** Converts a value given to setValue into a node. */
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            boolean whole = !(value instanceof Double || value instanceof Float) || (d == Math.rint(d) && !Double.isInfinite(d));
            return whole ? (Object) number.longValue() : (Object) d;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(children, Integer.toString(i), list.get(i));
            }
        } else {
            // Only public instance fields are read here; Firebase also maps a class's public
            // getters, so values held only behind getters are dropped in this stub.
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                try {
                    putChild(children, field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e.toString());
                }
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        Object node = toNode(value);
        if (node != null) children.put(key, node);
    }

    void add(Query query, Object listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        registrations.add(registration);
        post(registration);
    }

    /**
     * Removes the listener from every query it was added to, whatever reference it is removed
     * through; Firebase removes it only from that query's location.
     */
    void remove(Object listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    private void post(Registration registration) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (registrations.contains(registration)) registration.deliver();
        });
    }

    private class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        boolean delivered;
        Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        void deliver() {
            Object now = query.data();
            if (delivered && Objects.equals(now, last)) return;
            if (once) registrations.remove(this);
            Object before = last;
            delivered = true;
            last = now;
            if (listener instanceof ValueEventListener) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.key(), now));
            } else {
                tellChildren((ChildEventListener) listener, children(before), children(now));
            }
        }

        private Map<String, Object> children(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        }

        /**
         * Only additions, changes and removals are reported; onChildMoved is never called, unlike
         * Firebase, which reports a child whose place in a query's order changes.
         */
        private void tellChildren(ChildEventListener child, Map<String, Object> before, Map<String, Object> now) {
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (!now.containsKey(entry.getKey())) child.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                if (!before.containsKey(entry.getKey())) child.onChildAdded(snapshot, previous);
                else if (!entry.getValue().equals(before.get(entry.getKey()))) child.onChildChanged(snapshot, previous);
                previous = entry.getKey();
            }
        }
    }
}
