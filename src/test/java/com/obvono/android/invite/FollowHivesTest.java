/*
 * Checks following and unfollowing schools on FollowHivesActivity, which is reached from the
 * grow-network dialog's connect_with_hive button. putEnterprise seeds enterprise records tagged
 * School. The user already follows enterprise_2 through a follower connection, so its row offers
 * unfollow while the other row offers follow. Following writes followEnterprise/id = "1" and
 * unfollowing writes unfollowEnterprise/id = "1". Unfollowing a school right after following it
 * shows a toast and writes nothing.
 */
package com.obvono.android.invite;

import android.view.View;

import com.obvono.android.R;
import com.obvono.android.user.FollowHivesActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Follow and unfollow schools from the grow-network dialog's "connect with hive". */
public class FollowHivesTest extends InviteJobTest {

    /**
     * The record's id is stored under the key enterprise_id, and the same id forms its path.
     */
    private void putEnterprise(String id, String name) {
        Map<String, Object> enterprise = new HashMap<>();
        enterprise.put("enterprise_id", id);
        enterprise.put("name", name);
        enterprise.put("tag", "School");
        put("enterprises/" + id, enterprise);
    }

    @Test
    public void followOneSchoolAndUnfollowAnother() {
        String me = signInAsAsha();
        putEnterprise("enterprise_1", "Sunrise School");
        putEnterprise("enterprise_2", "Little Feet Dance");
        Map<String, Object> following = new HashMap<>();
        following.put("uid", "enterprise_2");
        following.put("type", "enterprise");
        following.put("subtype", "follower");
        // A connection with type enterprise and subtype follower marks enterprise_2 as already
        // followed.
        put("connections/" + me + "/enterprise_2", following);
        growNetworkOpenedToday();
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        home.findViewById(R.id.add_kid_action_layout).performClick();
        app.idle();

        latestDialog().findViewById(R.id.connect_with_hive).performClick();
        FollowHivesActivity screen = app.runUntil(FollowHivesActivity.class);

        // Rows are expected in this order: enterprise_1 at 0 and enterprise_2 at 1.
        View sunrise = row(screen, R.id.hives_recycle_view, 0);
        View dance = row(screen, R.id.hives_recycle_view, 1);
        assertEquals(View.VISIBLE, sunrise.findViewById(R.id.followBtn).getVisibility());
        assertEquals(View.VISIBLE, dance.findViewById(R.id.unfollowBtn).getVisibility());
        sunrise.findViewById(R.id.followBtn).performClick();
        // Both taps are made before the idle, so both writes are checked together.
        dance.findViewById(R.id.unfollowBtn).performClick();
        app.idle();

        assertEquals("1", value("users/" + me + "/followEnterprise/enterprise_1"));
        assertEquals("1", value("users/" + me + "/unfollowEnterprise/enterprise_2"));
        // Unfollowing writes a separate unfollowEnterprise entry and leaves followEnterprise for
        // enterprise_2 empty.
        assertNull(value("users/" + me + "/followEnterprise/enterprise_2"));

        // Tapping unfollow on the school that was followed a moment ago.
        sunrise.findViewById(R.id.unfollowBtn).performClick();
        app.idle();
        assertEquals("You just followed this hive. Please wait a few minutes before you can unfollow!", ShadowToast.getTextOfLatestToast());
        // The refused unfollow writes no unfollowEnterprise entry for enterprise_1.
        assertNull(value("users/" + me + "/unfollowEnterprise/enterprise_1"));
    }
}
