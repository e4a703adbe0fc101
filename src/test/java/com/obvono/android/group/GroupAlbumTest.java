/*
 * Follows albums and events from the two places where they are made to their detail screens: the
 * group preview's Create event button and the Albums tab's create dialog. Each test first calls
 * parkWalkers to seed one family group with the signed-in user as admin, then checks both the
 * stored data and what the screens show. The album test chains a like, a comment and a photo
 * upload through the post screen, then opens that photo's own screen to like and comment on it.
 * The last test shows that two quick Like taps on a photo record only one like.
 */
package com.obvono.android.group;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.R;
import com.obvono.android.post.CreatePostActivity;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.user.group.event.CreateEventActivity;
import com.obvono.android.user.group.event.EventDetailActivity;
import com.obvono.android.user.group.event.EventPhotoDetailActivity;
import com.obvono.android.utility.Image;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Albums and events are created either way, open, show in the group's Albums, and take photos, likes and comments. */
public class GroupAlbumTest extends GroupJobTest {

    /**
     * Set by parkWalkers and used later to build the signed-in user's like path.
     */
    private String uid;

    /**
     * Seeds a user who has a firstName, which the photo like later stores as userName, and group
     * g11 with that user as both admin and accepted member.
     */
    private void parkWalkers() {
        uid = signIn("+919800000011");
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer", "firstName", "Lata"));
        put("groups/g11", map("groupId", "g11", "name", "Park Walkers", "type", "family", "admins", map(uid, "1"),
                "users", map(uid, map("name", "Lata Iyer", "acceptedOn", "2020-01-01"))));
    }

    @Test
    public void anEventFromTheGroupPreviewOpensAndShowsInTheAlbums() {
        parkWalkers();
        GroupDetailActivity preview = open(GroupDetailActivity.class, "GROUP_ID", "g11");
        forgetStarted();
        // forgetStarted runs first, so nextStarted returns the intent started by the Create event
        // button.
        button(preview.getWindow().getDecorView(), "Create event").performClick();
        CreateEventActivity create = (CreateEventActivity) app.start(nextStarted());
        // Pressing Create with an empty name first checks the validation snackbar; the form is
        // filled only after that.
        button(create.getWindow().getDecorView(), "Create").performClick();
        app.idle();
        assertEquals("Please enter event name!", snackbar(create));

        ((EditText) create.findViewById(R.id.eventNameEditText)).setText("summer picnic");
        ((EditText) create.findViewById(R.id.startDateEditText)).setText("12/05/2020");
        button(create.getWindow().getDecorView(), "Create").performClick();
        // runUntil keeps the app running until the event detail screen exists, because that screen
        // opens only after the create flow completes.
        EventDetailActivity event = app.runUntil(EventDetailActivity.class);
        String e = event.getIntent().getStringExtra("EVENT_ID");
        // The entered name comes back title-cased, so "summer picnic" becomes "Summer Picnic", and
        // it is joined to the group name with " : ".
        assertEquals("Park Walkers : Summer Picnic", ((TextView) event.findViewById(R.id.myActionBarTitle)).getText().toString());
        // Creating the event also posts a group chat message of type "event"; the check reads the
        // first child.
        assertEquals("event", read("groupChats/g11").getChildren().iterator().next().child("type").getValue());

        // A freshly opened tabs screen lists the event as its first album, and the Firestore event
        // document holds the same id as eventId.
        assertEquals("Summer Picnic", albumTitle(open(GroupDetailTabsActivity.class, "GROUP_ID", "g11")));
        assertEquals(e, doc("groups/g11/events/" + e).getString("eventId"));
    }

    @Test
    public void anAlbumFromTheGroupTakesLikesCommentsAndPhotos() throws Exception {
        parkWalkers();
        GroupDetailTabsActivity group = open(GroupDetailTabsActivity.class, "GROUP_ID", "g11");
        // None of these labels may appear as a shown button; the label is passed as the assertion
        // message, so a failure names it.
        for (String gone : new String[]{"Members", "Events", "Kids", "Hives"}) {
            assertNull(gone, button(group.getWindow().getDecorView(), gone));
        }
        ((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(2);
        app.idle();
        group.findViewById(R.id.invite_member).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.topicName)).setText("Diwali");
        ShadowDialog.getLatestDialog().findViewById(R.id.create_topic_button).performClick();
        app.idle();
        assertEquals("Album Created", ShadowToast.getTextOfLatestToast());
        assertEquals("Diwali", albumTitle(group));
        forgetStarted();
        ((GridView) group.findViewById(R.id.events_gridview)).getChildAt(0).findViewById(R.id.item_layout).performClick();
        EventDetailActivity event = (EventDetailActivity) app.start(nextStarted());
        String e = event.getIntent().getStringExtra("EVENT_ID");

        // Like and Post are both pressed before a single idle; the counts checked below show that
        // each was stored once.
        button(event.getWindow().getDecorView(), "Like").performClick();
        ((EditText) event.findViewById(R.id.commentEditText)).setText("Lovely lights");
        button(event.getWindow().getDecorView(), "Post").performClick();
        app.idle();
        assertEquals(1, docs("groups/g11/events/" + e + "/likes").size());
        assertEquals("Lovely lights", docs("groups/g11/events/" + e + "/comments").get(0).getString("commentText"));

        // The post screen is expected to open the gallery for a result as soon as it starts, so
        // the permission is granted beforehand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        forgetStarted();
        event.findViewById(R.id.invite_member).performClick();
        Intent addPhotos = nextStarted();
        assertEquals(e, addPhotos.getStringExtra("EVENT_ID"));
        CreatePostActivity post = (CreatePostActivity) app.start(addPhotos);
        ShadowActivity.IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
        // The gallery result carries the Bundle built by pickedImages under the "data" key.
        shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("data", pickedImages()));
        post.findViewById(R.id.action_done).performClick();
        // Several idle passes let the photo upload and the album counter updates finish.
        for (int i = 0; i < 5; i++) {
            app.idle();
        }

