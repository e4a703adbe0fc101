/*
 * Runs the detail screen of the user's own check-in through its actions against a seeded check-in
 * and reads back the records each action writes. checkIn() stores the check-in under the user's
 * checkIns together with a checkInUserMap entry under the same id, and returns that id. Likes and
 * comments are stored under the check-in id joined to the owner's uid by four underscores; photos
 * added through the composer or directly land in the check-in's photoSets and are linked in
 * newCheckInPhotos.
 */
package com.obvono.android.post;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.R;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.shared_gallrey.CustomGallery_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My check-in's detail: like, unlike, comment, add photos, open a companion, delete. */
public class CheckInDetailTest extends PostJobTest {

    /**
     * The id joins date, place id and uid with two colons, so for uid u1 it is
     * 12-05-2024::pcubbon::u1.
     */
    private String checkIn(String uid) {
        String c = "12-05-2024::pcubbon::" + uid;
        putDoc("users/" + uid + "/checkIns/" + c, map("checkInId", c, "placeName", "Cubbon Park", "placeAddress", "Kasturba Road",
                "latitude", "12.9763", "longitude", "77.5929", "whenDate", "12/05/2024", "message", "Picnic",
                "checkedInUserId", uid, "checkedInUserName", "Asha Rao", "shareWithFriend", "1", "shareWithFamily", "1",
                "userIds", Arrays.asList(uid, kid(uid)),
                "users", Arrays.asList(map("userId", kid(uid), "name", "Mia Rao", "type", "kid", "relation", "Daughter"))));
        // The sharing flags are stored a second time under checkInUserMap, keyed by the same
        // check-in id.
        putDoc("checkInUserMap/" + c, map("userId", uid, "shareWithFriend", "1", "shareWithFamily", "1"));
        return c;
    }

    @Test
    public void likeCommentAddPhotosOpenCompanionAndDelete() throws Exception {
        String uid = parentWithKid();
        String c = checkIn(uid);
        gallery(photo("lake.png"));
        CheckInDetailActivity detail = open(CheckInDetailActivity.class, "CHECKIN_ID", c);
        // The message joins the place name and each companion with the relation in parentheses,
        // with no space before it.
        assertEquals("Checked in at Cubbon Park with Mia Rao(Daughter)",
                ((TextView) detail.findViewById(R.id.checkin_message)).getText().toString());

        detail.findViewById(R.id.likeBtn).performClick();
        app.idle();
        // A like is stored as the user's document under checkInLikes/<check-in id>____<uid>/users;
        // unlike deletes that same document.
        assertTrue(doc("checkInLikes/" + c + "____" + uid + "/users/" + uid).exists());
        assertEquals("1", ((TextView) detail.findViewById(R.id.checkin_like_count)).getText().toString());
        detail.findViewById(R.id.unlikeBtn).performClick();
        app.idle();
        assertFalse(doc("checkInLikes/" + c + "____" + uid + "/users/" + uid).exists());

        ((EditText) detail.findViewById(R.id.commentText)).setText("Lovely day!");
        withText(detail.getWindow().getDecorView(), "Post").performClick();
        app.idle();
        // The comment is stored under checkInComments, with the same four-underscore key as the
        // likes.
        List<DocumentSnapshot> comments = docs("checkInComments/" + c + "____" + uid + "/comments");
        assertEquals("Lovely day!", comments.get(0).getString("commentText"));

        // Add photos: the composer posts them into the check-in's photo sets for the server.
        detail.findViewById(R.id.addPhotoBtn).performClick();
        // INPUT_CHECKIN_ID hands the check-in to the composer, so its photos go to that check-in
        // and not to a new post.
        Intent started = nextStarted();
        assertEquals(c, started.getStringExtra("INPUT_CHECKIN_ID"));
        CreatePostActivity post = (CreatePostActivity) app.start(started);
        CustomGallery_Activity picker = openForResult(post, CustomGallery_Activity.class);
        ((CheckBox) ((GridView) picker.findViewById(R.id.galleryImagesGridView)).getChildAt(0).findViewById(R.id.selectCheckBox)).performClick();
        picker.findViewById(R.id.action_done).performClick();
        returnResult(picker, post);
        post.findViewById(R.id.action_done).performClick();
        idle(10);
        assertTrue(post.isFinishing());
        DocumentSnapshot photo = docs("users/" + uid + "/checkIns/" + c + "/photoSets").get(0);
        DocumentSnapshot set = docs("users/" + uid + "/newCheckInPhotos/" + c + "/photoIds").get(0);
        // The photo set's document id is stored as the photoIds field of the newCheckInPhotos
        // entry, linking the two records.
        assertEquals(photo.getId(), set.getString("photoIds"));

        app.current = detail;
        RecyclerView with = detail.findViewById(R.id.checkin_with_recycler_view);
        // Tapping the companion row opens the kid's home with that kid's id.
        row(with, "Mia Rao").findViewById(R.id.item_layout).performClick();
        Intent kidHome = nextStarted();
        assertEquals(KidHomeActivity.class.getName(), kidHome.getComponent().getClassName());
        assertEquals(kid(uid), kidHome.getStringExtra("KID_ID"));

        // The first action item in the toolbar is checked to be delete before it is tapped;
        // deleting asks for confirmation in a dialog.
        ActionMenuItemView delete = first(detail.getWindow().getDecorView(), ActionMenuItemView.class);
        assertEquals(R.id.action_delete, delete.getItemData().getItemId());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn).performClick();
        app.idle();
        assertFalse(doc("users/" + uid + "/checkIns/" + c).exists());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void ownerUploadsAPhotoAndFinishesAdding() throws Exception {
        String uid = parentWithKid();
        String c = checkIn(uid);
        // An empty gallery: this test picks its photo through the system chooser instead.
        gallery();
        CheckInDetailActivity detail = open(CheckInDetailActivity.class, "CHECKIN_ID", c);
        detail.findViewById(R.id.checkin_image).performClick();
        chooseItem("Choose from Gallery");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivityForResult();
        // The gallery pick is answered by hand with a file URI to the photo.
        org.robolectric.Shadows.shadowOf(detail).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("lake.png"))));
        idle(10);
        DocumentSnapshot photo = docs("users/" + uid + "/checkIns/" + c + "/photoSets").get(0);
        assertTrue(photo.getString("photoURL").endsWith(".png"));

        // Finishing links the uploaded photo in newCheckInPhotos and then starts the user's home
        // screen.
        detail.findViewById(R.id.finishAddingBtn).performClick();
        app.idle();
        assertEquals(photo.getId(), docs("users/" + uid + "/newCheckInPhotos/" + c + "/photoIds").get(0).getString("photoIds"));
        assertEquals(com.obvono.android.user.UserHomeNavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A check-in of a user whose record has no location still opens, with its message. */
    @Test
    public void opensForAUserWithoutALocation() {
        String uid = signIn("+919800000001");
        // The user record has no latitude or longitude, unlike the parent the other tests sign in.
        put("users/" + uid, map("userId", uid, "name", "Asha Rao", "firstName", "Asha", "gender", "female"));
        String c = checkIn(uid);
        CheckInDetailActivity detail = open(CheckInDetailActivity.class, "CHECKIN_ID", c);
        assertEquals("Checked in at Cubbon Park with Mia Rao(Daughter)",
                ((TextView) detail.findViewById(R.id.checkin_message)).getText().toString());
    }
}
