/*
 * Checks what accepting, long-pressing and rejecting an incoming connection invitation write to
 * the store. benInvitedAsha runs before each test and seeds a pending incoming friend invitation
 * from u2 under the signed-in user, whose id is kept in me for building paths. Accepting writes
 * one new entry under invitations and a connect marker under the user, and removes the pending
 * entry. A long press and a rejection both leave invitations empty. Only the two home-tab tests
 * call growNetworkOpenedToday before opening home.
 */
package com.obvono.android.invite;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.obvono.android.R;
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** An incoming connection invitation is accepted from the home tab, or rejected on the invitations screen. */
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
        // The pending invitation is keyed by the sender's id, u2.
        put("users/" + me + "/pendingInvitations/u2", invitation);
    }

    @Test
    public void acceptingOnTheKidsTabAsksTheServerToConnect() {
        // Called before the home screen opens; the invitations-screen test below does without it.
        growNetworkOpenedToday();
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);

        row(home, R.id.user_invitation_recycler_view, 0).findViewById(R.id.acceptBtn).performClick();
        app.idle();

        Map<?, ?> invitations = (Map<?, ?>) value("invitations");
        assertEquals(1, invitations.size());
        // The entry's key is generated, so it is read back rather than predicted.
        String id = (String) invitations.keySet().iterator().next();
        // The value joins connection type and sender id with "::".
        assertEquals("friend::u2", invitations.get(id));
        // The connect key joins the generated id, connection type and sender with "::", for
        // example id::friend::u2, and its value is "1".
        assertEquals("1", value("users/" + me + "/connect/" + id + "::friend::u2"));
        // Accepting removes the pending entry.
        assertNull(value("users/" + me + "/pendingInvitations/u2"));
    }

    /** A long press on an invitation row on the home tab leaves the invitation pending and the app running. */
    @Test
    public void longPressingAnInvitationOnTheHomeTabKeepsItPending() {
        growNetworkOpenedToday();
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);

        RecyclerView list = home.findViewById(R.id.user_invitation_recycler_view);
        View row = row(home, R.id.user_invitation_recycler_view, 0);
        // Centre of the row, in the list's coordinates, so both touch events hit the same row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Both events share this downTime, so they form one gesture.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten idle rounds run between the down and up events, letting the row's press handling run
        // while the finger is held.
        for (int i = 0; i < 10; i++) {
            app.idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        app.idle();

        assertEquals("incoming", value("users/" + me + "/pendingInvitations/u2/type"));
        // No invitations entry means the long press sent nothing to accept.
        assertNull(value("invitations"));
    }

    @Test
    public void rejectingOnTheInvitationsScreenMarksItRejected() {
        // Opens the invitations screen directly, without going through home.
        InvitationActivity screen = open(InvitationActivity.class);

        row(screen, R.id.user_invitation_recycler_view, 0).findViewById(R.id.rejectBtn).performClick();
        app.idle();

        // Rejection only marks the pending entry with rejected "1"; the entry and its type stay,
        // and nothing is written under invitations.
        assertEquals("1", value("users/" + me + "/pendingInvitations/u2/rejected"));
        assertEquals("incoming", value("users/" + me + "/pendingInvitations/u2/type"));
        assertNull(value("invitations"));
    }
}
