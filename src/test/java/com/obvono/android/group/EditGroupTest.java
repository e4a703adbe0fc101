/*
 * Drives the group editing screens end to end under Robolectric and checks what ends up stored
 * under the group paths. The first test goes from the group menu to the edit screen, renames the
 * group and picks a cropped photo, then expects the new name and picture under both the group and
 * the admin's group connection. The second test blocks the upload executor with a latch to show
 * that the progress dialog stays up until the picture is stored. The third saves before the group
 * has loaded, and the last resaves through the create screen to check that an existing picture URL
 * survives.
 */
package com.obvono.android.group;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.storage.UploadTask;
import com.obvono.android.R;
import com.obvono.android.user.group.CreateGroupActivity;
import com.obvono.android.user.group.EditGroupActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An admin edits the group's name and picture from the group menu. */
public class EditGroupTest extends GroupJobTest {

    @Test
    public void adminSavesNameAndPicture() throws Exception {
        String uid = signIn("+919800000003");
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer", "gender", "female"));
        // The group and the admin's connection entry both carry the old name, because the save is
        // expected to rewrite the name in both places.
        put("groups/g3", map("groupId", "g3", "name", "Park Walkers", "type", "family", "admins", map(uid, "1"),
                "users", map(uid, map("name", "Lata Iyer", "acceptedOn", "2020-01-01"))));
        put("groupConnections/" + uid + "/g3", map("groupId", "g3", "name", "Park Walkers", "type", "group"));
        GroupDetailTabsActivity group = open(GroupDetailTabsActivity.class, "GROUP_ID", "g3");
        // Clears the screens started while the group screen opened, so the next started intent is
        // the one fired by the edit menu item.
        forgetStarted();
        assertTrue(shadowOf(group).clickMenuItem(R.id.edit));
        Intent edit = nextStarted();
        assertEquals("g3", edit.getStringExtra("GROUP_ID"));

        EditGroupActivity screen = (EditGroupActivity) app.start(edit);
        EditText name = screen.findViewById(R.id.groupNameEdirText);
        assertEquals("Park Walkers", name.getText().toString());
        name.setText("Park Runners");
        // The permission is granted before the picture tap because pickPhoto expects the photo
        // chooser to be the latest dialog shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.groupProfilePic).performClick();
        pickPhoto(screen);
        // The picture upload finishes off the main looper, so the test idles many times to let its
        // callbacks arrive before Save is pressed.
        for (int i = 0; i < 30; i++) {
            app.idle();
        }
        screen.findViewById(R.id.save_action_button).performClick();
        app.idle();

        assertEquals("Park Runners", value("groups/g3/name"));
        assertEquals("Park Runners", value("groupConnections/" + uid + "/g3/name"));
        // A picked local picture is stored as a file: URL, so only the prefix is checked.
        assertTrue(((String) value("groups/g3/profilePic")).startsWith("file:"));
        assertEquals(value("groups/g3/profilePic"), value("groupConnections/" + uid + "/g3/profilePic"));
        // The save also writes the updated flag as the string "1".
        assertEquals("1", value("groups/g3/updated"));
        // More idle passes let the screen close itself after saving; isFinishing shows it has
        // begun to close.
        for (int i = 0; i < 45; i++) {
            app.idle();
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theProgressStaysUpUntilThePictureIsStored() throws Exception {
        String uid = signIn("+919800000003");
        put("groups/g3", map("groupId", "g3", "name", "Park Walkers", "admins", map(uid, "1")));
        EditGroupActivity screen = open(EditGroupActivity.class, "GROUP_ID", "g3");
        // Queues a task on UploadTask's private static WRITER executor that waits on this latch,
        // and the test relies on the picture upload queued after it waiting too, so the upload
        // stays unfinished until the latch opens.
        CountDownLatch upload = new CountDownLatch(1);
        // Reflection reaches the private field, and get(null) works because the field is static.
        Field writer = UploadTask.class.getDeclaredField("WRITER");
        writer.setAccessible(true);
        ((ExecutorService) writer.get(null)).execute(() -> {
            try {
                upload.await();
            } catch (InterruptedException e) {
                // Runnable.run cannot throw InterruptedException, so an interrupt is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.groupProfilePic).performClick();
        pickPhoto(screen);
        for (int i = 0; i < 20; i++) {
            app.idle();
        }
        // While the upload is held back, the progress dialog must still be showing after twenty
        // idle passes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Opening the latch lets the held upload run, and ten idle passes give the dialog time to
        // close.
        upload.countDown();
        for (int i = 0; i < 10; i++) {
            app.idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Saving only after the dialog has closed shows that the stored picture URL comes from the
        // finished upload.
        screen.findViewById(R.id.save_action_button).performClick();
        app.idle();
        assertTrue(((String) value("groups/g3/profilePic")).startsWith("file:"));
    }

    @Test
    public void aSaveBeforeTheGroupLoadsIsRefused() {
        signIn("+919800000003");
        // This group has no admins map, and the test only needs the save to be refused while the
        // group is loading.
        put("groups/g3", map("groupId", "g3", "name", "Park Walkers"));
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditGroupActivity.class).putExtra("GROUP_ID", "g3");
        // The activity is built and resumed directly, with no idling before the save click, so the
        // group load has had no chance to deliver.
        EditGroupActivity screen = Robolectric.buildActivity(EditGroupActivity.class, edit).create().start().resume().get();
        ((EditText) screen.findViewById(R.id.groupNameEdirText)).setText("Park Runners");
        screen.findViewById(R.id.save_action_button).performClick();
        app.idle();

        // The refusal is shown as a snackbar, and nothing is written: the name keeps its old value
        // and no updated flag appears.
        assertEquals("The group is still loading. Please try again.", snackbar(screen));
        assertEquals("Park Walkers", value("groups/g3/name"));
        assertNull(value("groups/g3/updated"));
    }

    @Test
    public void editingAGroupKeepsItsPicture() {
        String uid = signIn("+919800000003");
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer", "gender", "female"));
        // The group already has a remote picture URL, and no photo is picked, so the create screen
        // opened with a GROUP_ID has to write back the URL it loaded.
        put("groups/g3", map("groupId", "g3", "name", "Park Walkers", "description", "Morning walks",
                "profilePic", "https://example.com/park.png", "admins", map(uid, "1")));
        CreateGroupActivity screen = open(CreateGroupActivity.class, "GROUP_ID", "g3");
        // Pressing add without changing any field saves the loaded values as they are.
        screen.findViewById(R.id.addGroupButton).performClick();
        app.idle();

        assertEquals("https://example.com/park.png", value("groups/g3/profilePic"));
    }
}
