/*
 * Opens another parent's profile, whose data includes a picture, a kid and a spouse, while the
 * user is signed in with a kid of their own. The full profile is checked for the name, the kids
 * list, the spouse and the connect and chat buttons, including after switching to the spouse's
 * profile. The mini profile dialog is checked for the family list and its connect button. Connect
 * starts a "do you know" screen naming whoever is shown; chat appears only once the two are
 * connected as friends.
 */
package com.obvono.android.account;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.user.UserProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Another parent's profile and mini profile show their kids and spouse, and offer to connect. */
public class ParentProfileTest extends AccountJobTest {

    /**
     * The other parent's uid, used for the profile, connection and chat paths.
     */
    private static final String OTHER = "u918888888888";

    /**
     * The user's own kid is stored too, so the other parent's list can be seen to show only their
     * own kid.
     */
    private void anotherParentWithFamily() {
        signedInParent();
        put("connections/" + UID + "/" + UID + "__k1", connection(UID + "__k1", "Mia Rao", "kid"));
        Map<String, Object> other = profile("Ravi Kumar", "8888888888");
        other.put("profilePic", "file:///ravi.png");
        put("users/" + OTHER, other);
        put("connections/" + OTHER + "/" + OTHER + "__k1", connection(OTHER + "__k1", "Leo Kumar", "kid"));
        put("connections/" + OTHER + "/s1", connection("s1", "Meena Kumar", "spouse"));
    }

    /**
     * Reads the title at position 0, which shows the kid's first name only.
     */
    private static String firstKid(RecyclerView list) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topItemTitle)).getText().toString();
    }

    @Test
    public void profileShowsKidsAndSpouseAndConnectOpensDoYouKnow() {
        anotherParentWithFamily();
        UserProfileActivity profile = open(UserProfileActivity.class, "USER_ID", OTHER);
        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
        RecyclerView kids = profile.findViewById(R.id.kidsList);
        assertEquals(1, kids.getAdapter().getItemCount());
        assertEquals("Leo", firstKid(kids));
        assertEquals("Meena Kumar", ((TextView) profile.findViewById(R.id.spouseName)).getText().toString());
        // Chat is hidden while the two parents are not connected.
        assertEquals(View.GONE, profile.findViewById(R.id.chatBtn).getVisibility());

        started();
        profile.findViewById(R.id.connectBtn).performClick();
        Intent connect = nextStarted();
        assertEquals(".user.DoYouKnowThisUserActivity", connect.getComponent().getShortClassName());
        assertEquals(OTHER, connect.getStringExtra("INVITEE_ID"));
    }

    /** After "View spouse", Connect invites the spouse shown, not the parent first opened. */
    @Test
    public void connectAfterViewingTheSpouseInvitesTheSpouse() {
        anotherParentWithFamily();
        // The spouse needs a profile of her own for "View spouse" to load.
        put("users/s1", profile("Meena Kumar", "7777777777"));
        UserProfileActivity profile = open(UserProfileActivity.class, "USER_ID", OTHER);
        // The same screen switches to the spouse's profile rather than starting a new one.
        profile.findViewById(R.id.spouseProfileBtn).performClick();
        app.idle();
        assertEquals("Meena Kumar", ((TextView) profile.findViewById(R.id.userName)).getText().toString());

        started();
        profile.findViewById(R.id.connectBtn).performClick();
        assertEquals("s1", nextStarted().getStringExtra("INVITEE_ID"));
    }

    @Test
    public void connectedParentsProfileChatOpensTheirChat() {
        anotherParentWithFamily();
        // Connecting the two as friends is what makes the chat button usable.
        put("connections/" + UID + "/" + OTHER, connection(OTHER, "Ravi Kumar", "friend"));
        UserProfileActivity profile = open(UserProfileActivity.class, "USER_ID", OTHER);
        started();
        profile.findViewById(R.id.chatBtn).performClick();
        Intent chat = nextStarted();
        assertEquals(".user.ChatActivity", chat.getComponent().getShortClassName());
        // The chat path puts the other parent's uid before the user's.
        assertEquals("chats/" + OTHER + "/" + UID, chat.getStringExtra("MESSAGES_CHILD"));
        assertEquals(OTHER, chat.getStringExtra("USER_ID"));
    }

    @Test
    public void miniProfileShowsTheFamilyAndConnects() {
        anotherParentWithFamily();
        UserProfileActivity screen = open(UserProfileActivity.class, "USER_ID", OTHER);
        // Called directly on the open profile screen; the mini profile is shown as a dialog.
        screen.displayUserMiniProfile(OTHER);
        app.idle();
        Dialog mini = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Kumar", ((TextView) mini.findViewById(R.id.userName)).getText().toString());
        assertEquals(View.VISIBLE, mini.findViewById(R.id.my_family_label).getVisibility());
        // The family list holds two entries, the kid and the spouse.
        assertEquals(2, ((RecyclerView) mini.findViewById(R.id.family_recycler_view)).getAdapter().getItemCount());

        started();
        mini.findViewById(R.id.connectBtn).performClick();
        Intent connect = nextStarted();
        assertEquals(".user.DoYouKnowThisUserActivity", connect.getComponent().getShortClassName());
        assertEquals(OTHER, connect.getStringExtra("INVITEE_ID"));
        // The mini profile's connect passes mode "1", which the full profile's connect is not
        // checked for.
        assertEquals("1", connect.getStringExtra("CONNECT_OR_CHAT_MODE"));
        app.start(connect);
    }
}
