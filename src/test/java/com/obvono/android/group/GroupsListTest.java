/*
 * Drives the home screen's bottom tabs 1 and 2 under Robolectric against seeded data, checking the
 * parents list, the groups list and the group recommendations. Each test signs in and seeds a
 * profile plus connection, group and recommendation records. It then opens
 * UserHomeNavigationActivity, switches the AHBottomNavigation tab and runs app.idle so queued work
 * ends before any RecyclerView is read. Both tabs show a list with the id groupsRecyclerView, so
 * the view is looked up afresh after each switch. Dismissing a recommendation goes through a
 * dialog's cancel button; the tests then check that the stored document and the adapter row are
 * both gone.
 */
package com.obvono.android.group;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obvono.android.R;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Home tabs 1 ("Network": my parents) and 2 (my groups and the recommendations). */
public class GroupsListTest extends GroupJobTest {

    @Test
    public void groupsTabListsMyGroupsOpensOneAndDismissesARecommendation() {
        String uid = signIn("+919800000001");
        put("users/" + uid, map("userId", uid, "name", "Asha Rao", "firstName", "Asha", "gender", "female"));
        // A single friend connection, u2, which tab 1 is expected to list as its only row.
        put("connections/" + uid + "/u2", map("uid", "u2", "name", "Ravi Das", "type", "friend"));
        put("groupConnections/" + uid + "/g1", map("groupId", "g1", "name", "Park Walkers", "type", "group", "category", "family"));
        // Seeded with putDoc rather than put and later checked with doc(...).exists(), so
        // recommendations are documents, kept apart from the plain values that put writes.
        putDoc("groupRecommendation/" + uid + "/groups/g2", map("groupId", "g2", "name", "Chess Club", "message", "Near you"));

        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        AHBottomNavigation tabs = home.findViewById(R.id.bottom_navigation);

        // Tab index 1 is the parents list; the idle lets its loading finish before the adapter is
        // counted.
        tabs.setCurrentItem(1);
        app.idle();
        RecyclerView parents = home.findViewById(R.id.groupsRecyclerView);
        assertEquals(1, parents.getAdapter().getItemCount());
        assertEquals("Ravi Das", ((TextView) parents.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());

        tabs.setCurrentItem(2);
        app.idle();
        RecyclerView groups = home.findViewById(R.id.groupsRecyclerView);
        assertEquals("Park Walkers", ((TextView) groups.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        // Clears the intents recorded while home opened, so nextStarted returns the one caused by
        // the tap below.
        forgetStarted();
        groups.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent opened = nextStarted();
        assertEquals(GroupDetailTabsActivity.class.getName(), opened.getComponent().getClassName());
        // The group reaches the detail screen only as its id in the GROUP_ID extra.
        assertEquals("g1", opened.getStringExtra("GROUP_ID"));

        // The recommendations list lives on tab 2, next to the groups list, so no further tab
        // switch is needed.
        RecyclerView recommended = home.findViewById(R.id.recommendedGroupsRecyclerView);
        recommended.getChildAt(0).findViewById(R.id.item_layout).performClick();
        // Tapping a recommendation opens a dialog; its cancel button is what dismisses the
        // recommendation.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        app.idle();
        // The idle let the delete finish; g2 was the only recommendation seeded, so the adapter
        // goes from 1 row to 0.
        assertFalse(doc("groupRecommendation/" + uid + "/groups/g2").exists());
        assertEquals(0, recommended.getAdapter().getItemCount());
    }

    /** A group whose unread count is empty still lists, without an unread badge. */
    @Test
    public void aGroupWithAnEmptyUnreadCountIsListedWithoutABadge() {
        String uid = signIn("+919800000011");
        put("users/" + uid, map("userId", uid, "name", "Asha Rao", "firstName", "Asha", "gender", "female"));
        // totalNewMessages is set to an empty string rather than a count; the row must still be
        // listed, with the badge view GONE.
        put("groupConnections/" + uid + "/g1", map("groupId", "g1", "name", "Park Walkers", "type", "group", "category", "family",
                "totalNewMessages", ""));

        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        app.idle();
        RecyclerView groups = home.findViewById(R.id.groupsRecyclerView);
        assertEquals("Park Walkers", ((TextView) groups.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(View.GONE, groups.getChildAt(0).findViewById(R.id.totalNewMessagesTextView).getVisibility());
    }

    /**
     * Both dismiss taps on the same tile happen before any idle, so the second request arrives
     * while the first delete has not yet ended.
     */
    @Test
    public void aRecommendationIgnoredTwiceBeforeTheDeleteEndsLeavesTheOthersShown() {
        String uid = signIn("+919800000001");
        put("users/" + uid, map("userId", uid, "name", "Asha Rao", "firstName", "Asha", "gender", "female"));
        putDoc("groupRecommendation/" + uid + "/groups/g2", map("groupId", "g2", "name", "Chess Club", "message", "Near you"));
        // A second recommendation, g3, which must survive the repeated dismissal of g2.
        putDoc("groupRecommendation/" + uid + "/groups/g3", map("groupId", "g3", "name", "Book Club", "message", "Near you"));
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        app.idle();
        RecyclerView recommended = home.findViewById(R.id.recommendedGroupsRecyclerView);
        // The tile view is held from the first row so the second click lands on the same tile even
        // if the list has changed in between.
        View tile = recommended.getChildAt(0).findViewById(R.id.item_layout);
        tile.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        tile.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // Two idle rounds let both queued deletes and the list refresh that follows them run.
        app.idle();
        app.idle();
        // Exactly one of the two recommendations remains, so the repeated dismissal removed only
        // one row.
        assertEquals(1, recommended.getAdapter().getItemCount());
        // getChildCount checks the rows laid out on screen, not just the adapter data, so both
        // must agree on one.
        assertEquals(1, recommended.getChildCount());
    }
}
