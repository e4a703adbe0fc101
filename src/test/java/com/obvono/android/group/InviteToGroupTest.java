/*
 * Checks three ways of inviting people to a group from GroupDetailTabsActivity: from the user's
 * network, by a share link and from a contact. parkWalkers seeds a signed-in admin of group g9 who
 * has one friend connection, u11. It then opens the group screen and clears the recorded intents,
 * so each test reads only the intents its own taps start. A network invite is followed into
 * AddMemberFromMyNetworkActivity and checked by the value written under inviteToGroup. Share-link
 * and contact invites are checked through the text of the share intent wrapped in the started
 * intent.
 */
package com.obvono.android.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.user.group.AddMemberFromMyNetworkActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite people to a group from my network, by a share link, and from my contacts. */
public class InviteToGroupTest extends GroupJobTest {

    /**
     * Set by parkWalkers, so it is only valid after that call; the assertions build paths under
     * it.
     */
    private String uid;

    private GroupDetailTabsActivity parkWalkers() {
        uid = signIn("+919800000009");
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer", "title", "Ira's Mother"));
        put("users/u11", map("userId", "u11", "name", "Meera Nair"));
        put("connections/" + uid + "/u11", map("uid", "u11", "name", "Meera Nair", "type", "friend"));
        // The admins map marks the signed-in user as admin with "1", and the users map holds them
        // as an accepted member.
        put("groups/g9", map("groupId", "g9", "name", "Park Walkers", "type", "family", "admins", map(uid, "1"),
                "users", map(uid, map("name", "Lata Iyer", "acceptedOn", "2020-01-01"))));
        GroupDetailTabsActivity group = open(GroupDetailTabsActivity.class, "GROUP_ID", "g9");
        // Drops the intents started while the group screen opened, so the next read sees only the
        // invite flow's intent.
        forgetStarted();
        return group;
    }

    @Test
    public void fromMyNetworkAndByShareLink() {
        GroupDetailTabsActivity group = parkWalkers();
        group.findViewById(R.id.invite_member).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.invite_connection).performClick();
        Intent network = nextStarted();
        assertEquals("Park Walkers", network.getStringExtra("GROUP_NAME"));
        // Robolectric only records started intents, so the picker screen is launched by hand from
        // the captured one.
        AddMemberFromMyNetworkActivity pick = (AddMemberFromMyNetworkActivity) app.start(network);
        RecyclerView people = pick.findViewById(R.id.my_network_recycle_view);
        assertEquals("Meera Nair", ((TextView) people.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        people.getChildAt(0).findViewById(R.id.item_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn).performClick();
        app.idle();
        // The invite is stored at inviteToGroup/inviter/group/invitee, with the group's name as
        // its value.
        assertEquals("Park Walkers", value("inviteToGroup/" + uid + "/g9/u11"));

        group.findViewById(R.id.invite_member).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.invite_others).performClick();
        app.idle();
        // The share-link path writes the group's deepLink before sharing; the test reads it back
        // so it can compare it with the shared text.
        String link = (String) value("groups/g9/deepLink");
        assertTrue(link.contains("links.example"));
        Intent share = shadowOf(group).getNextStartedActivity();
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser does, so
        // the text is read from the inner intent.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The expected message joins the inviter's name, their title in parentheses and the group
        // name, then a blank line and the link.
        assertEquals("Lata Iyer (Ira's Mother) invites you to join the group Park Walkers on Lilhive.\n\n" + link, text);
    }

    @Test
    public void fromMyContacts() {
        // Called before parkWalkers, so its setup is in place before the group screen opens.
        phoneBook();
        GroupDetailTabsActivity group = parkWalkers();
        button(group.getWindow().getDecorView(), "Invite from contacts").performClick();
        // A contact invite first starts an ACTION_PICK for a result.
        ShadowActivity.IntentForResult pick = shadowOf(group).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns a contact URI as if the picker had finished with RESULT_OK; the screen then
        // builds and starts the share intent.
        shadowOf(group).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        Intent share = shadowOf(group).getNextStartedActivity();
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the ending of the text is checked, so the wording that comes before it may vary.
        assertTrue(text.endsWith("go to invites to join 'Park Walkers' group"));
    }
}
