/*
 * Checks topic creation from the group screen: the topic record under the group's topics, a group
 * chat message that points to it, and the refusal of a second topic with the same name.
 * createTopic presses New topic, fills the dialog, confirms it and idles once.
 */
package com.obvono.android.group;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A member creates a topic; it is written with its chat message, and the same name again is refused. */
public class GroupTopicTest extends GroupJobTest {

    @Test
    public void newTopicIsWrittenWithItsChatMessageAndADuplicateIsRefused() {
        String uid = signIn("+919800000010");
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer"));
        put("groups/g10", map("groupId", "g10", "name", "Park Walkers", "type", "family", "admins", map(uid, "1"),
                "users", map(uid, map("name", "Lata Iyer", "acceptedOn", "2020-01-01"))));
        GroupDetailTabsActivity group = open(GroupDetailTabsActivity.class, "GROUP_ID", "g10");

        createTopic(group, "Weekend walks");
        DataSnapshot topic = read("groups/g10/topics").getChildren().iterator().next();
        assertEquals("Weekend walks", topic.child("topicName").getValue());
        assertEquals(uid, topic.child("createdByUserId").getValue());
        // The topic stores its own push key as topicId.
        assertEquals(topic.getKey(), topic.child("topicId").getValue());
        DataSnapshot message = read("groupChats/g10").getChildren().iterator().next();
        assertEquals("topic", message.child("type").getValue());
        // The chat message links back to the topic: typeId is the topic key and typeId1 is the
        // group id.
        assertEquals(topic.getKey(), message.child("typeId").getValue());
        assertEquals("g10", message.child("typeId1").getValue());

        createTopic(group, "Weekend walks");
        // The repeat name is refused with a snackbar, and the topics map still holds one entry.
        assertEquals("Duplicate topic", snackbar(group));
        assertEquals(1, ((Map<?, ?>) value("groups/g10/topics")).size());
    }

    private void createTopic(GroupDetailTabsActivity group, String name) {
        button(group.getWindow().getDecorView(), "New topic").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.topicName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
    }
}
