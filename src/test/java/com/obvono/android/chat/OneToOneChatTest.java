/*
 * Covers a one-to-one chat between two connected parents: it is reached from the connect-or-chat
 * screen, a blank message is refused, a sent message is stored and shown, and the other side's
 * unread count goes up. map builds the nested records that all the chat tests seed.
 */
package com.obvono.android.chat;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvono.android.JobTest;
import com.obvono.android.R;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.DoYouKnowThisUserActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Chat one to one with a connected parent. */
public class OneToOneChatTest extends JobTest {

    /**
     * Builds a HashMap from alternating key and value arguments, so map("a", 1, "b", 2) gives
     * {a=1, b=2}. Keys must be Strings, an odd argument count throws, and a repeated key keeps its
     * last value.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void messageToAConnectedParentShowsAndRaisesTheirUnreadCount() {
        String me = signIn("+15550001");
        String other = "u15550002";
        put("users/" + me, map("name", "Asha Rao", "firstName", "Asha", "profilePic", "file:/a.png"));
        put("users/" + other, map("name", "Ravi Das", "firstName", "Ravi", "profilePic", "file:/r.png"));
        put("connections/" + me + "/" + other, map("uid", other, "type", "friend", "firstName", "Ravi", "totalNewMessages", "1"));
        put("connections/" + other + "/" + me, map("uid", me, "type", "friend", "firstName", "Asha", "totalNewMessages", "2"));

        // Already connected: "connect or chat" goes straight to the chat.
        open(DoYouKnowThisUserActivity.class, "INVITEE_ID", other, "CONNECT_OR_CHAT_MODE", "1");
        // Both sides already hold a friend connection, so mode "1" leads on to the chat screen,
        // which runUntil waits for.
        ChatActivity chat = app.runUntil(ChatActivity.class);
        assertEquals("Ravi Das", ((TextView) chat.findViewById(R.id.myActionBarTitle)).getText().toString());
        // Opening the chat resets my unread count for this contact from "1" to "0".
        assertEquals("0", value("connections/" + me + "/" + other + "/totalNewMessages"));

        EditText input = chat.findViewById(R.id.chat_message_input);
        // A message of only spaces must not create the chat node.
        input.setText("   ");
        chat.findViewById(R.id.chat_send_button).performClick();
        app.idle();
        String node = "chats/" + me + "/" + other;
        assertNull(value(node));

        input.setText("Hello Ravi");
        chat.findViewById(R.id.chat_send_button).performClick();
        app.idle();

        Map<?, ?> messages = (Map<?, ?>) value(node);
        assertEquals(1, messages.size());
        Map<?, ?> message = (Map<?, ?>) messages.values().iterator().next();
        assertEquals("Hello Ravi", message.get("text"));
        assertEquals(me, message.get("userId"));
        assertEquals("", input.getText().toString());
        // The other side's unread count goes from "2" to "3" after one message.
        assertEquals("3", value("connections/" + other + "/" + me + "/totalNewMessages"));

        RecyclerView list = chat.findViewById(R.id.chat_messages_list);
        assertEquals(1, list.getChildCount());
        // My own message is shown in the right-hand text view.
        assertEquals("Hello Ravi", ((TextView) list.getChildAt(0).findViewById(R.id.right_messageTextView)).getText().toString());

        // Once the chat is closed, a new message from Ravi stays unread.
        close(chat);
        // After the chat is closed, a new unread count of "1" must stay "1", so nothing is still
        // resetting it.
        put("connections/" + me + "/" + other + "/totalNewMessages", "1");
        app.idle();
        assertEquals("1", value("connections/" + me + "/" + other + "/totalNewMessages"));
    }
}
