/*
 * Covers the screens that are handed realtime-database paths as intent extras. The post detail
 * screen reads the node named by POST_NODE. The likes and comments screens list the children of
 * LIKE_NODE and COMMENT_NODE. A first like is written under the likes path and a second one from
 * the same user brings a snackbar. A like clicked before the post has loaded writes nothing, and a
 * comment of only spaces is refused.
 */
package com.obvono.android.feed;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvono.android.CommentsActivity;
import com.obvono.android.LikesActivity;
import com.obvono.android.R;
import com.obvono.android.shared_gallrey.PostDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The legacy post screen shows its node and takes one like per user, none before it loads; the likes and comments screens list their node, and the comments screen refuses an empty comment. */
public class LegacyPostTest extends FeedJobTest {

    @Test
    public void aPostShowsAndTakesOneLike() {
        signedInParent();
        // The totals are stored as ints but shown as the text "3" and "2".
        put("feed/" + UID + "/p1", map("postId", "p1", "message", "First day at school", "totalLikes", 3, "totalComments", 2));
        PostDetailActivity post = open(PostDetailActivity.class, "POST_NODE", "feed/" + UID + "/p1");
        assertEquals("First day at school", ((TextView) post.findViewById(R.id.postMessageTextView)).getText().toString());
        assertEquals("3", ((TextView) post.findViewById(R.id.totalLikesTextView)).getText().toString());
        assertEquals("2", ((TextView) post.findViewById(R.id.totalCommentsTextView)).getText().toString());

        withText(post.getWindow().getDecorView(), "Like").performClick();
        app.idle();
        // The like is read back from its own path under likes/ and carries the liker's id.
        Map<?, ?> like = (Map<?, ?>) value("likes/feed/" + UID + "/feed/" + UID + "/p1");
        assertEquals(UID, like.get("userId"));
        // The same user clicks Like again, and the screen answers with a snackbar.
        withText(post.getWindow().getDecorView(), "Like").performClick();
        app.idle();
        assertTrue(snackbarShows(post, "You have already liked this post"));
    }

    @Test
    public void likesAndCommentsOpenOnTheirNodeAndAnEmptyCommentIsRefused() {
        signedInParent();
        put("post/p1/likes/" + UID, map("userId", UID, "userName", "Neha"));
        put("post/p1/comments/c1", map("commentText", "Lovely"));
        LikesActivity likes = open(LikesActivity.class, "LIKE_NODE", "post/p1/likes");
        // Here the likes screen only has to stay open on a valid node. Its listing is checked in
        // its own test.
        assertTrue(!likes.isFinishing());
        CommentsActivity comments = open(CommentsActivity.class, "COMMENT_NODE", "post/p1/comments");
        ((EditText) comments.findViewById(R.id.commentEditText)).setText("  ");
        // Two spaces count as an empty comment, so posting is refused with a snackbar.
        withText(comments.getWindow().getDecorView(), "Post").performClick();
        app.idle();
        assertTrue(snackbarShows(comments, "Please enter a valid comment"));
    }

    @Test
    public void aLikeBeforeThePostLoadsIsIgnored() {
        signedInParent();
        put("feed/" + UID + "/p1", map("postId", "p1", "message", "First day at school"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("POST_NODE", "feed/" + UID + "/p1");
        // Only create() runs, without start or resume, so the post has not loaded when Like is
        // clicked.
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, intent).create().get();
        withText(post.getWindow().getDecorView(), "Like").performClick();
        app.idle();
        // A null value shows that nothing was written at the likes path.
        assertNull(value("likes/feed/" + UID + "/feed/" + UID + "/p1"));
    }

    @Test
    public void theCommentsScreenListsTheCommentsOfItsNode() {
        signedInParent();
        put("post/p1/comments/c1", map("commentText", "Lovely", "userName", "Ravi"));
        CommentsActivity comments = open(CommentsActivity.class, "COMMENT_NODE", "post/p1/comments");
        // withText searches only the views of the comments list.
        assertNotNull(withText(comments.findViewById(R.id.commentsRecycleView), "Lovely"));
    }

    @Test
    public void theLikesScreenListsTheLikesOfItsNode() {
        signedInParent();
        put("post/p1/likes/" + UID, map("userId", UID, "userName", "Neha", "title", "Parent"));
        LikesActivity likes = open(LikesActivity.class, "LIKE_NODE", "post/p1/likes");
        // The liker's name must show among the views of the likes list.
        assertNotNull(withText(likes.findViewById(R.id.likesRecycleView), "Neha"));
    }
}
