package com.obvono.android.invite;

import com.obvono.android.R;
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J23: an incoming connection invitation is accepted from the home tab, or rejected on the invitations screen. */
public class AcceptInvitationTest extends InviteJobTest {

    private String me;

    /** Ben asked Asha to connect as a friend; the server put the incoming copy under her pending invitations. */
    @Before
    public void benInvitedAsha() {
        me = signInAsAsha();
        Map<String, Object> ben = new HashMap<>();
        ben.put("userId", "u2");
        ben.put("name", "Ben Das");
        Map<String, Object> invitation = new HashMap<>();
        invitation.put("fromUser", ben);
        invitation.put("type", "incoming");
        invitation.put("connectionType", "friend");
        put("users/" + me + "/pendingInvitations/u2", invitation);
    }

    @Test
    public void acceptingOnTheKidsTabAsksTheServerToConnect() {
        growNetworkOpenedToday();
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);

        row(home, R.id.user_invitation_recycler_view, 0).findViewById(R.id.acceptBtn).performClick();
        app.idle();

        Map<?, ?> invitations = (Map<?, ?>) value("invitations");
        assertEquals(1, invitations.size());
        String id = (String) invitations.keySet().iterator().next();
        assertEquals("friend::u2", invitations.get(id));
        assertEquals("1", value("users/" + me + "/connect/" + id + "::friend::u2"));
        assertNull(value("users/" + me + "/pendingInvitations/u2"));
    }

    @Test
    public void rejectingOnTheInvitationsScreenMarksItRejected() {
        InvitationActivity screen = open(InvitationActivity.class);

        row(screen, R.id.user_invitation_recycler_view, 0).findViewById(R.id.rejectBtn).performClick();
        app.idle();

        assertEquals("1", value("users/" + me + "/pendingInvitations/u2/rejected"));
        assertEquals("incoming", value("users/" + me + "/pendingInvitations/u2/type"));
        assertNull(value("invitations"));
    }
}
