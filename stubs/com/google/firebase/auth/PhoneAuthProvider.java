// Stand-in for com.google.firebase.auth.PhoneAuthProvider (firebase-auth is not served here).
// No code is sent or checked: a number with digits is verified at once (instant verification), so
// onVerificationCompleted gets its credential before verifyPhoneNumber returns.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider();
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || phoneNumber.replaceAll("[^0-9]", "").isEmpty()) {
            callbacks.onVerificationFailed(new FirebaseException("A phone number is needed to sign in"));
        } else {
            callbacks.onVerificationCompleted(new PhoneAuthCredential(phoneNumber));
        }
    }

    /** No code is sent here, so no verification id is ever handed out; the id is taken to be the number. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        /** Not called here: verification always completes at once. */
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
