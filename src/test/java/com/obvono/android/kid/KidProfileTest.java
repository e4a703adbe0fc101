/*
 * Drives the kid profile screens with seeded records and checks both what the views show and what
 * gets stored. Each test seeds its records first, opens KidHomeActivity by an intent carrying
 * KID_ID and sometimes CONNECTION_TYPE, then switches pages with showTab and reads each page's
 * views. Which pages the pager offers depends on who is viewed and how: the parent's own kid gets
 * four pages, a group connection gets two, and an enterprise has followers on its fourth page.
 * Uploads finish on another thread, so tests that save photos wait with until() before reading the
 * stored record.
 */
package com.obvono.android.kid;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.post.imagefilters.ImageFilterActivity;

import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.kid.adapter.SectionListDataAdapter;
import com.obvono.android.kid.fragment.ExploreMoreAboutKidFragment;
import com.obvono.android.kid.fragment.FollowersFragment;
import com.obvono.android.kid.fragment.HivesFragment;
import com.obvono.android.kid.fragment.KidAlbumFragment;
import com.obvono.android.kid.fragment.PlacesFragment;
import com.obvono.android.kid.fragment.feed.FeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View a kid's profile, record an achievement, pick a featured photo for an age, kid albums. */
public class KidProfileTest extends KidJobTest {

    @Test
    public void myKidsProfileShowsHerFeedSchoolPhotosAndPlaces() {
        // parent() must run before daughter(), because daughter() builds the kid's id by appending
        // to the uid that parent() stores.
        parent();
        daughter();
        // The message carries HTML bold tags; the later check only looks for the school name
        // inside it, so it matches whether or not the tags are rendered.
        putDoc("users/" + kid + "/feed/p1", m("postId", "p1", "type", "my_kid_joined_hive", "createdDatetime", "2026-06-01T10:00:00Z",
                "kidId", kid, "kidName", "Anna Kumar", "postedByUserId", uid, "message", "Anna went to <b>Green Valley School</b>"));
        // The hive key joins hive id, class standard and school year with double underscores; this
        // record also has a classStandard field, unlike the one in the next test.
        put("users/" + kid + "/hives/pschool1__5__2026-2027", m("hiveId", "pschool1", "name", "Green Valley School", "type", "School",
                "classStandard", "5", "addedDatetime", "2026-06-01T10:00:00Z"));
        // A single tagged photo; the album grid asserted below still counts two entries for it.
        putDoc("users/" + kid + "/photo_feed/ph1", m("photoId", "ph1", "thumbPhotoURL", "image/users/x/ph1.png",
                "uploadedDatetime", "2026-06-02T10:00:00Z", "tag", "Holiday"));
        // The companions are stored as a list of maps, here only the kid herself.
        putDoc("users/" + kid + "/checkIns/c1", m("checkInId", "c1", "placeName", "City Park", "createDatetime", "2026-06-03T10:00:00Z",
                "whenDate", "03/06/2026", "latitude", "12.9", "longitude", "77.6", "users", Arrays.asList(m("userId", kid, "name", "Anna Kumar"))));

        // No CONNECTION_TYPE extra is passed, which is the parent's own view of the kid: four
        // pages, feed, hives, album and places, in that order.
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        assertEquals("Anna Kumar", ((android.widget.TextView) home.findViewById(R.id.myActionBarTitle)).getText().toString());
        assertEquals(4, pager(home).getAdapter().getCount());
        assertTrue(page(home, 0) instanceof FeedFragment);
        assertTrue(shows(page(home, 0), "Green Valley School"));
        showTab(home, 1);
        assertTrue(page(home, 1) instanceof HivesFragment);
        // One row: the single seeded hive, which has its class standard.
        assertEquals(1, ((RecyclerView) page(home, 1).getView().findViewById(R.id.mySchoolRecycleView)).getAdapter().getItemCount());
        showTab(home, 2);
        assertTrue(page(home, 2) instanceof KidAlbumFragment);
        assertEquals(2, ((GridView) page(home, 2).getView().findViewById(R.id.events_gridview)).getAdapter().getCount());
        showTab(home, 3);
        assertTrue(page(home, 3) instanceof PlacesFragment);
        // One row for the one seeded check-in, and its place name is on screen.
        assertEquals(1, ((RecyclerView) page(home, 3).getView().findViewById(R.id.checkInsRecycleView)).getAdapter().getItemCount());
        assertTrue(shows(page(home, 3), "City Park"));
    }

