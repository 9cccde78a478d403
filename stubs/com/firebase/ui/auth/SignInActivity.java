// The sign-in screen of the AuthUI stand-in (FirebaseUI's own screens need firebase-auth, which no
// registry here serves, and the sign-in service is not rebuilt): a name field and a "Sign in"
// button. Signing in keeps a random uid per name, so the same name is the same user again, makes
// that user FirebaseAuth's current user and finishes with RESULT_OK; back finishes with the
// default RESULT_CANCELED.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.UUID;

public class SignInActivity extends Activity {
    private EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameField = new EditText(this);
        nameField.setId(android.R.id.edit);
        nameField.setHint("Name");
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameField);
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn() {
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.setError("Enter a name");
            return;
        }
        SharedPreferences uids = getSharedPreferences("firebase_ui_auth_stand_in", MODE_PRIVATE);
        String uid = uids.getString(name, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            uids.edit().putString(name, uid).apply();
        }
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, name));
        setResult(RESULT_OK);
        finish();
    }
}
