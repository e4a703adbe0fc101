/*
 * Checks that the home feed tab shows the documents stored in the user's feed collection, and that
 * each card acts on them. feed() writes three documents of different types before home() opens the
 * screen. The main test then likes, opens the likes dialog, comments, follows each card's tap
 * target and deletes the first card, checking Firestore after each step. rowAt scrolls the list,
 * so a row fetched earlier is fetched again before later use.
 */
package com.obvono.android.post;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home feed shows what the server put in my feed; like, comment, the likes dialog, delete, and each card's target. */
public class HomeFeedTest extends PostJobTest {

    private void feed(String uid) {
        // createdDatetime falls from p1 to p3, and the test expects the rows in that order, so
        // this photo post is row 0.
        putDoc("users/" + uid + "/feed/p1", map("postId", "p1", "type", "photo_post", "message", "Park day",
                "userId", uid, "userName", "Asha Rao", "postedByUserId", uid, "createdDatetime", "2024-05-12T10:00:00Z",
                "kidId", kid(uid), "kidName", "Mia Rao",
                "photosMap", Collections.singletonMap("ph1", map("photoId", "ph1", "photoURL", "image/users/" + uid + "/ph1.jpg"))));
        putDoc("users/" + uid + "/feed/p2", map("postId", "p2", "type", "check_in", "message", "Ravi checked in at Cubbon Park",
                "userId", "u2", "userName", "Ravi Rao", "postedByUserId", "u2", "createdDatetime", "2024-05-11T10:00:00Z",
                "checkInId", "c1", "placeName", "Cubbon Park"));
        putDoc("users/" + uid + "/feed/p3", map("postId", "p3", "type", "interested_in_event", "message", "",
                "userId", "u2", "userName", "Ravi Rao", "postedByUserId", "u2", "createdDatetime", "2024-05-10T10:00:00Z",
                "kidEventDO", map("event_id", "e1", "title", "Kids Art Fair", "start_date", "2030-01-05", "end_date", "2030-01-05",
                        "venue_address", "MG Road", "venue_city", "Bangalore")));
    }

    private String startedClass() {
        Intent started = nextStarted();
        // Returns null when nothing was started, so the caller's assertEquals fails with a clear
        // message instead of a NullPointerException.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void feedShowsPostsLikesCommentsDeletesAndOpensTargets() {
        String uid = parentWithKid();
        feed(uid);
        UserHomeNavigationActivity home = home();
        tab(home, 3);
        RecyclerView list = home.findViewById(R.id.RecyclerView11);
        // Three feed documents give three adapter items; the later delete brings this count to 2.
        assertEquals(3, list.getAdapter().getItemCount());
        View photoPost = rowAt(list, 0);
        assertNotNull(withText(photoPost, "Park day"));
        assertEquals("Mia Rao", ((TextView) photoPost.findViewById(R.id.feed_kid_name)).getText().toString());

        // A like writes post/p1/likes/uid and stamps updatedDatetime on post/p1.
        photoPost.findViewById(R.id.feed_btn_like).performClick();
        app.idle();
        assertTrue(doc("post/p1/likes/" + uid).exists());
        assertNotNull(doc("post/p1").getString("updatedDatetime"));
        TextView likes = photoPost.findViewById(R.id.feed_like_count);
        // A count of one uses the singular label.
        assertEquals("1 Like", likes.getText().toString());
        likes.performClick();
        app.idle();
        // The likes dialog lists each user who liked by name; it is dismissed so the comments
        // dialog becomes the latest one.
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Asha Rao"));
        ShadowDialog.getLatestDialog().dismiss();

        photoPost.findViewById(R.id.feed_btn_comments).performClick();
        View comments = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) comments.findViewById(R.id.commentText)).setText("So sweet!");
        comments.findViewById(R.id.post_comment_button).performClick();
        app.idle();
        assertEquals("So sweet!", docs("post/p1/comments").get(0).getString("commentText"));
        // The new comment lands in post/p1/comments, and the card's count updates to the singular
        // "1 Comment".
        assertEquals("1 Comment", ((TextView) photoPost.findViewById(R.id.feed_comments_count)).getText().toString());

        // Because the post carries a kidId, tapping the author area opens that kid's home rather
        // than the poster's.
        photoPost.findViewById(R.id.user_info_layout).performClick();
        Intent kidHome = nextStarted();
        assertEquals(KidHomeActivity.class.getName(), kidHome.getComponent().getClassName());
        assertEquals(kid(uid), kidHome.getStringExtra("KID_ID"));
        rowAt(list, 1).findViewById(R.id.checkin_image).performClick();
        Intent checkIn = nextStarted();
        assertEquals(CheckInDetailActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals("c1", checkIn.getStringExtra("CHECKIN_ID"));
        // The event card's tap is checked by class name only, through startedClass.
        rowAt(list, 2).findViewById(R.id.interested_in_event).performClick();
        assertEquals(InterestedEventDetailActivity.class.getName(), startedClass());

        // rowAt(list, 2) scrolled the list, so row 0 is fetched again rather than reusing the
        // earlier view.
        photoPost = rowAt(list, 0);
        photoPost.findViewById(R.id.feed__btn_options).performClick();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(confirm, "Do you want to delete this post?"));
        confirm.findViewById(R.id.proceed_btn).performClick();
        app.idle();
        // Deleting does not remove the feed document. It adds a delete field to it, and the
        // adapter drops the card.
        assertNotNull(doc("users/" + uid + "/feed/p1").getString("delete"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A check-in card whose post has no coordinates still shows the check-in message. */
    @Test
    public void checkInWithoutCoordinatesShowsItsMessage() {
        String uid = parentWithKid();
        putDoc("users/" + uid + "/feed/p2", map("postId", "p2", "type", "check_in", "message", "Ravi checked in at Cubbon Park",
                "userId", "u2", "userName", "Ravi Rao", "postedByUserId", "u2", "createdDatetime", "2024-05-11T10:00:00Z",
                "checkInId", "c1", "placeName", "Cubbon Park"));
        UserHomeNavigationActivity home = home();
        tab(home, 3);
        // With only this one document in the feed, the check-in card is row 0.
        View checkIn = rowAt((RecyclerView) home.findViewById(R.id.RecyclerView11), 0);
        assertEquals("Ravi checked in at Cubbon Park", ((TextView) checkIn.findViewById(R.id.checkin_message)).getText().toString());
    }
}
