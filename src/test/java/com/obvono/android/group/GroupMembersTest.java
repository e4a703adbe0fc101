/*
 * Drives member administration from the Members tab, opened the way a join-request notification
 * opens it. The group holds the admin, two requesters with no acceptedOn, and one accepted member.
 * The single test accepts one requester and rejects the other after a confirmation. It then makes
 * the accepted member an admin and removes that member, checking the flags written under the
 * group, groupUsers and the accepted user's group connection. row finds a list row by title
 * prefix, and positive confirms the latest dialog.
 */
package com.obvono.android.group;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.user.group.GroupDetailTabsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** From a join-request notification an admin accepts and rejects requests and manages admins and members. */
public class GroupMembersTest extends GroupJobTest {

    @Test
    public void adminAcceptsRejectsSetsAnAdminAndRemovesAMember() {
        String uid = signIn("+919800000007");
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer", "gender", "female"));
        // Requester u8 has a kid, and accepting u8 must copy that kid into u8's group connection.
        put("groups/g7", map("groupId", "g7", "name", "Park Walkers", "type", "family", "admins", map(uid, "1"), "users", map(
                uid, map("name", "Lata Iyer", "acceptedOn", "2020-01-01"),
                "u8", map("name", "Ravi Das", "connectionTitle", "Ira's Father", "kids", map("u8__k", map("name", "Ira Das"))),
                "u10", map("name", "Sam Roy", "connectionTitle", "Leo's Father"),
                "u9", map("name", "Nina Shah", "acceptedOn", "2020-02-01"))));
        // NotiificationAdapter opens a group_join_request this way.
        GroupDetailTabsActivity screen = open(GroupDetailTabsActivity.class, "GROUP_ID", "g7", "OPEN_TAB", "MEMBER");
        ViewPager pager = screen.findViewById(R.id.pager);
        // The OPEN_TAB extra "MEMBER" makes the pager start on the Members page.
        assertEquals("Members", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        RecyclerView members = screen.findViewById(R.id.groupMemberList);

        row(members, "Ravi Das").findViewById(R.id.acceptBtn).performClick();
        app.idle();
        // Acceptance records the flag, the accepting admin's id and processGroupJoin, and adds u8
        // to groupUsers.
        assertEquals("1", value("groups/g7/users/u8/acceptedFlag"));
        assertEquals(uid, value("groups/g7/users/u8/acceptedByUserId"));
        assertEquals("1", value("groups/g7/users/u8/processGroupJoin"));
        assertEquals("1", value("groupUsers/g7/u8"));
        assertEquals("group", value("groupConnections/u8/g7/type"));
        assertEquals("Ira Das", value("groupConnections/u8/g7/kids/u8__k/name"));
        // After acceptance the row hides its Accept button.
        assertEquals(View.GONE, row(members, "Ravi Das").findViewById(R.id.acceptBtn).getVisibility());

        row(members, "Sam Roy").findViewById(R.id.rejectBtn).performClick();
        app.idle();
        // Rejecting asks for confirmation, and positive presses that dialog's positive button
        // before the flags are checked.
        positive();
        assertEquals("1", value("groups/g7/users/u10/rejectedFlag"));
        assertEquals("1", value("groups/g7/users/u10/processGroupJoin"));

        row(members, "Nina Shah").findViewById(R.id.item_layout).performClick();
        app.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.make_admin_btn).performClick();
        app.idle();
        assertEquals("1", value("groups/g7/admins/u9"));

        // The row is looked up and tapped again, and removal needs two presses: remove in the
        // member dialog, then proceed in the confirmation.
        row(members, "Nina Shah").findViewById(R.id.item_layout).performClick();
        app.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn).performClick();
        app.idle();
        // Removal is checked through the member's deleteConnection flag, not by the entry
        // disappearing.
        assertEquals("1", value("groups/g7/users/u9/deleteConnection"));
    }

    /**
     * Titles are matched by prefix because they can carry a suffix such as " (Admin)"; only rows
     * currently laid out are searched, and a missing row fails the test.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
    }
}
