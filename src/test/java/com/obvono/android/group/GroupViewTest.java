/*
 * Checks what a member sees on the group tabs screen and on the paths that lead into it.
 * memberOfParkWalkers seeds group g8 with the signed-in admin, one kid under that admin and a
 * swimming hive that lists the same kid. The tests read the Members, Kids and Albums pages, search
 * the Kids list, follow the feed card's Invite button and open the basic preview as an existing
 * member. Any test that expects a started screen calls forgetStarted before the tap, so that
 * nextStarted returns the intent the tap fired.
 */
package com.obvono.android.group;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obvono.android.R;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.BasicGroupDetailActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.user.group.event.EventDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** A member views the group: Members, Kids (with their activities) and Albums; the feed card's Invite opens the invite dialog. */
public class GroupViewTest extends GroupJobTest {

    /**
     * Set by the seeding step and reused to build kid ids and the feed path.
     */
    private String uid;

    /**
     * The kid id is the user id plus "__k1", and the hive lists the same id, which ties the
     * swimming activity to that kid.
     */
    private void memberOfParkWalkers() {
        uid = signIn("+919800000008");
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer", "gender", "female"));
        put("groups/g8", map("groupId", "g8", "name", "Park Walkers", "type", "family", "admins", map(uid, "1"),
                "users", map(uid, map("name", "Lata Iyer", "acceptedOn", "2020-01-01",
                        "kids", map(uid + "__k1", map("userId", uid + "__k1", "name", "Ira Iyer", "firstName", "Ira")))),
                "hives", map("h2", map("hiveId", "h2", "type", "swimming", "kids", map(uid + "__k1", map("userId", uid + "__k1", "type", "swimming"))))));
    }

    @Test
    public void tabsShowMembersKidsWithActivitiesAndAlbumsThatOpen() {
        memberOfParkWalkers();
        // The album is a Firestore document, and its totalPhotos of 2 appears as "2 photos" on the
        // grid cell.
        putDoc("groups/g8/events/e1", map("eventId", "e1", "groupId", "g8", "eventName", "Picnic", "totalPhotos", 2));
        // GroupAdapter opens a group row this way.
        GroupDetailTabsActivity screen = open(GroupDetailTabsActivity.class, "GROUP_ID", "g8", "LOC_LATITUDE", null, "LOC_LONGITUDE", null, "GROUP_PROFILE_PIC", null);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Exactly three tabs are expected, with Members, Kids and Albums in that order.
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals("Members", pager.getAdapter().getPageTitle(0));
        assertEquals("Kids", pager.getAdapter().getPageTitle(1));
        assertEquals("Albums", pager.getAdapter().getPageTitle(2));
        RecyclerView members = screen.findViewById(R.id.groupMemberList);
        // The admin's member row has " (Admin)" appended to the name.
        assertEquals("Lata Iyer (Admin)", ((TextView) members.getChildAt(0).findViewById(R.id.title)).getText().toString());

        pager.setCurrentItem(1);
        app.idle();
        // The Kids page view is reached through the adapter's getItem(1); the count "(1)" reflects
        // the single kid.
        View kids = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertEquals("(1)", ((TextView) kids.findViewById(R.id.kids_number)).getText().toString());
        RecyclerView activities = kids.findViewById(R.id.kid_activities_bar_recycler_view);
        assertEquals("swimming", ((TextView) activities.getChildAt(0).findViewById(R.id.activity_name)).getText().toString());

        pager.setCurrentItem(2);
        app.idle();
        GridView albums = screen.findViewById(R.id.events_gridview);
        View album = albums.getChildAt(0);
        assertEquals("Picnic", ((TextView) album.findViewById(R.id.event_title)).getText().toString());
        assertEquals("2 photos", ((TextView) album.findViewById(R.id.totalEventPhotos)).getText().toString());
        forgetStarted();
        album.findViewById(R.id.item_layout).performClick();
        Intent opened = nextStarted();
        // The album tap must start the event detail screen with the group and event ids as extras.
        assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g8", opened.getStringExtra("GROUP_ID"));
        assertEquals("e1", opened.getStringExtra("EVENT_ID"));
    }

