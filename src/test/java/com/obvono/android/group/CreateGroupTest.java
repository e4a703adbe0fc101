/*
 * Tests the group form reached from home's Groups tab. openFromGroupsTab signs in a parent who has
 * one kid, one friend and the kid's school hive. It selects the third bottom-navigation item,
 * clicks the floating button, checks the FRIENDS_FAMILY intent and starts the form, and it sets
 * uid for the checks that follow. The main test requests a hive group for the kid and checks the
 * request stored under the user and under the hive. It then writes the group and the group
 * connection, after which the group's tabs screen opens. Other tests cover the description, an
 * empty name and editing an existing group.
 */
package com.obvono.android.group;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.DataSnapshot;
import com.obvono.android.R;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.CreateNewGroupActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Create a group from the Groups tab's button; the screen finishes once the backend made the group. */
public class CreateGroupTest extends GroupJobTest {

    /**
     * Set by openFromGroupsTab, or directly by the editing test, before any check reads it.
     */
    private String uid;

    private CreateNewGroupActivity openFromGroupsTab() {
        uid = signIn("+919800000002");
        put("users/" + uid, map("userId", uid, "name", "Dev Rao", "firstName", "Dev", "gender", "male"));
        // The kid's connection key is the parent uid followed by "__k1". The hive and kid paths
        // below reuse the same key.
        put("connections/" + uid + "/" + uid + "__k1", map("uid", uid + "__k1", "firstName", "Mia", "name", "Mia Rao", "type", "kid"));
        put("connections/" + uid + "/u5", map("uid", "u5", "name", "Ravi Das", "type", "friend", "connectionTitle", "Friend"));
        put("users/" + uid + "__k1/hives/h1", map("hiveId", "h1", "name", "Sunrise School", "type", "school", "classStandard", "STD 1", "startYear", "2018"));
        put("hives/h1", map("hiveId", "h1", "name", "Sunrise School"));
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        app.idle();
        // Intents started while home opened and the tab changed are dropped, so nextStarted
        // returns the one the floating button starts.
        forgetStarted();
        home.findViewById(R.id.fab).performClick();
        app.idle();
        Intent create = nextStarted();
        assertEquals("FRIENDS_FAMILY", create.getStringExtra("GROUP_TYPE"));
        return (CreateNewGroupActivity) app.start(create);
    }

