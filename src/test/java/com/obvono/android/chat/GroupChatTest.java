/*
 * Covers a group's chat screen, which lists group messages whose type fields pick the screen a tap
 * opens, and the topic chat that one of those messages leads to. The first test seeds a group, its
 * members, a topic and three typed messages, then follows each tap and checks the unread count and
 * access times. The other tests use firstRowShowingTheSecondMessage to rebind a row that already
 * showed one message, so state left over from the earlier message would show up when the row is
 * tapped or looked at.
 */
package com.obvono.android.chat;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvono.android.JobTest;
import com.obvono.android.R;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.adapter.ChatMessageAdapter;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.user.group.event.EventDetailActivity;
import com.obvono.android.user.group.event.EventPhotoDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.obvono.android.chat.OneToOneChatTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Group chat with its system messages, and the topic chat one of them leads to. */
public class GroupChatTest extends JobTest {

    /**
     * Each message's type picks its target: typeId is the topic or event id, typeId1 the group id
     * and typeId2 the photo id.
     */
    @Test
    public void groupChatMessagesOpenTheirTargetsAndATopicChatTakesMessages() {
        String me = signIn("+15550001");
        String other = "u15550002";
        put("users/" + me, map("name", "Asha Rao", "firstName", "Asha"));
        put("groups/g1", map("groupId", "g1", "name", "Blue Class", "type", "parent",
                "users", map(me, map("name", "Asha Rao"), other, map("name", "Ravi Das")),
                "topics", map("t1", map("topicId", "t1", "topicName", "Picnic"))));
        put("groupChats/g1/m1", map("type", "topic", "typeId", "t1", "typeId1", "g1", "userId", other,
                "text", "Created a topic <Picnic>. Tap here to start the topic chat."));
        put("groupChats/g1/m2", map("type", "event", "typeId", "e1", "typeId1", "g1", "userId", other,
                "text", "Created an Album <Trip>. Click here to view it and upload your photos."));
        put("groupChats/g1/m3", map("type", "event_photo", "typeId", "e1", "typeId1", "g1", "typeId2", "p1",
                "userId", other, "text", "Added a photo to Trip."));
        put("groupConnections/" + me + "/g1/totalNewMessages", "2");

        // The group chat is reached from the group page's menu.
        GroupDetailTabsActivity group = open(GroupDetailTabsActivity.class, "GROUP_ID", "g1");
        shadowOf(group).clickMenuItem(R.id.open_group_chat);
        ChatActivity chat = (ChatActivity) app.start(nextStarted());
        assertEquals("Blue Class", ((TextView) chat.findViewById(R.id.myActionBarTitle)).getText().toString());
        // Opening the chat records an access time and resets the unread count from "2" to "0".
        assertNotNull(value("groupConnections/" + me + "/g1/lastAccessTime"));
        assertEquals("0", value("groupConnections/" + me + "/g1/totalNewMessages"));

        RecyclerView list = chat.findViewById(R.id.chat_messages_list);
        assertEquals(3, list.getChildCount());
        // The sender has no users record, so the name "Ravi Das" must come from the group's own
        // users map.
        assertEquals("Ravi Das", ((TextView) list.getChildAt(0).findViewById(R.id.messengerTextView)).getText().toString());

        // Row 1 holds the event message and opens the event screen with EVENT_ID from typeId and
        // GROUP_ID from typeId1.
        list.getChildAt(1).findViewById(R.id.messageTextView).performClick();
        Intent event = nextStarted();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("e1", event.getStringExtra("EVENT_ID"));
        assertEquals("g1", event.getStringExtra("GROUP_ID"));

        // Row 2 holds the photo message, whose typeId2 becomes PHOTO_ID.
        list.getChildAt(2).findViewById(R.id.messageTextView).performClick();
        Intent photo = nextStarted();
        assertEquals(EventPhotoDetailActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("p1", photo.getStringExtra("PHOTO_ID"));

        // Row 0 holds the topic message and opens another chat, titled with the topic and
        // subtitled with the group name.
        list.getChildAt(0).findViewById(R.id.messageTextView).performClick();
        ChatActivity topic = (ChatActivity) app.start(nextStarted());
        assertEquals("Picnic", ((TextView) topic.findViewById(R.id.myActionBarTitle)).getText().toString());
        assertEquals("Blue Class", ((TextView) topic.findViewById(R.id.myActionBarSubTitle)).getText().toString());

        ((EditText) topic.findViewById(R.id.chat_message_input)).setText("Who brings the snacks?");
        topic.findViewById(R.id.chat_send_button).performClick();
        app.idle();
        // A topic's messages are kept under topicChats/<group>/<topic>, apart from the group's own
        // chat.
        Map<?, ?> messages = (Map<?, ?>) value("topicChats/g1/t1");
        assertEquals(1, messages.size());
        assertEquals("Who brings the snacks?", ((Map<?, ?>) messages.values().iterator().next()).get("text"));
        assertEquals(1, ((RecyclerView) topic.findViewById(R.id.chat_messages_list)).getChildCount());
        assertNotNull(value("groups/g1/topics/t1/lastMessageDatetime"));
        // The reader's access time for the topic is expected to equal the group's last message
        // time.
        assertEquals(value("groups/g1/lastMessageDatetime"), value("accessDatetime/" + me + "/topics/t1"));

        // Once both chats are closed, a new group message stays unread.
        close(topic);
        // Both chats are closed, so a later put of "1" must stay "1": no open screen is still
        // resetting the count.
        close(chat);
        put("groupConnections/" + me + "/g1/totalNewMessages", "1");
        app.idle();
        assertEquals("1", value("groupConnections/" + me + "/g1/totalNewMessages"));
    }

    /** A row that showed an album message and is reused for a plain one opens nothing on a tap. */
    @Test
    public void aReusedRowWithAPlainMessageOpensNothingWhenItsTextIsTapped() {
        // The album message is bound first to give the row a click target, then the plain message
        // takes over the same row.
        put("groupChats/g1/m1", map("type", "event", "typeId", "e1", "typeId1", "g1", "userId", "u15550002",
                "text", "Created an Album <Trip>. Click here to view it and upload your photos."));
        put("groupChats/g1/m2", map("userId", "u15550002", "text", "See you at the gate"));
        View row = firstRowShowingTheSecondMessage();
        row.findViewById(R.id.messageTextView).performClick();
        app.idle();
        // The tap on the plain message's text must start nothing.
        assertNull(nextStarted());
    }

    /** A row that showed Ravi's picture and is reused for a member without one opens no profile on a tap. */
    @Test
    public void aReusedRowForAMemberWithoutAPictureOpensNoProfileWhenItsAvatarIsTapped() {
        // The first message is from a member who has a picture in the group map, and the second is
        // from a sender who has none there.
        put("groupChats/g1/m1", map("userId", "u15550002", "text", "Hello all"));
        put("groupChats/g1/m2", map("userId", "u15550001", "text", "Hello Ravi"));
        View row = firstRowShowingTheSecondMessage();
        Dialog before = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.messengerImageView).performClick();
        app.idle();
        // The latest dialog being the same object means the avatar tap opened no profile dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMessageWithOnlyAnImageAddressShowsItsImage() {
        put("groupChats/g1/m1", map("userId", "u15550002", "text", "Hello all"));
        // The message has an imageUrl and no text.
        put("groupChats/g1/m2", map("userId", "u15550002", "imageUrl", "file:/r.png"));
        View row = firstRowShowingTheSecondMessage();
        assertEquals(View.VISIBLE, row.findViewById(R.id.messageImageView).getVisibility());
    }

    /** The first row of group g1's chat, reused for the second message as a scroll would reuse it. */
    private View firstRowShowingTheSecondMessage() {
        String me = signIn("+15550001");
        put("users/" + me, map("name", "Asha Rao", "firstName", "Asha"));
        put("groups/g1", map("groupId", "g1", "name", "Blue Class", "type", "parent",
                "users", map(me, map("name", "Asha Rao"), "u15550002", map("name", "Ravi Das", "profilePic", "file:/r.png"))));
        // The chat screen is opened directly, with MESSAGES_CHILD naming the data path and
        // GROUP_ID the group.
        ChatActivity chat = open(ChatActivity.class, "MESSAGES_CHILD", "groupChats/g1", "GROUP_ID", "g1");
        RecyclerView list = chat.findViewById(R.id.chat_messages_list);
        // Takes the holder that was laid out for position 0 and binds it to position 1, as
        // recycling during a scroll does, keeping whatever the first bind left on its views.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ((ChatMessageAdapter) list.getAdapter()).bindViewHolder((ChatMessageAdapter.MessageViewHolder) row, 1);
        return row.itemView;
    }
}
