/*
 * Drives DoYouKnowThisUserActivity for user u2, whom ashaAndBen seeds before each test. Inviting
 * u2 as a friend writes three things: the outgoing copy under the inviter, one incoming copy under
 * a top-level pendingInvitations with a generated key, and a notification document for u2. The
 * screen then finishes. When u2 is already a connection and CONNECT_OR_CHAT_MODE is "1", opening
 * the screen goes straight to ChatActivity.
 */
package com.obvono.android.invite;

import android.content.Intent;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.R;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.DoYouKnowThisUserActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "Do you know this user?" sends a connection invitation, or opens the chat with someone already connected. */
public class AskToConnectTest extends InviteJobTest {

    private String me;

    @Before
    public void ashaAndBen() {
        me = signInAsAsha();
        putUser("u2", "Ben Das", "male");
    }

    @Test
    public void invitingAsFriendWritesBothInvitationsAndTheNotification() {
        DoYouKnowThisUserActivity screen = open(DoYouKnowThisUserActivity.class, "INVITEE_ID", "u2");
        // The screen shows the invitee's name as seeded by putUser.
        assertEquals("Ben Das", ((android.widget.TextView) screen.findViewById(R.id.userName)).getText().toString());

        screen.findViewById(R.id.addFriendBtn).performClick();
        // Choosing friend opens a confirmation dialog; only its proceed button sends the
        // invitation.
        latestDialog().findViewById(R.id.proceed_btn).performClick();
        app.idle();

        assertEquals("outgoing", value("users/" + me + "/pendingInvitations/u2/type"));
        assertEquals("friend", value("users/" + me + "/pendingInvitations/u2/connectionType"));
        // The outgoing copy keeps the invitee's id under toUser.
        assertEquals("u2", value("users/" + me + "/pendingInvitations/u2/toUser/userId"));
        // The incoming copy's key is generated, so only the count and the contents are checked.
        Map<?, ?> incoming = (Map<?, ?>) value("pendingInvitations");
        assertEquals(1, incoming.size());
        Map<?, ?> invitation = (Map<?, ?>) incoming.values().iterator().next();
        assertEquals("incoming", invitation.get("type"));
        // The incoming copy names the inviter under fromUser.
        assertEquals(me, ((Map<?, ?>) invitation.get("fromUser")).get("userId"));
        // The notification document's id is the inviter's id followed by "__INVITE", under
        // notifications/u2/messages.
        DocumentSnapshot notification = doc("notifications/u2/messages/" + me + "__INVITE");
        assertEquals("Invited you as friend", notification.getString("message"));
        assertEquals("open_invited_tab", notification.getString("notificationType"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alreadyConnectedUserInChatModeOpensTheChat() {
        Map<String, Object> connection = new HashMap<>();
        connection.put("uid", "u2");
        connection.put("type", "friend");
        connection.put("firstName", "Ben");
        // An existing friend connection to u2 is what turns the screen into a way into the chat.
        put("connections/" + me + "/u2", connection);

        // No taps follow; opening the screen alone must start the chat.
        open(DoYouKnowThisUserActivity.class, "INVITEE_ID", "u2", "CONNECT_OR_CHAT_MODE", "1");

        Intent chat = started(ChatActivity.class);
        // MESSAGES_CHILD is the path chats/otherUser/me.
        assertEquals("chats/u2/" + me, chat.getStringExtra("MESSAGES_CHILD"));
        assertEquals("u2", chat.getStringExtra("USER_ID"));
    }
}
