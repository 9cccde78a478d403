// Stand-in for com.firebase.ui.auth.AuthUI of FirebaseUI Auth: firebase-ui-auth is served, but it
// needs firebase-auth and firebase-common, which no registry here serves, and the sign-in service
// behind it is not rebuilt. The sign-in intent opens SignInActivity, this stand-in's plain screen;
// silentSignIn succeeds only when a user signed in there earlier (FirebaseAuth keeps that user).
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Object> silentSignIn(Context context, List<IdpConfig> providers) {
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The task is already complete when it is returned, unlike FirebaseUI, whose sign-in task
        // completes later.
        if (user != null) source.setResult(user);
        else source.setException(new IllegalStateException("Nobody has signed in yet"));
        return source.getTask();
    }

    public static class IdpConfig {
        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {
        // The stand-in's screen is the one provider there is.
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                return new Intent(app, SignInActivity.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
