/*
 * Exercises the invite flows for the signed-in parent Asha that InviteJobTest sets up. Tapping
 * home's add action is expected to save her share link and show it in a dialog. Inviting a
 * phone-book contact from that dialog or from the invitation screen sends an SMS and records the
 * invited number. The profile's share button must reuse the saved link. Home opens the
 * grow-network screen by itself only once a day, tracked by a shared preference. Results are read
 * back from the store through value and doc, and through Robolectric shadows for started intents,
 * permissions and sent SMS.
 */
package com.obvono.android.invite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.R;
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.user.MyProfileActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite family and friends with my share link, or by SMS from the phone book. */
public class InviteFamilyAndFriendsTest extends InviteJobTest {

    @Test
    public void growNetworkMakesAndSavesMyLinkAndTheProfileShareReusesIt() {
        String me = signInAsAsha();
        // Marking the screen as opened today keeps home from starting InvitationActivity by
        // itself, as the once-a-day test shows it does, so only the dialog flow runs here.
        growNetworkOpenedToday();
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);

        // The add action is expected to create Asha's link, store it under users/<uid>/deepLink
        // and show it in a dialog. Idling lets that queued work finish before the store is read.
        home.findViewById(R.id.add_kid_action_layout).performClick();
        app.idle();

        String link = (String) value("users/" + me + "/deepLink");
        // The stored link is passed as the assertion message, so a failure prints what was
        // actually saved.
        assertTrue(link, link.startsWith("https://links.example/"));
        // The dialog's share_link view must hold exactly the stored link, so the link shown and
        // the link saved match.
        assertEquals(link, ((TextView) latestDialog().findViewById(R.id.share_link)).getText().toString());

        // The assertions below expect the phone book to hold Dev Kumar at 9812345678.
        phoneBook();
        // SEND_SMS is granted before the click so the invite goes straight to sending; the
        // phone-book test shows that without it the screen only requests the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        latestDialog().findViewById(R.id.invite_family_friend_btn).performClick();
        // The invite button starts a contact picker for a result. The test answers it as the
        // picker would, with a content URI for contact 1, then idles so the SMS and the store
        // write can complete.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        app.idle();
        // The record is keyed by the bare ten-digit number under the inviter's uid. From this
        // dialog the contact is recorded as family, while the phone-book screen records friend.
        DocumentSnapshot invited = doc("youInvitedPhoneNumber/" + me + "/phoneNumbers/9812345678");
        assertEquals("Dev Kumar", invited.getString("contactName"));
        assertEquals("family", invited.getString("invitedAs"));
        assertEquals("9812345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The SMS ends with the link saved earlier, so this invite and the profile share below
        // both depend on that one stored value.
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().endsWith(link));

        MyProfileActivity profile = open(MyProfileActivity.class);
        withText(profile.getWindow().getDecorView(), "Share invite").performClick();
        app.idle();

        // The share goes through a chooser, and its wrapped EXTRA_INTENT is the ACTION_SEND intent
        // that carries the text.
        Intent share = startedAction(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + link));
        // The greeting is built from the profile that signInAsAsha wrote: the name Asha Rao and
        // the title Mom.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi! Asha Rao (Mom) invites you"));
    }

    @Test
    public void homeOpensGrowYourNetworkOnlyOnceADay() {
        signInAsAsha();
        open(UserHomeNavigationActivity.class);
        // Without growNetworkOpenedToday, home starts InvitationActivity on its own. runUntil
        // waits for that screen, which must store today's date from Helper under
        // LAST_OPENED_GROW_NETWORK.
        app.runUntil(InvitationActivity.class);
        assertEquals(Helper.getCurrentDate(), pref("LAST_OPENED_GROW_NETWORK"));
        // Every remaining started intent is drained, so the later nextStarted check sees only what
        // the second opening of home starts.
        while (nextStarted() != null) {
            // the contacts permission request the screen made
        }

        // A second opening on the same day finds today's date in the preference and starts
        // nothing.
        open(UserHomeNavigationActivity.class);
        assertNull(nextStarted());
    }

    @Test
    public void phoneBookInviteSendsTheSmsAndRecordsTheNumber() {
        String me = signInAsAsha();
        // Seeding the link and the beta code fixes the text the SMS and the stored message are
        // expected to end with.
        put("users/" + me + "/deepLink", "https://links.example/abc");
        put("users/" + me + "/betaInvitationCode", "HIVE42");
        phoneBook();

        InvitationActivity screen = open(InvitationActivity.class);
        // The first phone-book row's button is clicked twice: once before and once after SEND_SMS
        // is granted.
        View invite = row(screen, R.id.phone_book_recycler_view, 0).findViewById(R.id.join_group_btn);
        invite.performClick();
        app.idle();
        // Without SEND_SMS, the first click only requests that permission. Nothing is sent or
        // recorded yet.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        invite.performClick();
        app.idle();

        DocumentSnapshot invited = doc("youInvitedPhoneNumber/" + me + "/phoneNumbers/9812345678");
        assertEquals("Dev Kumar", invited.getString("contactName"));
        // From this screen the number is recorded as friend.
        assertEquals("friend", invited.getString("invitedAs"));
        // The stored message and the SMS end differently: the message ends with the
        // invitation-code line after a blank line, and the SMS ends with the link.
        assertTrue(invited.getString("message").endsWith("\n\nInvitation Code : HIVE42"));
        assertEquals("9812345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().endsWith("https://links.example/abc"));
    }
}