        DocumentSnapshot album = doc("groups/g11/events/" + e);
        // One like, one comment and one photo each bring the album totals to 1, and the album
        // cover eventPhoto is the uploaded photo's URL.
        assertEquals(Long.valueOf(1), album.getLong("totalLikes"));
        assertEquals(Long.valueOf(1), album.getLong("totalComments"));
        assertEquals(Long.valueOf(1), album.getLong("totalPhotos"));
        DocumentSnapshot photo = docs("groups/g11/events/" + e + "/photos").get(0);
        assertTrue(photo.getString("photoURL").startsWith("file:"));
        assertEquals(photo.getString("photoURL"), album.getString("eventPhoto"));

        // A photo message in the group chat opens the photo, which takes one like per user and comments.
        EventPhotoDetailActivity photoScreen = open(EventPhotoDetailActivity.class, "GROUP_ID", "g11", "EVENT_ID", e, "PHOTO_ID", photo.getId());
        button(photoScreen.getWindow().getDecorView(), "Like").performClick();
        app.idle();
        // The second tap, made after the first has settled, is refused with a snackbar instead of
        // being stored.
        button(photoScreen.getWindow().getDecorView(), "Like").performClick();
        app.idle();
        assertEquals("You have already liked this", snackbar(photoScreen));
        ((EditText) photoScreen.findViewById(R.id.commentEditText)).setText("Nice one");
        button(photoScreen.getWindow().getDecorView(), "Comment").performClick();
        app.idle();
        // Likes and comments on a photo are kept in the realtime tree under likes/ and comments/,
        // keyed by groupEventPhoto, then group, event and photo, with the like keyed by user id.
        String photoPath = "groupEventPhoto/g11/" + e + "/" + photo.getId();
        // The stored userName is the user's firstName, not the full name.
        assertEquals("Lata", value("likes/" + photoPath + "/" + uid + "/userName"));
        assertEquals("Nice one", read("comments/" + photoPath).getChildren().iterator().next().child("commentText").getValue());
        // Even after two Like taps, the photo's counters read 1 like and 1 comment.
        assertEquals(1L, value("groups/g11/events/" + e + "/photos/" + photo.getId() + "/totalLikes"));
        assertEquals(1L, value("groups/g11/events/" + e + "/photos/" + photo.getId() + "/totalComments"));
    }

    /** Two quick Like taps on a photo store one like and count it once. */
    @Test
    public void aDoubleTapOnLikeCountsThePhotoOnce() {
        parkWalkers();
        // The photo starts with no totals, and both taps come before any idling, so the second tap
        // fires before the first write has settled.
        put("groups/g11/events/e1/photos/p1", map("photoId", "p1", "eventId", "e1", "groupId", "g11"));
        EventPhotoDetailActivity photoScreen = open(EventPhotoDetailActivity.class, "GROUP_ID", "g11", "EVENT_ID", "e1", "PHOTO_ID", "p1");
        button(photoScreen.getWindow().getDecorView(), "Like").performClick();
        button(photoScreen.getWindow().getDecorView(), "Like").performClick();
        app.idle();
        // The like map under the photo holds exactly one key, and the total is 1, not 2.
        assertEquals(1, ((Map<?, ?>) value("likes/groupEventPhoto/g11/e1/p1")).size());
        assertEquals(1L, value("groups/g11/events/e1/photos/p1/totalLikes"));
    }

    /**
     * Moves the pager to Albums and reads the title in the first grid cell; an empty grid makes
     * getChildAt return null and the call fail.
     */
    private String albumTitle(GroupDetailTabsActivity group) {
        ((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(2);
        app.idle();
        GridView albums = group.findViewById(R.id.events_gridview);
        return ((TextView) albums.getChildAt(0).findViewById(R.id.event_title)).getText().toString();
    }

    /** What the gallery picker hands back: the bundle "data" with the list "images". */
    private static Bundle pickedImages() throws Exception {
        // A 40 by 40 yellow JPEG in the cache directory gives the upload a real file to read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "diwali.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only the large path is set on the Image, and the ArrayList is stored as a Serializable
        // under "images".
        Image image = new Image();
        image.setLarge(file.getPath());
        ArrayList<Image> images = new ArrayList<>();
        images.add(image);
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", images);
        return bundle;
    }
}
