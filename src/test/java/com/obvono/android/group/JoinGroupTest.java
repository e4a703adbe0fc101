/*
 * Covers GroupDetailActivity as a non-member sees it for the hive-type group g6, whose only
 * member, u9, is also its admin. schoolGroup seeds the signed-in user, hive h1 and the group.
 * myKidAtSunrise adds a kid connection with the id uid + "__k1" and files that kid under hive h1.
 * Joining goes through the join_group menu item and then a dialog. With a kid, choosing that kid
 * writes a request under groups/g6/newUsers; without one, the dialog sends the user to
 * AddKidActivity. A record under userGroupJoinPendingApproval makes the screen show a snackbar
 * instead.
 */
package com.obvono.android.group;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.kid.AddKidActivity;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.user.group.fragment.GroupEventsFragment;
import com.obvono.android.user.group.fragment.GroupHivesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A visitor previews a group (members and events) and asks to join it as a kid's parent. */
public class JoinGroupTest extends GroupJobTest {

    /**
     * Set by schoolGroup and read by myKidAtSunrise, so schoolGroup must run first.
     */
    private String uid;

    private void schoolGroup() {
        uid = signIn("+919800000006");
        put("users/" + uid, map("userId", uid, "name", "Dev Rao", "gender", "male"));
        put("hives/h1", map("hiveId", "h1", "name", "Sunrise School", "description", "Main road"));
        put("groups/g6", map("groupId", "g6", "name", "STD 1 @ Sunrise", "type", "hive", "hiveId", "h1",
                "admins", map("u9", "1"), "users", map("u9", map("name", "Lata Iyer", "acceptedOn", "2020-01-01"))));
    }

    private void myKidAtSunrise() {
        // The kid's firstName, together with the user's male gender, yields the connectionTitle
        // expected below.
        put("connections/" + uid + "/" + uid + "__k1", map("uid", uid + "__k1", "firstName", "Mia", "name", "Mia Rao", "type", "kid"));
        // Files the kid under the same hive h1 that g6 names in its hiveId.
        put("users/" + uid + "__k1/hives/h1", map("hiveId", "h1", "name", "Sunrise School"));
    }

    @Test
    public void previewShowsMembersAndEventsThenJoinAsMyKidsFatherSendsTheRequest() {
        schoolGroup();
        myKidAtSunrise();
        // Seeded only so the test can check that joining deletes the recommendation.
        putDoc("groupRecommendation/" + uid + "/groups/g6", map("groupId", "g6", "name", "STD 1 @ Sunrise"));
        GroupDetailActivity screen = open(GroupDetailActivity.class, "GROUP_ID", "g6");

        ViewPager pager = screen.findViewById(R.id.pager);
        // The preview has exactly two pages: hives first, then events.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof GroupHivesFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof GroupEventsFragment);
        RecyclerView members = screen.findViewById(R.id.groupMemberList);
        // u9 appears in admins, so the member's name is shown with " (Admin)" after it.
        assertEquals("Lata Iyer (Admin)", ((TextView) members.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // clickMenuItem returns true only when the menu item was found and handled.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.join_group));
        app.idle();
        // Picks the first option in the join dialog, which is the one seeded kid.
        choose(0);
        app.idle();

        Map<String, Object> request = (Map<String, Object>) value("groups/g6/newUsers/" + uid);
        assertEquals("Mia's Father", request.get("connectionTitle"));
        // joinedAsKids holds the kid's id, and the kid's name is stored under kids/kidId inside
        // the same request.
        assertEquals(uid + "__k1", request.get("joinedAsKids"));
        assertEquals("Mia Rao", value("groups/g6/newUsers/" + uid + "/kids/" + uid + "__k1/name"));
        assertEquals("We have sent a request to group admin. We will notify you once your request is accepted.", ShadowToast.getTextOfLatestToast());
        // A sent request also removes the group from the recommendations and closes the preview.
        assertFalse(doc("groupRecommendation/" + uid + "/groups/g6").exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAKidItGoesToAddKid() {
        schoolGroup();
        // No kid is seeded here, which is what makes the join flow offer adding one.
        GroupDetailActivity screen = open(GroupDetailActivity.class, "GROUP_ID", "g6");
        forgetStarted();
        shadowOf(screen).clickMenuItem(R.id.join_group);
        app.idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        Intent addKid = nextStarted();
        assertEquals(AddKidActivity.class.getName(), addKid.getComponent().getClassName());
        // The group id goes with the add-kid intent as GROUP_ID.
        assertEquals("g6", addKid.getStringExtra("GROUP_ID"));

    }

    @Test
    public void aPendingRequestIsShownAsPending() {
        schoolGroup();
        // A pending join record for g6 with its connectionTitle.
        put("userGroupJoinPendingApproval/" + uid + "/g6", map("name", "Dev Rao", "connectionTitle", "Mia's Father"));
        GroupDetailActivity screen = open(GroupDetailActivity.class, "GROUP_ID", "g6");
        // The snackbar text is built from the connectionTitle stored in the pending record.
        assertEquals("You have already joined this group as Mia's Father", snackbar(screen));
    }
}
