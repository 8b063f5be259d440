// Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): the data at a location
// or query at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /**
     * A leaf as it is; a node whose keys are whole numbers up to under twice their count as an
     * ArrayList, with null in the gaps; any other node as a HashMap. Each call makes new objects.
     */
    public Object getValue() {
        return value(node);
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(getValue());
    }

    private static Object value(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = (Map<String, Object>) node;
        long last = -1;
        for (String key : children.keySet()) { // whole-number keys come first, in order
            Long index = FirebaseDatabase.index(key);
            last = index == null ? Long.MAX_VALUE : index;
            if (index == null) break;
        }
        if (last < 2L * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= last; i++) list.add(value(children.get(Integer.toString(i))));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) map.put(child.getKey(), value(child.getValue()));
        return map;
    }
}
