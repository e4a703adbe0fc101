/*
 * Walks a phone sign-in through AfterLoginActivity's routing and through both ways of recording a
 * phone number: the Account Kit screen, and the SMS code request that the backend answers by
 * writing flags. Each test seeds the user record with put, opens or restarts AfterLoginActivity,
 * and reads which screen was started next. The stored phone value also acts as a skip counter that
 * decides when Account Kit is shown again.
 */
package com.obvono.android.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.user.PhoneNumberVerifyActivity;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and routing, Account Kit phone verification, legacy SMS-code verification. */
public class SignInTest extends AccountJobTest {


    /** Types the number on the sign-in screen, signs in and opens the screen it starts (AfterLogin). */
    private AfterLoginActivity signInAs(String number) {
        // Signs in through the real sign-in screen instead of the signIn helper, so the way the
        // typed number is handled is part of what is tested.
        SignInWithPhoneNumberActivity signIn = open(SignInWithPhoneNumberActivity.class);
        ((EditText) signIn.findViewById(R.id.phone_number)).setText(number);
        signIn.findViewById(R.id.sign_in).performClick();
        app.idle();
        return (AfterLoginActivity) app.start(nextStarted());
    }

    @Test
    public void signInRoutesToProfileFormHomeOrUpdate() {
        // The number is typed with a space and without a country code, yet the signed-in user's
        // number is "+919876543210".
        signInAs("98765 43210");
        assertEquals("+919876543210", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        // With no users record yet, routing goes to the profile form.
        assertEquals(".user.UpdateProfileActivity", nextScreen());

        // A profile with a phone number plus one kid connection is enough for routing to go to the
        // home screen.
        put("users/" + UID, profile("Asha Rao", "9876543210"));
        put("connections/" + UID + "/" + UID + "__k1/type", "kid");
        app.start(new Intent(app.current, AfterLoginActivity.class));
        assertEquals(".user.UserHomeNavigationActivity", nextScreen());

        // Once the appVersion node holds "2.0", the same user is routed to the update screen
        // instead of home.
        put("appVersion", "2.0");
        app.start(new Intent(app.current, AfterLoginActivity.class));
        assertEquals(".user.UpdateAppActivity", nextScreen());
    }

    @Test
    public void missingPhoneNumberOpensAccountKitAndSavesTheResult() {
        signIn("+919876543210");
        // A profile without a phone number makes AfterLoginActivity start Account Kit instead of
        // routing on.
        put("users/" + UID, profile("Asha Rao", null));
        AfterLoginActivity afterLogin = open(AfterLoginActivity.class);
        Intent accountKit = nextStarted();
        assertEquals("com.facebook.accountkit.ui.AccountKitActivity", accountKit.getComponent().getClassName());

        Activity kit = app.start(accountKit);
        first(kit.getWindow().getDecorView(), EditText.class).setText("+91 98765 43210");
        first(kit.getWindow().getDecorView(), Button.class).performClick();
        // Returns Account Kit's result to AfterLoginActivity, which stores the number and a token
        // and then restarts itself.
        shadowOf(afterLogin).receiveResult(accountKit, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        app.idle();

        assertEquals("@@@@@@@@@@", value("users/" + UID + "/phoneNumber"));
        assertNotNull(value("users/" + UID + "/accountKitAccessToken"));
        assertEquals(".AfterLoginActivity", nextScreen());
    }

    @Test
    public void theLoadingScreenClosesOnceItOpensHome() {
        signedInParent();
        AfterLoginActivity afterLogin = open(AfterLoginActivity.class);
        assertEquals(".user.UserHomeNavigationActivity", nextScreen());
        // AfterLoginActivity finishes itself after starting home, so it does not stay under the
        // home screen.
        assertTrue(afterLogin.isFinishing());
    }

    @Test
    public void everyFourthSkipAsksForThePhoneNumberAgain() {
        signIn("+919876543210");
        // The phone value "SKIP::n" counts skips, and each open raises n by one: from 1 to 2
        // routes home, while from 3 to 4 starts Account Kit again.
        put("users/" + UID, profile("Asha Rao", "SKIP::1"));
        open(AfterLoginActivity.class);
        assertEquals("SKIP::2", value("users/" + UID + "/phoneNumber"));
        assertEquals(".user.UserHomeNavigationActivity", nextScreen());

        put("users/" + UID + "/phoneNumber", "SKIP::3");
        open(AfterLoginActivity.class);
        assertEquals("SKIP::4", value("users/" + UID + "/phoneNumber"));
        assertEquals("com.facebook.accountkit.ui.AccountKitActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void smsCodeVerificationSavesTheNumberOnceTheBackendVerifiesIt() {
        signIn("+919876543210");
        PhoneNumberVerifyActivity verify = open(PhoneNumberVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.phoneNumberEditText)).setText("9876543210");
        verify.findViewById(R.id.saveBtn).performClick();
        app.idle();
        // The request node is keyed by user id, and the backend's replies are imitated below by
        // writing codeSent and verified into it.
        String node = "userPhoneNumberVerification/" + UID;
        // The typed "9876543210" is stored in the request with the "+91" prefix added.
        assertEquals("+919876543210", value(node + "/phoneNumber"));

        // A codeSent of "1" is what reveals the code entry layout.
        put(node + "/codeSent", "1");
        app.idle();
        assertEquals(View.VISIBLE, verify.findViewById(R.id.enter_code_layout).getVisibility());
        ((EditText) verify.findViewById(R.id.codeEditText)).setText("123456");
        verify.findViewById(R.id.verifyBtn).performClick();
        app.idle();
        assertEquals("123456", value(node + "/codeEntered"));

        // A verified of "1" makes the app copy the number to the user record, delete the request
        // node and go back to AfterLoginActivity.
        put(node + "/verified", "1");
        app.idle();
        assertEquals("+919876543210", value("users/" + UID + "/phoneNumber"));
        assertNull(value(node));
        assertEquals(".AfterLoginActivity", nextScreen());
    }
}