    @Test
    public void hiveGroupForMyKidIsRequestedThenOpened() throws Exception {
        CreateNewGroupActivity screen = openFromGroupsTab();
        RecyclerView friends = screen.findViewById(R.id.select_group_members_recycler_view);
        // The first member row is the friend connection, not the kid.
        assertEquals("Ravi Das", ((TextView) friends.getChildAt(0).findViewById(R.id.member_name)).getText().toString());

        // For a kid at a hive, each spinner is opened by a click and its first entry is chosen.
        screen.findViewById(R.id.forMyKidAtHiveBtn).performClick();
        screen.findViewById(R.id.joinasSpinner).performClick();
        choose(0);
        app.idle();
        screen.findViewById(R.id.groupKidHivesSpinner).performClick();
        choose(0);
        app.idle();
        EditText name = screen.findViewById(R.id.groupNameEditText);
        // The name is prefilled from the kid's hive entry: the class standard, the start year in
        // parentheses, then the hive name.
        assertEquals("STD 1 (2018) @ Sunrise School", name.getText().toString());
        // The lowercase name is saved title-cased as "Mia's Class".
        name.setText("mia's class");
        screen.findViewById(R.id.uploadPicBtn).performClick();
        // The picked photo ends up as a file: URI in profilePic.
        pickPhoto(screen);
        screen.findViewById(R.id.save_action_button).performClick();
        app.idle();

        // The request is the first child under the user's groups, and its key g is the new group's
        // id.
        DataSnapshot request = read("users/" + uid + "/groups").getChildren().iterator().next();
        String g = request.getKey();
        Map<String, Object> group = (Map<String, Object>) request.getValue();
        assertEquals("Mia's Class", group.get("name"));
        assertEquals("hive", group.get("type"));
        assertEquals("h1", group.get("hiveId"));
        assertEquals("STD 1", group.get("classStandard"));
        assertTrue(((String) group.get("profilePic")).startsWith("file:"));
        // The creator is stored as admin with the string "1" and joins under a title built from
        // the kid's name. The kid is stored under the creator, and the hive lists the group under
        // the same key.
        assertEquals("1", value("users/" + uid + "/groups/" + g + "/admins/" + uid));
        assertEquals("Mia's Father", value("users/" + uid + "/groups/" + g + "/users/" + uid + "/joinedAsTitle"));
        assertEquals("Mia Rao", value("users/" + uid + "/groups/" + g + "/users/" + uid + "/kids/" + uid + "__k1/name"));
        assertEquals("Mia's Class", value("hives/h1/groups/" + g + "/name"));

        // The backend turns the request into the group and the creator's group connection.
        put("groups/" + g, group);
        // Once the group connection exists and the app idles, the group node holds the kid and
        // three topics.
        put("groupConnections/" + uid + "/" + g, map("groupId", g, "name", "Mia's Class", "type", "group"));
        app.idle();
        assertEquals("Mia Rao", value("groups/" + g + "/users/" + uid + "/kids/" + uid + "__k1/name"));
        assertEquals(3, ((Map<?, ?>) value("groups/" + g + "/topics")).size());
        // runUntil drives the app until the group tabs screen is current. Its intent carries the
        // new group id and NEWLY_CREATED set to "1".
        app.runUntil(GroupDetailTabsActivity.class);
        assertEquals(g, app.current.getIntent().getStringExtra("GROUP_ID"));
        assertEquals("1", app.current.getIntent().getStringExtra("NEWLY_CREATED"));
    }

    /** The description typed in the form is stored with the requested group. */
    @Test
    public void theTypedDescriptionIsStoredWithTheGroup() {
        CreateNewGroupActivity screen = openFromGroupsTab();
        ((EditText) screen.findViewById(R.id.groupNameEditText)).setText("park friends");
        ((EditText) screen.findViewById(R.id.groupDescriptionEditText)).setText("Sunday cricket at the park");
        // No hive is chosen here, yet a name alone is enough to save. The name is title-cased and
        // the description is stored as typed.
        screen.findViewById(R.id.save_action_button).performClick();
        app.idle();

        DataSnapshot request = read("users/" + uid + "/groups").getChildren().iterator().next();
        assertEquals("Park Friends", request.child("name").getValue());
        assertEquals("Sunday cricket at the park", request.child("description").getValue());
    }

    @Test
    public void anEmptyNameIsRefused() {
        CreateNewGroupActivity screen = openFromGroupsTab();
        // Saving with an empty name shows a snackbar and writes nothing under the user's groups.
        screen.findViewById(R.id.save_action_button).performClick();
        app.idle();
        assertEquals("Please enter a group name", snackbar(screen));
        assertNull(value("users/" + uid + "/groups"));
    }

    @Test
    public void aGroupOpenedForEditingShowsItsNameAndAnUpdateButton() {
        uid = signIn("+919800000002");
        put("users/" + uid, map("userId", uid, "name", "Dev Rao", "firstName", "Dev", "gender", "male"));
        put("groups/g3", map("groupId", "g3", "name", "Park Walkers", "description", "Morning walks"));
        // Passing GROUP_ID opens the form for editing: the name loads from groups/g3 and the save
        // button reads "Update Group".
        CreateNewGroupActivity screen = open(CreateNewGroupActivity.class, "GROUP_ID", "g3");

        assertEquals("Park Walkers", ((EditText) screen.findViewById(R.id.groupNameEditText)).getText().toString());
        assertEquals("Update Group", ((Button) screen.findViewById(R.id.save_action_button)).getText().toString());
    }
}
