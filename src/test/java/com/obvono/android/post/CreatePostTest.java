/*
 * Covers the photo-post composer, reached from the home feed (with or without share-with-everyone)
 * and from a kid's home. Each test seeds the parent, fills the fake media store with gallery() and
 * starts the composer from the intent the tap produced. It then picks photos through the custom
 * gallery and posts with postAndWait. A successful post is checked in the realtime database under
 * posts and in the kid's photo_feed in Firestore. gallery() has to run before the picker opens,
 * because the picker lists what that provider returns.
 */
package com.obvono.android.post;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.R;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.shared_gallrey.CustomGallery_Activity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Post photos from home (about a kid), refuse a post without photos, add photos to a check-in. */
public class CreatePostTest extends PostJobTest {

    /** Picks the first gallery photo in the picker that the composer opened. */
    private void pickFirstPhoto(CreatePostActivity post) {
        // openForResult fails unless the composer has already asked for this gallery, so this also
        // checks that the composer opens the picker on its own.
        CustomGallery_Activity picker = openForResult(post, CustomGallery_Activity.class);
        GridView grid = picker.findViewById(R.id.galleryImagesGridView);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.selectCheckBox)).performClick();
        picker.findViewById(R.id.action_done).performClick();
        // Hands the gallery's result back to the composer, which then holds the checked photo.
        returnResult(picker, post);
    }

    private void postAndWait(CreatePostActivity post) {
        post.findViewById(R.id.action_done).performClick();
        // Polls up to 50 idle passes and stops as soon as the composer finishes. A refused post
        // never finishes, so that case spends all 50 passes.
        for (int i = 0; i < 50 && !post.isFinishing(); i++) {
            app.idle();
        }
    }

    @Test
    public void homeFeedPostsAPhotoAboutMyKid() throws Exception {
        String uid = parentWithKid();
        gallery(photo("park.png"));
        UserHomeNavigationActivity home = home();
        tab(home, 3);
        home.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_photo_layout).performClick();
        Intent started = nextStarted();
        assertEquals(CreatePostActivity.class.getName(), started.getComponent().getClassName());
        // The feed's photo entry tags its intent with POST_TYPE "photo".
        assertEquals("photo", started.getStringExtra("POST_TYPE"));

        CreatePostActivity post = (CreatePostActivity) app.start(started);
        pickFirstPhoto(post);
        RecyclerView kids = post.findViewById(R.id.kids_recycler_view);
        // Selecting the first kid row is what sets kidId to kid(uid) on the stored post.
        kids.getChildAt(0).findViewById(R.id.item_layout).performClick();
        app.idle();
        ((EditText) post.findViewById(R.id.post_message_edit_text)).setText("First day at the park");
        postAndWait(post);

        assertEquals("Posted!", ShadowToast.getTextOfLatestToast());
        // posts/uid holds one child per post, and the test reads only the first, so this post must
        // be the only one.
        DataSnapshot posted = read("posts/" + uid).getChildren().iterator().next();
        assertEquals("photo_post", posted.child("type").getValue());
        assertEquals("First day at the park", posted.child("message").getValue());
        assertEquals(kid(uid), posted.child("kidId").getValue());
        // photos is a map keyed by photo id; the test takes the value of its first entry.
        Map<?, ?> photo = (Map<?, ?>) ((Map<?, ?>) posted.child("photos").getValue()).values().iterator().next();
        // photoURL must be a file URI that names a file actually on disk.
        assertTrue(new File(new URI((String) photo.get("photoURL"))).isFile());

        List<DocumentSnapshot> album = docs("users/" + kid(uid) + "/photo_feed");
        assertEquals(1, album.size());
        assertEquals(kid(uid), album.get(0).getString("kidId"));
        // The album entry is linked to the post by sharing its postId.
        assertEquals(posted.child("postId").getValue(), album.get(0).getString("postId"));
    }

    @Test
    public void aPublicPostWithoutPhotosIsRefused() throws Exception {
        String uid = parentWithKid();
        gallery(photo("park.png"));
        UserHomeNavigationActivity home = home();
        tab(home, 3);
        // The share-with-everyone entry is found by its visible text, and the intent it leads to
        // carries SHARE_WITH_WORLD "1".
        withText(home.getWindow().getDecorView(), "Share with everyone").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_photo_layout).performClick();
        Intent started = nextStarted();
        assertEquals("1", started.getStringExtra("SHARE_WITH_WORLD"));

        CreatePostActivity post = (CreatePostActivity) app.start(started);
        CustomGallery_Activity picker = openForResult(post, CustomGallery_Activity.class);
        // Backing out of the gallery leaves the composer with no photos.
        picker.onBackPressed();
        returnResult(picker, post);
        postAndWait(post);

        // With no photos, the composer shows this toast, stays open and writes nothing under
        // posts/uid.
        assertEquals("Please add at least one photo", ShadowToast.getTextOfLatestToast());
        assertTrue(!post.isFinishing());
        assertNull(value("posts/" + uid));
    }

    @Test
    public void kidHomePostsIntoTheKidsAlbumWithAgeAndAlbum() throws Exception {
        String uid = parentWithKid();
        gallery(photo("cake.png"));
        // The kid's home is opened with KID_ID, and its photo entry passes that id on as
        // SELECTED_KID_ID.
        KidHomeActivity kidHome = open(KidHomeActivity.class, "KID_ID", kid(uid));
        kidHome.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_photo_layout).performClick();
        Intent started = nextStarted();
        assertEquals(kid(uid), started.getStringExtra("SELECTED_KID_ID"));

        CreatePostActivity post = (CreatePostActivity) app.start(started);
        pickFirstPhoto(post);
        // Joda months start at 1, so this is the birth date parentWithKid seeds, and the chip
        // follows today's date. A kid five full years old gets "5 years"; only exactly one year
        // gives the singular "1 year".
        int age = Years.yearsBetween(new LocalDate(2019, 5, 12), new LocalDate()).getYears();
        String ageChip = age == 1 ? "1 year" : age + " years";
        // The age and album chips are found by their text, and they are stored as kidAge and tag
        // on the photo_feed entry.
        row((RecyclerView) post.findViewById(R.id.ages_recycler_view), ageChip).findViewById(R.id.item_layout).performClick();
        row((RecyclerView) post.findViewById(R.id.albums_recycler_view), "Birthday").findViewById(R.id.item_layout).performClick();
        postAndWait(post);

        DocumentSnapshot photo = docs("users/" + kid(uid) + "/photo_feed").get(0);
        assertEquals(ageChip, photo.getString("kidAge"));
        assertEquals("Birthday", photo.getString("tag"));
        // kidName stores the kid's first name, not the full "name" field.
        assertEquals("Mia", photo.getString("kidName"));
    }
}
