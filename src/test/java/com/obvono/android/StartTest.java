/*
 * Checks the path from launch to sign-in and both outcomes of pressing sign-in. With the number
 * field still empty, a toast is shown and no user is signed in. After a valid number is entered
 * and queued work has run, a current user exists and the next screen started is the after-login
 * activity.
 */
package com.obvono.android;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The launcher passes the splash and arrives at sign-in, which refuses a bad number and signs in a good one. */
public class StartTest extends JobTest {

    @Test
    public void launchPassesSplashAndSignsInWithAPhoneNumber() {
        app.launch();
        SignInWithPhoneNumberActivity signIn = app.runUntil(SignInWithPhoneNumberActivity.class);

        EditText number = signIn.findViewById(R.id.phone_number);
        // First press with the field still empty: the refusal is checked both by the toast and by
        // no current user.
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        number.setText("+91 98765 43210");
        signIn.findViewById(R.id.sign_in).performClick();
        // Sign-in completes only after queued work runs, so the current user is checked after
        // idling.
        app.idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = app.nextStartedActivity(signIn);
        // The full class name is compared here, not the short one used elsewhere.
        assertEquals("com.obvono.android.AfterLoginActivity", next.getComponent().getClassName());
    }
}
