// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served here).
// A plain sign-in stand-in: the signed-in user lives in this process only. A verified phone number
// always signs in as the same user ("u" + its digits); no code is sent or checked.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Signs in with the credential of a number that PhoneAuthProvider verified. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String phoneNumber = ((PhoneAuthCredential) credential).phoneNumber;
        currentUser = new FirebaseUser("u" + phoneNumber.replaceAll("[^0-9]", ""), phoneNumber);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /**
     * A custom token is minted by the app's server for the user it was stored under, and the app
     * only reads the signed-in user's own token, so a signed-in user stays who they are. With nobody
     * signed in, this stand-in takes the token to be the uid to sign in (nothing here mints tokens).
     */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("A custom token is needed to sign in"));
        }
        if (currentUser == null) {
            currentUser = new FirebaseUser(token, null);
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
