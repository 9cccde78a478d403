// Stand-in for com.google.firebase.database.DatabaseError of the Firebase Realtime Database client
// (firebase-database is not served by any registry here; its server cannot be had). The in-memory
// database never fails, so none is ever made; only the type and the message the callers read.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
