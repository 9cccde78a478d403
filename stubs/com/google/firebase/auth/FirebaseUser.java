// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served by any registry
// here, and its sign-in service is not rebuilt): the user signed in on the sign-in stand-in.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;

    public FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    // The sign-in stand-in takes no picture: null, as for an account without a photo.
    public Uri getPhotoUrl() {
        return null;
    }
}
