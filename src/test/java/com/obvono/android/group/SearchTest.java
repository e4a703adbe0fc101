/*
 * Exercises the two searches offered by the home screen's grow-network dialog, one for groups and
 * one for people. openKidsTab opens home on tab 0 and clears the recorded intents.
 * growNetworkDialog taps add_kid_action_layout and returns the dialog's decor view, where buttons
 * are found by their labels. Each search activity is started by hand from the captured intent. A
 * query is typed into its SearchView, then idleUntilResults runs several idle rounds before the
 * list is read. Group hits show the matched part in bold. Tapping a hit opens GroupDetailActivity
 * or UserProfileActivity with that hit's id.
 */
package com.obvono.android.group;

import android.view.View;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obvono.android.R;
import com.obvono.android.algolia.activity.SearchGroupActivity;
import com.obvono.android.algolia.activity.SearchUserActivity;
import com.obvono.android.user.UserProfileActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.GroupDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Search groups (index "groups" = RTDB groups) and users (index "users") from home, and open a result. */
public class SearchTest extends GroupJobTest {

    @Test
    public void aWordOfTheNameFindsTheGroupHighlightedAndOpensIt() {
        String uid = signIn("+919800000004");
        put("users/" + uid, map("userId", uid, "name", "Nina Shah", "firstName", "Nina", "title", "Mom", "gender", "female"));
        put("connections/" + uid + "/" + uid + "__k1", map("uid", uid + "__k1", "firstName", "Ira", "type", "kid"));
        // Two groups are seeded, and only g4's name contains "walk".
        put("groups/g4", map("groupId", "g4", "name", "Park Walkers", "description", "Evening walks"));
        put("groups/g5", map("groupId", "g5", "name", "Chess Club", "description", "Saturday games"));
        UserHomeNavigationActivity home = openKidsTab();
        button(growNetworkDialog(home), "Find groups").performClick();
        Intent search = nextStarted();
        // The search screen is started by hand from the intent the button recorded.
        SearchGroupActivity screen = (SearchGroupActivity) app.start(search);
        SearchView box = first(screen.getWindow().getDecorView(), SearchView.class);
        ListView results = screen.findViewById(R.id.algolia_hive_listview);

        // Submit is false, so the results must come from typing alone, without a submitted query.
        box.setQuery("walk", false);
        idleUntilResults();
        // "walk" matches Park Walkers but not Chess Club, so exactly one row.
        assertEquals(1, results.getAdapter().getCount());
        TextView name = results.getChildAt(0).findViewById(R.id.nametx);
        assertEquals("Park Walkers", name.getText().toString());
        Spanned shown = (Spanned) name.getText();
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        // The first bold span covers "Walk" with the name's own capital letter, although the query
        // was lowercase.
        assertEquals("Walk", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());

        // Clicks the first row at position 0 with id 0, as a tap on the list would.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent opened = nextStarted();
        assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g4", opened.getStringExtra("GROUP_ID"));
    }

    @Test
    public void aWordOfAUsersNameFindsThemAndOpensTheirProfile() {
        SearchUserActivity screen = openPeopleSearch();
        first(screen.getWindow().getDecorView(), SearchView.class).setQuery("ravi", false);
        idleUntilResults();
        ListView results = screen.findViewById(R.id.algolia_user_listview);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Ravi Das", ((TextView) results.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent opened = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The user id reaches the profile screen as the USER_ID extra.
        assertEquals("u7", opened.getStringExtra("USER_ID"));
    }

    /** A user search without hits empties the list that an earlier search filled. */
    @Test
    public void aUserSearchWithoutHitsClearsTheEarlierResults() {
        SearchUserActivity screen = openPeopleSearch();
        SearchView box = first(screen.getWindow().getDecorView(), SearchView.class);
        ListView results = screen.findViewById(R.id.algolia_user_listview);
        box.setQuery("ravi", false);
        idleUntilResults();
        assertEquals(1, results.getAdapter().getCount());

        // No seeded user matches "zoya", so the list must be emptied rather than keep the earlier
        // row.
        box.setQuery("zoya", false);
        idleUntilResults();
        assertEquals(0, results.getAdapter().getCount());
    }

    /** Nina opens the people search from home; Ravi Das (u7) is another user. */
    private SearchUserActivity openPeopleSearch() {
        String uid = signIn("+919800000005");
        put("users/" + uid, map("userId", uid, "name", "Nina Shah", "firstName", "Nina", "title", "Mom", "gender", "female"));
        // The only other user is u7, so "ravi" can match just this one record.
        put("users/u7", map("userId", "u7", "name", "Ravi Das"));
        UserHomeNavigationActivity home = openKidsTab();
        button(growNetworkDialog(home), "Find people").performClick();
        return (SearchUserActivity) app.start(nextStarted());
    }

    private UserHomeNavigationActivity openKidsTab() {
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        app.idle();
        // Clears earlier intents so the next read returns the search intent started by the dialog
        // button.
        forgetStarted();
        return home;
    }

    /** Home's grow-network dialog, which offers the searches. */
    private View growNetworkDialog(UserHomeNavigationActivity home) {
        home.findViewById(R.id.add_kid_action_layout).performClick();
        app.idle();
        // Returns the whole decor view so button() can look for labels anywhere in the dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void idleUntilResults() {
        // A fixed ten idle rounds give the search and the list update time to run; the loop itself
        // never checks whether results arrived.
        for (int i = 0; i < 10; i++) {
            app.idle();
        }
    }
}
