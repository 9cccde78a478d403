// Stand-in for com.google.firebase.database.DatabaseReference of the Firebase Realtime Database
// client (firebase-database is not served by any registry here; its server cannot be had): a path
// in the in-memory tree of FirebaseDatabase, and writes at that path.
package com.google.firebase.database;

import com.google.firebase.auth.FirebaseUser;

import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.concat(this.path, path));
    }

    // A new child with a unique key that sorts after the keys pushed before it; nothing is written.
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return key();
    }

    // Stores value at this path (null deletes it) and tells the listeners whose data changed.
    public void setValue(Object value) {
        db.write(path, value);
    }

    // Runs the handler on the data at this path now and, unless it aborts, writes its result; then
    // reports to onComplete on the main thread, as the user who ran it.
    public void runTransaction(Transaction.Handler handler) {
        Object[] data = {db.read(path)};
        // The handler runs once, on the calling thread. The real client runs it on a background
        // thread and may run it again.
        Transaction.Result result = handler.doTransaction(new MutableData(data, Collections.emptyList()));
        boolean committed = result.committed;
        if (committed) db.write(path, data[0]);
        DataSnapshot snapshot = new DataSnapshot(key(), db.read(path));
        FirebaseUser user = FirebaseDatabase.caller();
        db.post(() -> {
            FirebaseDatabase.runAs(user);
            handler.onComplete(null, committed, snapshot);
        });
    }
}
