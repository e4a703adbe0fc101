/*
 * Runs phone sign-in in two steps that share one text field and one button. The first press sends
 * the number for verification. Once Firebase reports that a code was sent, the same field and
 * button take the code, and verificationId is what switches between the two steps. Both an
 * automatically completed verification and a typed code end in signInWithCredential, which opens
 * AfterLoginActivity on success and shows a toast otherwise.
 */
package com.obvono.android.utility;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;

import java.util.concurrent.TimeUnit;

/**
 * Phone-number sign-in. A signed-in user goes straight on to AfterLoginActivity, which routes
 * them; anyone else types a number, which Firebase Auth verifies, and signs in with it.
 */
public class SignInWithPhoneNumberActivity extends AppCompatActivity {

    private EditText phoneNumber;
    private FirebaseAuth auth;
    /**
     * Null until onCodeSent runs. Once it is set, signIn treats the field's text as the
     * verification code.
     */
    private String verificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        // A user who is already signed in never gets the layout, so phoneNumber stays null and the
        // activity finishes at once.
        if (auth.getCurrentUser() != null) {
            openAfterLogin();
            return;
        }
        setContentView(R.layout.activity_sign_in_with_phone_number);
        phoneNumber = (EditText) findViewById(R.id.phone_number);
    }

    /** The sign-in button's handler. */
    public void signIn(View view) {
        // Spaces and hyphens are removed, so "98765 43210" becomes "9876543210". The same cleaning
        // is applied to the code.
        String number = phoneNumber.getText().toString().replaceAll("[\\s-]", "");
        if (verificationId != null) {
            if (number.isEmpty()) {
                Toast.makeText(this, "Please enter the verification code", Toast.LENGTH_SHORT).show();
                return;
            }
            signInWithCredential(PhoneAuthProvider.getCredential(verificationId, number));
            return;
        }
        // Accepts 10 to 15 digits with an optional leading plus: "9876543210" passes and "12345"
        // is rejected.
        if (!number.matches("\\+?[0-9]{10,15}")) {
            Toast.makeText(this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
            return;
        }
        // A number without "+" gets "+91" prepended, so "9876543210" becomes "+919876543210".
        // Verification times out after 60 seconds, and the activity is passed so the callbacks are
        // tied to it.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number.startsWith("+") ? number : "+91" + number, 60, TimeUnit.SECONDS, this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase can verify the number without the user typing a code, and then signs in
                // directly.
                signInWithCredential(credential);
            }

            @Override
            public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                verificationId = id;
                // The number is cleared so that the code typed next is not mixed with it.
                phoneNumber.setText("");
                phoneNumber.setHint("Enter the verification code");
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // verificationId is left unchanged, so pressing the button again retries the same
                // step.
                Toast.makeText(SignInWithPhoneNumberActivity.this, "Sign-in failed, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    openAfterLogin();
                } else {
                    Toast.makeText(SignInWithPhoneNumberActivity.this, "Sign-in failed, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openAfterLogin() {
        startActivity(new Intent(this, AfterLoginActivity.class));
        // finish removes this screen, so going back from AfterLoginActivity does not return to
        // sign-in.
        finish();
    }
}