    /** After a search narrows the Kids list, tapping a row opens the kid shown in that row. */
    @Test
    public void aTappedRowOfTheSearchedKidsOpensThatKid() {
        uid = signIn("+919800000018");
        // Kid ids follow the parent id plus "__k" and a number, and each kid is entered both as a
        // user and under the parent in the group.
        String ana = uid + "__k1";
        String ben = uid + "__k2";
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer", "gender", "female"));
        put("users/" + ana, map("userId", ana, "name", "Ana Iyer", "motherId", uid));
        put("users/" + ben, map("userId", ben, "name", "Ben Iyer", "motherId", uid));
        put("groups/g9", map("groupId", "g9", "name", "Park Walkers", "type", "family", "admins", map(uid, "1"),
                "users", map(uid, map("name", "Lata Iyer", "acceptedOn", "2020-01-01", "kids", map(
                        ana, map("userId", ana, "name", "Ana Iyer", "title", "Lata's kid"),
                        ben, map("userId", ben, "name", "Ben Iyer", "title", "Lata's kid"))))));
        GroupDetailTabsActivity screen = open(GroupDetailTabsActivity.class, "GROUP_ID", "g9", "LOC_LATITUDE", null, "LOC_LONGITUDE", null, "GROUP_PROFILE_PIC", null);
        ViewPager pager = screen.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        app.idle();
        View kids = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        RecyclerView list = kids.findViewById(R.id.groupMemberList);
        // Before searching, the first kid is in row 0.
        assertEquals("Ana Iyer", ((TextView) list.getChildAt(0).findViewById(R.id.kid_name)).getText().toString());

        ((EditText) kids.findViewById(R.id.search_edit_text)).setText("Ben");
        app.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        forgetStarted();
        list.getChildAt(0).findViewById(R.id.item_layout).performClick();
        app.idle();
        Intent opened = nextStarted();
        assertEquals(KidHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ben, opened.getStringExtra("KID_ID"));
    }

    @Test
    public void theFeedCardsInviteOpensTheGroupWithTheInviteDialog() {
        memberOfParkWalkers();
        // The seeded feed post has type new_group_created and names group g8, which the Invite
        // button is expected to open.
        putDoc("users/" + uid + "/feed/p1", map("postId", "p1", "type", "new_group_created", "createdDatetime", "2020-01-01 10:00:00",
                "newGroupCreatedDO", map("postId", "p1", "type", "new_group_created", "groupId", "g8", "groupName", "Park Walkers",
                        "userName", "Acme Admin", "message", "Now you have created Park Walkers group.", "postedDatetime", "2020-01-01 10:00:00")));
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        app.idle();
        forgetStarted();
        Button invite = button(home.findViewById(R.id.frameLayout), "Invite");
        invite.performClick();
        Intent group = nextStarted();
        // The Invite button starts the group screen with INVITE_MEMBER set to "1", and starting
        // that intent shows the invite dialog.
        assertEquals("1", group.getStringExtra("INVITE_MEMBER"));
        app.start(group);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.invite_connection));
    }

    @Test
    public void aMemberOpeningTheBasicPreviewIsTakenIntoTheGroup() {
        memberOfParkWalkers();
        // The groupUsers entry marks the user as a member, so the basic preview passes on to the
        // full tabs screen.
        put("groupUsers/g8/" + uid, "1");
        open(BasicGroupDetailActivity.class, "GROUP_ID", "g8");
        // runUntil waits for the tabs screen, which the preview starts only after its load.
        GroupDetailTabsActivity group = app.runUntil(GroupDetailTabsActivity.class);
        assertFalse(group.isFinishing());
        assertEquals("Park Walkers", ((TextView) group.findViewById(R.id.myActionBarTitle)).getText().toString());
    }
}
