/*
 * Checks that invitation links reach ReceiveInvitationActivity through the manifest and are
 * forwarded from there. A user link leads to DoYouKnowThisUserActivity with the id after "user_",
 * and a group link leads to GroupDetailActivity with the id after "group_". A user link opened
 * while signed out leads to sign-in first and to the inviter once sign-in completes. openLink
 * resolves the target through the package manager instead of naming it, so a change to the VIEW
 * filter shows up here.
 */
package com.obvono.android.invite;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.obvono.android.R;
import com.obvono.android.deeplink.ReceiveInvitationActivity;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** An invitation link opens the inviting user or the group. */
public class ReceiveInvitationTest extends InviteJobTest {

    /** Opens a link the way the system does for the manifest's VIEW filter. */
    private void openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity picks the component whose filter matches the link's host. The assertion
        // proves the link would reach ReceiveInvitationActivity before it is started.
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo
                .getComponentName());
        assertEquals(ReceiveInvitationActivity.class.getName(), view.getComponent().getClassName());
        app.start(view);
    }

    @Test
    public void userLinkAsksWhetherIKnowTheInviter() {
        signInAsAsha();
        putUser("u2", "Ben Das", "male");

        openLink("https://www.links.example/?user_u2");

        assertEquals("u2", started(DoYouKnowThisUserActivity.class).getStringExtra("INVITEE_ID"));

        // A second host with the same query form must lead to the same inviter.
        openLink("https://www.app-invite.example/?user_u2");

        assertEquals("u2", started(DoYouKnowThisUserActivity.class).getStringExtra("INVITEE_ID"));
    }

    @Test
    public void groupLinkOpensTheGroup() {
        signInAsAsha();

        openLink("https://www.groups.example/?group_g7");

        assertEquals("g7", started(GroupDetailActivity.class).getStringExtra("GROUP_ID"));
    }

    @Test
    public void userLinkBeforeSignInShowsTheInviterAfterSignIn() {
        // The profile for the number that signs in below is written in advance, so the account is
        // complete when sign-in finishes.
        putUser("u919800000001", "Asha Rao", "female");
        put("users/u919800000001/phoneNumber", "9800000001");
        putUser("u2", "Ben Das", "male");

        openLink("https://www.links.example/?user_u2");
        // While signed out, the link first leads to the sign-in screen, and runUntil waits for it.
        SignInWithPhoneNumberActivity signIn = app.runUntil(SignInWithPhoneNumberActivity.class);
        ((EditText) signIn.findViewById(R.id.phone_number)).setText("+919800000001");
        signIn.findViewById(R.id.sign_in).performClick();

        // After sign-in the pending link is still honoured, ending at the inviter's screen with
        // u2.
        DoYouKnowThisUserActivity doYouKnow = app.runUntil(DoYouKnowThisUserActivity.class);
        assertEquals("u2", doYouKnow.getIntent().getStringExtra("INVITEE_ID"));
    }
}