    /** A school hive stored without a class standard does not break the kid's hives tab. */
    @Test
    public void aSchoolHiveWithoutAClassStandardShowsTheHivesTab() {
        parent();
        daughter();
        // Same key as above, but without the classStandard field.
        put("users/" + kid + "/hives/pschool1__5__2026-2027", m("hiveId", "pschool1", "name", "Green Valley School", "type", "School",
                "addedDatetime", "2026-06-01T10:00:00Z"));
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        showTab(home, 1);
        assertTrue(page(home, 1) instanceof HivesFragment);
        // Zero rows: the tab still builds, and a hive without a class standard is left out of the
        // list rather than shown.
        assertEquals(0, ((RecyclerView) page(home, 1).getView().findViewById(R.id.mySchoolRecycleView)).getAdapter().getItemCount());
    }

    /** A hive row reused for a hive without a place no longer opens the hive it showed before. */
    @Test
    public void aReusedHiveRowWithoutAPlaceOpensNothing() {
        parent();
        daughter();
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        // Hives are built in memory here: the first has coordinates, the second has none.
        ConnectionDO park = new ConnectionDO();
        park.setName("City Park");
        park.setLatitude("12.9");
        park.setLongitude("77.6");
        ConnectionDO club = new ConnectionDO();
        club.setName("Chess Club");
        SectionListDataAdapter hives = new SectionListDataAdapter(home, new ArrayList<>(Arrays.asList(park, club)));
        hives.setMyKid(true);
        // One holder is bound to position 0 and then to position 1, as a RecyclerView does when it
        // reuses a row; the click afterwards must act only on the second binding.
        SectionListDataAdapter.SingleItemRowHolder row = hives.createViewHolder(new FrameLayout(home), 0);
        hives.bindViewHolder(row, 0);
        hives.bindViewHolder(row, 1);
        // The latest dialog is kept before the click, so the check below proves the click opened
        // no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        row.itemView.findViewById(R.id.kid_hive_image).performClick();
        app.idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aGroupKidsProfileShowsAboutAndExploreMore() {
        parent();
        daughter();
        // The achievement is stored under the kid, keyed a1, before anyone views the profile.
        put("users/" + kid + "/achievements/a1", m("description", "Won the chess cup", "achievementDate", "01/06/2026", "userId", kid));
        // A second phone number signs in and gets a record and a group connection to the kid.
        String other = signIn("+919811111111");
        put("users/" + other, m("userId", other, "name", "Priya Shah", "firstName", "Priya", "gender", "female"));
        put("connections/" + other + "/" + kid, m("uid", kid, "name", "Anna Kumar", "type", "group"));
        // With CONNECTION_TYPE group the pager has two pages, and the second is the explore-more
        // page that lists achievements.
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid, "CONNECTION_TYPE", "group");
        assertEquals(2, pager(home).getAdapter().getCount());
        showTab(home, 1);
        assertTrue(page(home, 1) instanceof ExploreMoreAboutKidFragment);
        assertTrue(shows(page(home, 1), "Won the chess cup"));
    }

    @Test
    public void anEnterpriseProfileShowsItsFollowers() {
        parent();
        // Only the parent is seeded here, no kid; the school is an enterprise record.
        String school = "enterprise_e1";
        put("users/" + school, m("userId", school, "name", "Green Valley School", "firstName", "Green Valley School", "type", "enterprise"));
        put("connections/" + uid + "/" + school, m("uid", school, "name", "Green Valley School", "type", "enterprise"));
        // The parent is stored as a follower under the school's connections, which is what the
        // followers page lists.
        put("connections/" + school + "/" + uid, m("uid", uid, "name", "Ravi Kumar", "firstName", "Ravi", "type", "follower"));
        // Opened by the school's id with no CONNECTION_TYPE; for an enterprise the fourth page is
        // FollowersFragment, not PlacesFragment.
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", school);
        showTab(home, 3);
        assertTrue(page(home, 3) instanceof FollowersFragment);
        assertEquals(1, ((RecyclerView) page(home, 3).getView().findViewById(R.id.followers_recycler_view)).getAdapter().getItemCount());
        assertTrue(shows(page(home, 3), "Ravi Kumar"));
    }

