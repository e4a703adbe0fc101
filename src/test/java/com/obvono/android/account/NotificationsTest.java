/*
 * Covers the notifications list and the post detail screen it opens. The notification helper
 * stores one notification document per id; likedPost stores a post in the user's feed and opens
 * the detail screen told to load it from the database. The list is checked for newest-first order,
 * each row's target screen and extra, the badge reset, and paging of 20 rows at a time. The detail
 * screen is checked with comments, with several post types, and with a post id absent from the
 * feed, which closes with a toast.
 */
package com.obvono.android.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.post.FeedDetailActivity;
import com.obvono.android.user.NotificationsActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bell opens my notifications, newest first, clears the badge count, and each opens its target; a liked post opens whatever its content, shows the comments I post, and closes with a message when it is gone from my feed. */
@Config(qualifiers = "w400dp-h900dp")
public class NotificationsTest extends AccountJobTest {

    /**
     * The type goes under the given field name, "type" or "notificationType", and the target id
     * under the given key; the message is "about " plus the type.
     */
    private void notification(String id, String when, String field, String type, String key, String value) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("identifier", id);
        doc.put("message", "about " + type);
        doc.put("createDatetime", when);
        doc.put(field, type);
        doc.put(key, value);
        putDoc("notifications/" + UID + "/messages/" + id, doc);
    }

    /** Opens a post from my feed as a like notification does. */
    private FeedDetailActivity likedPost(String type, Object... fields) {
        Map<String, Object> post = new HashMap<>();
        post.put("postId", "p1");
        post.put("type", type);
        post.put("message", "about " + type);
        // fields are key/value pairs: even positions are keys and odd ones their values, so an odd
        // count would index past the end.
        for (int i = 0; i < fields.length; i += 2) {
            post.put((String) fields[i], fields[i + 1]);
        }
        putDoc("users/" + UID + "/feed/p1", post);
        // With GET_POST_FROM_DB set, the screen loads post p1 from the user's feed stored just
        // above.
        return open(FeedDetailActivity.class, "POST_ID", "p1", "GET_POST_FROM_DB", true);
    }

    @Test
    public void bellListsNotificationsNewestFirstAndOpensEachTarget() {
        signedInParent();
        // The badge starts at "3"; opening the list must reset it to "0".
        put("users/" + UID + "/totalNewNotifications", "3");
        put("connections/" + UID + "/f1", connection("f1", "Ravi Kumar", "friend"));
        // The notifications are added out of order; sorted by createDatetime newest first they
        // become friend, join, know, like, the order expected below.
        notification("like", "2024-01-01T10:00:00Z", "type", "post_like", "postId", "p1");
        notification("join", "2024-01-03T10:00:00Z", "type", "group_join_request", "groupId", "g1");
        notification("know", "2024-01-02T10:00:00Z", "notificationType", "you_might_know", "userId", "u2");
        notification("friend", "2024-01-04T10:00:00Z", "notificationType", "user_connection_established", "userId", "f1");
        UserHomeNavigationActivity home = home();
        started();
        home.findViewById(R.id.notification_action_button).performClick();
        NotificationsActivity notifications = (NotificationsActivity) app.start(nextStarted());
        assertEquals("0", value("users/" + UID + "/totalNewNotifications"));

        RecyclerView list = notifications.findViewById(R.id.notificationRecyclerView);
        // Each row is label, expected short class name, extra key and extra value; the row label
        // shows the notification's identifier.
        String[][] expected = {
                {"friend", ".user.ChatActivity", "USER_ID", "f1"},
                {"join", ".user.group.GroupDetailTabsActivity", "GROUP_ID", "g1"},
                {"know", ".user.DoYouKnowThisUserActivity", "INVITEE_ID", "u2"},
                {"like", ".post.FeedDetailActivity", "POST_ID", "p1"}};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(expected[i][0], ((TextView) row.itemView.findViewById(R.id.nameTextView)).getText().toString());
            // Idling after the click lets the row's work finish before its started intent is read.
            row.itemView.performClick();
            app.idle();
            Intent target = nextStarted();
            assertEquals(expected[i][1], target.getComponent().getShortClassName());
            assertEquals(expected[i][3], target.getStringExtra(expected[i][2]));
        }
    }

    @Test
    public void scrollingToTheEndAddsTheNextPage() {
        signedInParent();
        // Stores 23 notifications, n10 to n32; the day part is always two digits, so string order
        // matches i.
        for (int i = 10; i < 33; i++) {
            notification("n" + i, "2024-01-" + i + "T10:00:00Z", "type", "post_like", "postId", "p" + i);
        }
        NotificationsActivity notifications = open(NotificationsActivity.class);
        RecyclerView list = notifications.findViewById(R.id.notificationRecyclerView);
        // Only the first page of 20 is loaded at first.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        app.idle();
        // Scrolling to the end loads the remaining 3.
        assertEquals(23, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        app.idle();
        // After a second scroll past the end, the last row is still n10, the oldest.
        assertEquals("n10", ((TextView) list.findViewHolderForAdapterPosition(22).itemView.findViewById(R.id.nameTextView)).getText().toString());
    }

    @Test
    public void aCommentPostedAfterTheLikesDialogShowsInTheComments() {
        signedInParent();
        // A stored like gives the likes dialog something to show before it is dismissed.
        putDoc("post/p1/likes/f1", Collections.singletonMap("userId", "f1"));
        FeedDetailActivity post = likedPost("photo_post");
        post.findViewById(R.id.all_likes).performClick();
        app.idle();
        // The dialog is dismissed before commenting so the comment box on the post screen is used.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) post.findViewById(R.id.commentText)).setText("So sweet!");
        post.findViewById(R.id.post_comment_button).performClick();
        app.idle();
        assertNotNull(withText(post.findViewById(R.id.comments_recycler_view), "So sweet!"));
    }

    @Test
    public void aFirstCommentShowsInTheComments() {
        signedInParent();
        FeedDetailActivity post = likedPost("photo_post");
        ((EditText) post.findViewById(R.id.commentText)).setText("So sweet!");
        post.findViewById(R.id.post_comment_button).performClick();
        app.idle();
        assertNotNull(withText(post.findViewById(R.id.comments_recycler_view), "So sweet!"));
    }

    @Test
    public void aRecommendedFriendsPostWithNobodyInItOpens() {
        signedInParent();
        // An empty users list checks that the post opens with nobody in it.
        FeedDetailActivity post = likedPost("recommended_friends", "users", Collections.emptyList());
        assertEquals("about recommended_friends", ((TextView) post.findViewById(R.id.recommended_friends_message)).getText().toString());
    }

    @Test
    public void aMovedPostOpensWithoutASavedLocation() {
        signedInParent();
        // The coordinates are stored as strings, and no location of the user's own is saved in
        // preferences.
        FeedDetailActivity post = likedPost("moved_to_a_new_location", "latitude", "12.97", "longitude", "77.59");
        assertEquals("about moved_to_a_new_location", ((TextView) post.findViewById(R.id.relocated_message)).getText().toString());
    }

    @Test
    public void aCheckInWithoutCoordinatesOpensWithItsMessage() {
        signedInParent();
        // Here the user's location is saved in preferences but the check-in post itself has no
        // coordinates.
        RuntimeEnvironment.getApplication().getSharedPreferences("lilhive_pref", 0).edit()
                .putString("USER_LATITUDE", "12.97").putString("USER_LONGITUDE", "77.59").commit();
        FeedDetailActivity post = likedPost("check_in", "placeName", "Cubbon Park");
        assertEquals("about check_in", ((TextView) post.findViewById(R.id.checkin_message)).getText().toString());
    }

    @Test
    public void aLikedPostNoLongerInMyFeedClosesWithAMessage() {
        signedInParent();
        // No post "gone" is stored, so the screen is expected to be finishing already and to have
        // shown the toast.
        FeedDetailActivity post = open(FeedDetailActivity.class, "POST_ID", "gone", "GET_POST_FROM_DB", true);
        assertTrue(post.isFinishing());
        assertEquals("Unable to load detail!", ShadowToast.getTextOfLatestToast());
    }
}
