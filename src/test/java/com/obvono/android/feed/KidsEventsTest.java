/*
 * Exercises kids' events with events seeded in Firestore. The first test hosts the events list for
 * the signed-in parent and confirms interest in the one event shown. It checks the post, the
 * interest record that links the event to that post, the interested strip and the emptied list. It
 * then writes the post into the user's feed and opens the detail screen twice: from the strip by
 * post id, and as the feed card does, with the whole post. The other tests cover a feed post that
 * does not exist, which finishes the screen with a toast, and a first comment.
 */
package com.obvono.android.feed;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.R;
import com.obvono.android.dataobject.PostDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.post.InterestedEventDetailActivity;
import com.obvono.android.user.fragment.EventsFragment;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Marking interest in a kids' event shares a post and records the event; its detail opens from the strip and the feed card, shows a first comment, and closes with a message when the post is gone from my feed. */
public class KidsEventsTest extends FeedJobTest {

    @Test
    public void markingInterestSharesTheEventAndItsDetailOpens() {
        signedInParent();
        // Five days ahead keeps both events in the future whatever day the test runs.
        // LocalDate.toString gives the ISO year-month-day form.
        String day = new LocalDate().plusDays(5).toString();
        putDoc("kids_events/e1", map("event_id", "e1", "title", "Lego Workshop", "start_date", day, "end_date", day,
                "venue_city", "Bangalore", "venue_address", "Koramangala"));
        // A second event in a different city. The list count and the later checks show that only
        // e1 is listed.
        putDoc("kids_events/e2", map("event_id", "e2", "title", "Puppet Show", "start_date", day, "end_date", day,
                "venue_city", "Mumbai", "venue_address", "Bandra"));
        UserDO me = read("users/" + UID).getValue(UserDO.class);
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        app.current = screen;
        EventsFragment events = host(screen, EventsFragment.newInstance(me));
        RecyclerView list = events.getView().findViewById(R.id.events_recycle_view);
        // Only one of the two seeded events is listed. The records checked below name e1, so e2 is
        // the one left out.
        assertEquals(1, list.getAdapter().getItemCount());

        // Marking interest asks for confirmation first. The latest dialog's "Yes" button must be
        // clicked before anything is written.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.interested_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), "Yes").performClick();
        app.idle();
        // The new post's id must match the postId stored on the interest record for e1.
        DocumentSnapshot post = docs("users/" + UID + "/posts").get(0);
        assertEquals("interested_in_event", post.getString("type"));
        assertEquals("e1", doc("events_i_am_interested/" + UID + "/events/e1").getString("event_id"));
        assertEquals(post.getId(), doc("events_i_am_interested/" + UID + "/events/e1").getString("postId"));
        // After confirming, the interested strip becomes visible and the event leaves the main
        // list, so its count drops from one to zero.
        assertEquals(View.VISIBLE, events.getView().findViewById(R.id.events_interested).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // The server shares the post into the user's feed, where the detail screen reads it.
        putDoc("users/" + UID + "/feed/" + post.getId(), post.getData());
        // The strip's first item is the event just marked. Clicking it starts the detail screen
        // with only the post id, so the title comes from the feed copy written above.
        RecyclerView interested = events.getView().findViewById(R.id.interestedRecyclerView);
        interested.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        Intent fromStrip = nextStarted();
        assertEquals(post.getId(), fromStrip.getStringExtra("POST_ID"));
        InterestedEventDetailActivity detail = (InterestedEventDetailActivity) app.start(fromStrip);
        assertEquals("Lego Workshop", ((TextView) detail.findViewById(R.id.event_title)).getText().toString());

        // The feed card hands the whole post over.
        PostDO card = doc("users/" + UID + "/feed/" + post.getId()).toObject(PostDO.class);
        // This route passes the PostDO and the signed-in UserDO as extras instead of an id, and
        // the same title must show.
        detail = open(InterestedEventDetailActivity.class, "INTERESTED_EVENT", card, "LOGGED_IN_USER", me);
        assertEquals("Lego Workshop", ((TextView) detail.findViewById(R.id.event_title)).getText().toString());
    }

    @Test
    public void anEventPostNoLongerInMyFeedClosesWithAMessage() {
        signedInParent();
        // No feed document is named "gone", so the lookup by id that GET_POST_FROM_DB requests
        // finds nothing.
        InterestedEventDetailActivity detail = open(InterestedEventDetailActivity.class, "POST_ID", "gone", "GET_POST_FROM_DB", true);
        assertTrue(detail.isFinishing());
        assertEquals("Unable to load detail!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFirstCommentOnAnEventShowsInTheComments() {
        signedInParent();
        // The feed post nests the event as a kidEventDO map, the shape from which the detail
        // screen takes the event's fields.
        putDoc("users/" + UID + "/feed/p1", map("postId", "p1", "type", "interested_in_event",
                "kidEventDO", map("event_id", "e1", "title", "Lego Workshop", "start_date", "2030-01-05", "end_date", "2030-01-05")));
        UserDO me = read("users/" + UID).getValue(UserDO.class);
        InterestedEventDetailActivity detail = open(InterestedEventDetailActivity.class, "POST_ID", "p1", "GET_POST_FROM_DB", true, "LOGGED_IN_USER", me);
        ((EditText) detail.findViewById(R.id.commentText)).setText("See you there");
        // The text is set before the click so that the post button has a comment to send. After
        // idling, the comment must appear among the views of the comments list.
        detail.findViewById(R.id.post_comment_button).performClick();
        app.idle();
        assertNotNull(withText(detail.findViewById(R.id.comments_recycler_view), "See you there"));
    }
}
