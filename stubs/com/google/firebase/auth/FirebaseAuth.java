// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served by any registry
// here, and its sign-in service is not rebuilt). The current user is the one that the sign-in
// stand-in (com.firebase.ui.auth.SignInActivity) kept in this stand-in's preferences, so it stays
// signed in across launches, as with the real client. Like the real client, which gets the app's
// context from FirebaseApp, it finds the application itself.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid, prefs.getString("name", null));
    }

    // Called by the sign-in stand-in: user becomes the current user.
    public void updateCurrentUser(FirebaseUser user) {
        // Returns nothing, unlike the real client, which returns a Task; only the uid and the name
        // are kept.
        prefs().edit().putString("uid", user.getUid()).putString("name", user.getDisplayName()).apply();
    }

    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
