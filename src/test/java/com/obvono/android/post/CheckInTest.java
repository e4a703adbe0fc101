/*
 * Drives the check-in screen under Robolectric, starting it from the home feed's action button
 * each time. One test fills in a place, a date, a message, a photo and a family selection, then
 * checks the stored Firestore documents and the detail screen that opens next. The other backs out
 * of the place picker and checks that nothing is stored. Every test must call parentWithKid first,
 * because the home screen and the family list read the profile and connections that it seeds.
 */
package com.obvono.android.post;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;
import com.obvono.android.R;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check in at a place with my kid, with a date, a message and a photo; no place, no check-in. */
public class CheckInTest extends PostJobTest {

    /**
     * Tab 3 is the feed. Its action button opens a dialog, and that dialog's check-in entry starts
     * the screen; the class-name assertion fails early if the tap starts some other screen.
     */
    private CheckInActivity openCheckInFromFeed() {
        UserHomeNavigationActivity home = home();
        tab(home, 3);
        home.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_in_layout).performClick();
        Intent started = nextStarted();
        assertEquals(CheckInActivity.class.getName(), started.getComponent().getClassName());
        return (CheckInActivity) app.start(started);
    }

    /** The user chooses a gallery photo for the screen and crops it. */
    private void pickAndCropPhoto(Activity screen, Uri photo) {
        // chooseItem compares each list entry with the whole string, so the photo-source dialog
        // must already be open and show this exact text.
        chooseItem("Choose from Gallery");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the chosen photo as the gallery's result; the screen may then ask for a crop.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The crop is optional: if no crop request was started, the picked photo stands; otherwise
        // the crop returns the same URI as its output.
        if (crop != null) {
            shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, photo));
        }
        // Ten idle passes let the image handling that follows the result settle before the caller
        // goes on.
        idle(10);
    }

    @Test
    public void checkInWithMyKidSavesItAndOpensItsDetail() throws Exception {
        String uid = parentWithKid();
        CheckInActivity checkIn = openCheckInFromFeed();
        // pickPlace fills the picker's text fields in order of appearance, so the arguments must
        // come as name, address, latitude, longitude.
        pickPlace(checkIn, "Cubbon Park", "Kasturba Road, Bengaluru", "12.9763", "77.5929");
        assertEquals("Cubbon Park", ((EditText) checkIn.findViewById(R.id.placeNameEditText)).getText().toString());

        checkIn.findViewById(R.id.whenDateText).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May; 12 May 2024 later shows up as the 12-05-2024
        // prefix of the id and as 12/05/2024 in whenDate.
        date.updateDate(2024, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) checkIn.findViewById(R.id.messageEditText)).setText("Picnic by the lake");
        checkIn.findViewById(R.id.checkin_image).performClick();
        pickAndCropPhoto(checkIn, Uri.fromFile(photo("lake.png")));
        RecyclerView family = checkIn.findViewById(R.id.family_recycler_view);
        // Tapping the spouse's row leaves the spouse out, which is why userIds below holds only
        // the mother and the kid.
        row(family, "Ravi Rao").findViewById(R.id.item_layout).performClick(); // the spouse stays home

        checkIn.findViewById(R.id.action_done).performClick();
        // This audience choice is what sets both shareWithFriend and shareWithFamily to "1" in the
        // saved document.
        chooseItem("Friend & Family");
        // Saving writes documents and uploads the photo; 45 idle passes leave room for those
        // callbacks before the started detail screen is read.
        idle(45);

        Intent detail = nextStarted();
        assertEquals(CheckInDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("IS_NEW_CHECKIN", false));
        String id = detail.getStringExtra("CHECKIN_ID");
        // Only the date prefix, the "p" after it and the owner's uid suffix are fixed. The id
        // itself is the failure message.
        assertTrue(id, id.startsWith("12-05-2024::p") && id.endsWith("::" + uid));

        DocumentSnapshot saved = doc("users/" + uid + "/checkIns/" + id);
        assertEquals("Cubbon Park", saved.getString("placeName"));
        assertEquals("12/05/2024", saved.getString("whenDate"));
        assertEquals("Picnic by the lake", saved.getString("message"));
        assertEquals("1", saved.getString("shareWithFriend"));
        assertEquals("1", saved.getString("shareWithFamily"));
        // Order counts: the poster's uid comes first, then the kid's.
        assertEquals(Arrays.asList(uid, kid(uid)), saved.get("userIds"));
        // The relation comes from the connectionTitle that parentWithKid seeded for the kid.
        assertEquals("Daughter", ((Map<?, ?>) ((List<?>) saved.get("users")).get(0)).get("relation"));
        assertTrue(saved.getString("profilePic"), saved.getString("profilePic").endsWith("/logo.png"));
        // A top-level checkInUserMap document maps the check-in id back to its owner.
        assertEquals(uid, doc("checkInUserMap/" + id).getString("userId"));
    }

    @Test
    public void withoutAPlaceThereIsNoCheckIn() {
        String uid = parentWithKid();
        CheckInActivity checkIn = openCheckInFromFeed();
        // No tap is needed here: the screen asks for the place picker by itself once it starts.
        android.app.Activity picker = openForResult(checkIn, com.google.android.gms.location.places.ui.PlacePickerActivity.class);
        picker.onBackPressed();
        // The picker finishes without an OK result, and handing that back makes the check-in
        // screen finish too.
        returnResult(picker, checkIn);

        assertTrue(checkIn.isFinishing());
        assertEquals(0, docs("users/" + uid + "/checkIns").size());
    }
}
