/*
 * Covers the logout confirmation and the privacy policy. Cancelling the dialog keeps the user
 * signed in; proceeding signs out and eventually starts the sign-in screen, which is polled for.
 * The privacy policy opens from the Me tab and its "Read more" starts a web view pointed at a
 * bundled asset page.
 */
package com.obvono.android.account;


import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.auth.FirebaseAuth;
import com.obvono.android.R;
import com.obvono.android.user.PrivacyPolicyActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Logging out after confirming, and reading the privacy policy. */
public class LogoutPrivacyTest extends AccountJobTest {

    @Test
    public void logoutAsksFirstThenSignsOutAndShowsSignIn() {
        signedInParent();
        UserHomeNavigationActivity home = home();
        started();
        shadowOf(home).clickMenuItem(R.id.action_user_logout);
        // Cancel must leave the current user in place before the real logout is tried.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        shadowOf(home).clickMenuItem(R.id.action_user_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn).performClick();
        // The sign-outs run on a background thread; the sign-in screen opens once both have returned.
        String next = null;
        // Polls at most 50 times; if the screen never starts, next stays null and the assertion
        // below fails rather than the test hanging.
        for (int i = 0; i < 50 && next == null; i++) {
            app.idle();
            next = nextScreen();
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(".utility.SignInWithPhoneNumberActivity", next);
    }

    @Test
    public void privacyPolicyOpensFromMeTabAndReadMoreShowsTheLink() {
        signedInParent();
        UserHomeNavigationActivity home = home();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        app.idle();
        // Drains what the Me tab started so the next intent is the policy screen.
        started();
        Views.tap(home, "Privacy policy");
        PrivacyPolicyActivity policy = (PrivacyPolicyActivity) app.start(nextStarted());
        Views.tap(policy, "Read more");
        android.content.Intent web = nextStarted();
        assertEquals(".user.WebViewActivity", web.getComponent().getShortClassName());
        // The policy page is loaded from the app's bundled assets, not from the network.
        assertEquals("file:///android_asset/privacy_policy.html", web.getStringExtra("WEB_LINK"));
        app.start(web);
    }
}
