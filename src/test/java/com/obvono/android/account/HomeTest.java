/*
 * Covers the home screen as a signed-in parent sees it. The tab helper switches the bottom
 * navigation and returns the fragment now in the frame, so each tab can be checked for its
 * fragment and then for what the shared FAB does on it. Other tests press the action-bar buttons
 * and menu and compare the screens started, open the grow-network dialog, and check that a friend,
 * not a kid, is marked online while home is resumed and offline while it is paused.
 */
package com.obvono.android.account;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obvono.android.R;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.fragment.GroupsFragment;
import com.obvono.android.user.fragment.MessageFragment;
import com.obvono.android.user.fragment.MyselfFragment;
import com.obvono.android.user.fragment.feed.KidsFeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home: the five tabs, their FABs, the action bar and the menu; online presence. */
public class HomeTest extends AccountJobTest {

    /**
     * Selecting a position queues the fragment change; idling lets it commit before the frame is
     * read.
     */
    private Fragment tab(UserHomeNavigationActivity home, int position) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        app.idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void tabsShowTheirFragmentsAndEachFabOpensItsScreen() {
        signedInParent();
        // The user's own kid is stored under the parent's id followed by "__k1".
        put("connections/" + UID + "/" + UID + "__k1", connection(UID + "__k1", "Mia Rao", "kid"));
        UserHomeNavigationActivity home = home();
        View fab = home.findViewById(R.id.fab);

        // Positions 1 and 2 both show GroupsFragment, yet the FAB does different things on them,
        // so the FAB is checked on each tab and not just the fragment.
        assertEquals(MessageFragment.class, tab(home, 0).getClass());
        fab.performClick();
        assertEquals(".user.InvitationActivity", nextScreen());

        assertEquals(GroupsFragment.class, tab(home, 1).getClass());
        fab.performClick();
        assertEquals(".user.InvitationActivity", nextScreen());

        assertEquals(GroupsFragment.class, tab(home, 2).getClass());
        fab.performClick();
        app.idle();
        assertEquals(".user.group.CreateNewGroupActivity", nextStarted().getComponent().getShortClassName());
        // After the tab-2 FAB, the user's new-feed count reads "0".
        assertEquals("0", value("users/" + UID + "/totalNewFeedMessages"));

        assertEquals(KidsFeedFragment.class, tab(home, 3).getClass());
        fab.performClick();
        // On the kids feed the FAB opens a dialog rather than a screen; its check-in entry starts
        // the check-in screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.check_in_layout).performClick();
        assertEquals(".post.CheckInActivity", nextScreen());

        assertEquals(MyselfFragment.class, tab(home, 4).getClass());
        // On the fifth tab the FAB is hidden, so nothing is clicked.
        assertEquals(View.GONE, fab.getVisibility());
    }

    @Test
    public void actionBarAndMenuOpenTheirScreens() {
        signedInParent();
        UserHomeNavigationActivity home = home();
        // Drains the screens home started while opening, so the list checked below holds only
        // those started by the clicks that follow.
        started();
        // The storage permission is granted before the camera button is pressed; with it, the
        // gallery screen is the one expected in the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.user_pic_layout).performClick();
        home.findViewById(R.id.zuzucam_action_button).performClick();
        home.findViewById(R.id.notification_action_button).performClick();
        home.findViewById(R.id.invites_action_button).performClick();
        shadowOf(home).clickMenuItem(R.id.action_edit);
        // started() returns names in the order the screens were started, which matches the order
        // of the clicks above.
        assertEquals(Arrays.asList(".user.MyProfileActivity", ".shared_gallrey.CustomGalleryViewPagerActivity",
                ".user.NotificationsActivity", ".user.InvitationActivity", ".user.UpdateProfileActivity"), started());
    }

    @Test
    public void growNetworkDialogOffersPeopleAndGroupSearch() {
        signedInParent();
        put("connections/" + UID + "/" + UID + "__k1", connection(UID + "__k1", "Mia Rao", "kid"));
        UserHomeNavigationActivity home = home();
        app.idle();
        started();
        home.findViewById(R.id.add_kid_action_layout).performClick();
        app.idle();
        Views.tap(ShadowDialog.getLatestDialog(), "Find people");
        assertEquals(".algolia.activity.SearchUserActivity", nextScreen());

        // Each press of the add-kid button opens a new dialog, so the second choice is made in a
        // fresh one.
        home.findViewById(R.id.add_kid_action_layout).performClick();
        app.idle();
        Views.tap(ShadowDialog.getLatestDialog(), "Find groups");
        assertEquals(".algolia.activity.SearchGroupActivity", nextScreen());
    }

    @Test
    public void homeTellsFriendsWhenTheParentIsOnline() {
        signedInParent();
        put("connections/" + UID + "/f1", connection("f1", "Ravi Kumar", "friend"));
        put("connections/" + UID + "/k1", connection("k1", "Mia Rao", "kid"));
        // home() stores the grow-network date and opens a first home screen; its result is not
        // kept, and a second home is built so its controller can pause and resume it.
        home();
        ActivityController<UserHomeNavigationActivity> screen = Robolectric.buildActivity(UserHomeNavigationActivity.class).setup();
        app.idle();
        String online = "connectionsOnlineStatus/f1/" + UID + "/online";
        // The friend f1 gets an online flag of "1" under the user's id, while the kid k1 gets no
        // online-status entry at all.
        assertEquals("1", value(online));
        assertNull(value("connectionsOnlineStatus/k1"));

        // Pausing sets the flag to "0" and resuming sets it back to "1", each after queued work
        // has run.
        screen.pause();
        app.idle();
        assertEquals("0", value(online));
        screen.resume();
        app.idle();
        assertEquals("1", value(online));
    }
}
