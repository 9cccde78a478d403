// Stand-in for com.google.firebase.database.ValueEventListener of the Firebase Realtime Database
// client (firebase-database is not served by any registry here; its server cannot be had).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
