// Stand-in for com.google.firebase.database.DataSnapshot of the Firebase Realtime Database client
// (firebase-database is not served by any registry here; its server cannot be had): a copy of a
// node of the in-memory tree, read back as the class the caller asks for.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        List<String> parts = FirebaseDatabase.split(path);
        return new DataSnapshot(parts.get(parts.size() - 1), FirebaseDatabase.at(value, parts));
    }

    // The children in the order of the node (key order, or the query's order).
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return FirebaseDatabase.fromTree(value, type);
    }
}