    @Test
    public void anAchievementIsSavedWithItsPhotoAndListedOnTheProfile() throws Exception {
        parent();
        daughter();
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        // clickText taps the first view whose text contains the label; the activity it launches is
        // then started from the recorded intent.
        clickText(home, "Add achievement");
        CreateAchievementActivity create = (CreateAchievementActivity) app.start(nextStarted());
        click(create, R.id.trophyPhoto);
        // Tapping the trophy photo shows the picker dialog; pickFromGallery picks its second item
        // and hands back a red PNG.
        pickFromGallery(create);
        ((EditText) create.findViewById(R.id.descEditText)).setText("Won the chess cup");
        ((EditText) create.findViewById(R.id.dateEditText)).setText("01/06/2026");
        clickText(create, "Save");
        // Saving uploads on another thread, so until() idles up to a hundred times for the
        // achievements node to appear.
        until(() -> value("users/" + kid + "/achievements") != null);

        // One achievement was saved, so its generated key need not be known: the first child of
        // the achievements map is it.
        Map<?, ?> achievement = (Map<?, ?>) ((Map<?, ?>) value("users/" + kid + "/achievements")).values().iterator().next();
        assertEquals("Won the chess cup", achievement.get("description"));
        assertEquals("01/06/2026", achievement.get("achievementDate"));
        // createdByUserId is the signed-in parent, not the kid the achievement belongs to.
        assertEquals(uid, achievement.get("createdByUserId"));
        String trophy = (String) achievement.get("trophyPhotoURL");
        // The trophy URL is a file URI whose path contains image/users/<parent uid>/<kid id>/, and
        // the file is not empty, so the picked photo was written.
        assertTrue(new File(Uri.parse(trophy).getPath()).getPath().contains("/image/users/" + uid + "/" + kid + "/"));
        assertTrue(new File(Uri.parse(trophy).getPath()).length() > 0);
        // After saving, the app starts the kid's home again for the same kid.
        Intent back = nextStarted();
        assertEquals(KidHomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(kid, back.getStringExtra("KID_ID"));

        // The saved achievement is then viewed by a second user with a group connection, whose
        // second page lists it.
        String other = signIn("+919811111111");
        put("users/" + other, m("userId", other, "name", "Priya Shah", "firstName", "Priya", "gender", "female"));
        put("connections/" + other + "/" + kid, m("uid", kid, "name", "Anna Kumar", "type", "group"));
        KidHomeActivity seen = open(KidHomeActivity.class, "KID_ID", kid, "CONNECTION_TYPE", "group");
        showTab(seen, 1);
        assertEquals(1, ((ListView) page(seen, 1).getView().findViewById(R.id.achievements_list)).getAdapter().getCount());
        assertTrue(shows(page(seen, 1), "Won the chess cup"));
    }

    /** Drawn with the real graphics library, so that the filter really changes the pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFeaturedPhotoIsPickedCroppedFilteredAndSavedForTheAge() throws Exception {
        parent();
        daughter();
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        showTab(home, 2);
        // The edit button of the first avatar row starts UpdateAgeAvatarActivity; the AGE extra of
        // that intent names the age whose featured photo is replaced.
        RecyclerView avatars = page(home, 2).getView().findViewById(R.id.topAvatarRecyclerView);
        avatars.getLayoutManager().findViewByPosition(0).findViewById(R.id.edit_btn).performClick();
        Intent edit = nextStarted();
        String age = edit.getStringExtra("AGE");
        UpdateAgeAvatarActivity update = (UpdateAgeAvatarActivity) app.start(edit);
        pickFromGallery(update);
        // cropReturns writes a blue PNG to the output URI the app asked UCrop for, so before
        // filtering the picture is blue.
        cropReturns(update);
        click(update, R.id.filter_btn);
        ShadowActivity.IntentForResult filtering = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(ImageFilterActivity.class.getName(), filtering.intent.getComponent().getClassName());
        // The filter screen is built from the app's own request intent; its result is passed back
        // to the update screen by hand, since Robolectric does not deliver activity results
        // between activities.
        ImageFilterActivity filter = Robolectric.buildActivity(ImageFilterActivity.class, filtering.intent).setup().get();
        clickText(filter, "Grayscale");
        filter.findViewById(R.id.image_filter_done).performClick();
        shadowOf(update).receiveResult(filtering.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        app.idle();
        click(update, R.id.action_done);
        // The avatar document is keyed AGE_ followed by the age read from the intent, under the
        // kid's age_avatars entry.
        until(() -> doc("age_avatars/" + kid + "/avatars/AGE_" + age).exists());

        DocumentSnapshot avatar = doc("age_avatars/" + kid + "/avatars/AGE_" + age);
        assertEquals(age, avatar.getString("age"));
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(avatar.getString("avatarURL")).getPath());
        // The centre pixel is read: grayscale makes red and blue nearly equal, while the cropped
        // Color.BLUE picture would give red 0 and blue 255, a gap far above 10.
        int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue("grey, not the picked blue", Math.abs(Color.red(pixel) - Color.blue(pixel)) < 10);
        assertTrue(update.isFinishing());
    }

    @Test
    public void albumsGroupPhotosAndOpenWithTheirPhotos() {
        parent();
        daughter();
        // Two photos tagged Holiday and one untagged, uploaded on three different days, newest
        // first.
        putDoc("users/" + kid + "/photo_feed/ph1", photo("ph1", "Holiday", "2026-06-03T10:00:00Z"));
        putDoc("users/" + kid + "/photo_feed/ph2", photo("ph2", "Holiday", "2026-06-02T10:00:00Z"));
        putDoc("users/" + kid + "/photo_feed/ph3", photo("ph3", null, "2026-06-01T10:00:00Z"));
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        showTab(home, 2);
        GridView albums = page(home, 2).getView().findViewById(R.id.events_gridview);
        // Two grid entries, and one of them reads 3 photos, counting the untagged photo too.
        assertEquals(2, albums.getAdapter().getCount());
        assertTrue(shows(page(home, 2), "3 photos"));
        // The second grid cell is the Holiday album, passed on by name in ALBUM_NAME.
        albums.getChildAt(1).findViewById(R.id.item_layout).performClick();
        Intent open = nextStarted();
        assertEquals(KidAlbumDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Holiday", open.getStringExtra("ALBUM_NAME"));

        KidAlbumDetailActivity album = (KidAlbumDetailActivity) app.start(open);
        GridView photos = album.findViewById(R.id.kid_album_photos_grid);
        // The album holds only its two tagged photos.
        assertEquals(2, photos.getAdapter().getCount());
        photos.getChildAt(0).findViewById(R.id.item_layout).performClick();
        app.idle();
        Fragment slideshow = album.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertTrue(slideshow instanceof SlideshowDialogFragment);
        slideshow.getView().findViewById(R.id.feed_btn_like).performClick();
        app.idle();
        // The like is stored under post_ph1, the postId of the newest upload, which sits in the
        // first cell.
        assertTrue(doc("post/post_ph1/likes/" + uid).exists());
    }

    /**
     * Builds a photo_feed record whose postId is post_ followed by the photo id, with both URLs
     * pointing at the same file.
     */
    private static Map<String, Object> photo(String id, String tag, String uploaded) {
        Map<String, Object> photo = m("photoId", id, "postId", "post_" + id, "thumbPhotoURL", "image/users/x/" + id + ".png", "photoURL", "image/users/x/" + id + ".png",
                "uploadedDatetime", uploaded, "kidId", "k");
        // With a null tag the field is left out rather than stored as null, so an untagged photo
        // has no tag field at all.
        if (tag != null) {
            photo.put("tag", tag);
        }
        return photo;
    }

    private void clickText(android.app.Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, so a
        // label shared by several views clicks the first one found.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no " + text, !found.isEmpty());
        found.get(0).performClick();
        app.idle();
    }

    private static ViewPager pager(KidHomeActivity home) {
        return home.findViewById(R.id.viewpager);
    }

    private static Fragment page(KidHomeActivity home, int position) {
        // The fragment comes from the adapter's getItem at the given position.
        return ((android.support.v4.app.FragmentPagerAdapter) pager(home).getAdapter()).getItem(position);
    }

    /** Whether the page shows a text (a feed card, an album, a list row) containing the words. */
    private static boolean shows(Fragment page, String words) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Searches only the fragment's own view tree; a page whose view is not created yet has a
        // null getView() and would throw here.
        page.getView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
