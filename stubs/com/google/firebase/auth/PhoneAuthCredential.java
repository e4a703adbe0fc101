// Stand-in for com.google.firebase.auth.PhoneAuthCredential (firebase-auth is not served here).
// Made by PhoneAuthProvider for the number it verified; FirebaseAuth.signInWithCredential reads the number.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    final String phoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
