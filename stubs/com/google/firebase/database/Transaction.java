// Stand-in for com.google.firebase.database.Transaction of the Firebase Realtime Database client
// (firebase-database is not served by any registry here; its server cannot be had): the handler a
// transaction runs and its two results, success (write the data) and abort (write nothing).
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean committed;

        private Result(boolean committed) {
            this.committed = committed;
        }
    }

    /**
     * Ignores resultData, which the real Result carries.
     */
    public static Result success(MutableData resultData) {
        return new Result(true);
    }

    public static Result abort() {
        return new Result(false);
    }
}
