// Stand-in for com.google.firebase.database.MutableData of the Firebase Realtime Database client
// (firebase-database is not served by any registry here; its server cannot be had): the data a
// transaction handler reads and changes, a path into the transaction's own copy of the node.
package com.google.firebase.database;

import java.util.List;

public class MutableData {
    private final Object[] data;
    private final List<String> path;

    MutableData(Object[] data, List<String> path) {
        this.data = data;
        this.path = path;
    }

    public MutableData child(String path) {
        return new MutableData(data, FirebaseDatabase.concat(this.path, path));
    }

    public <T> T getValue(Class<T> type) {
        return FirebaseDatabase.fromTree(FirebaseDatabase.copy(FirebaseDatabase.at(data[0], path)), type);
    }

    public void setValue(Object value) {
        data[0] = FirebaseDatabase.with(data[0], path, 0, FirebaseDatabase.toTree(value));
    }
}
