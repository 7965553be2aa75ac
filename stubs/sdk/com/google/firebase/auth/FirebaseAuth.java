// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here:
// signs in, in memory, the account whose email the credential carries.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        currentUser = new FirebaseUser(credential.email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }
}
