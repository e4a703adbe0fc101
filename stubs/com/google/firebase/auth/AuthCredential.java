// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth is not served here).
// The app only passes it on, from phone verification to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
