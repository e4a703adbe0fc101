/*
 * Drives the profile form from a signed-in user with no profile through to the saved user record
 * and the home screen, with a refused save and a name change for an existing user.
 * openProfileFormAfterSignIn reaches the form the way the app does, through AfterLoginActivity.
 * pickPlace and pickPhoto play the picker, gallery and crop screens by handing their results back
 * to the form, and picture and collect supply the image files and the picker's text fields. Each
 * test reads the stored data through value and doc once the queued work has run.
 */
package com.obvono.android.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.user.UpdateProfileActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile form saves name, gender, home and work place and a photo, then goes home. */
public class ProfileTest extends AccountJobTest {

    /**
     * Signs in, then lets AfterLoginActivity start the next screen; for a user with no profile
     * that screen is the form, and the cast fails if anything else was started.
     */
    private UpdateProfileActivity openProfileFormAfterSignIn() {
        signIn("+919876543210");
        open(AfterLoginActivity.class);
        return (UpdateProfileActivity) app.start(nextStarted());
    }

    @Test
    public void newUserFillsTheFormAndSavesItThenGoesHome() throws IOException {
        UpdateProfileActivity form = openProfileFormAfterSignIn();
        ((EditText) form.findViewById(R.id.firstName)).setText("asha");
        ((EditText) form.findViewById(R.id.lastName)).setText("rao");
        // Choosing the female button is what the test expects to be saved as the gender "female".
        form.findViewById(R.id.female_radio_button).performClick();
        pickPlace(form, R.id.addressEditText, "Indiranagar", "12.97", "77.64");
        pickPlace(form, R.id.officeAddressEditText, "MG Road", "12.97", "77.60");
        pickPhoto(form);

        form.findViewById(R.id.save_action_button).performClick();
        app.idle();

        // The typed "asha" and "rao" are expected back as "Asha Rao": each part capitalised and
        // the two joined with a space.
        Map<?, ?> user = (Map<?, ?>) value("users/" + UID);
        assertEquals("Asha Rao", user.get("name"));
        assertEquals("female", user.get("gender"));
        assertEquals("Indiranagar", user.get("address"));
        assertEquals("12.97", user.get("latitude"));
        assertEquals("MG Road", user.get("workAddress"));
        // The typed "77.60" is expected as "77.6", so the longitude is not stored as the text that
        // was typed.
        assertEquals("77.6", user.get("workLongitude"));
        // The stored picture address itself is the failure message, so a wrong value shows in the
        // report.
        assertTrue((String) user.get("profilePic"), ((String) user.get("profilePic")).startsWith("file:"));
        // The map key is the number without its "+91" prefix ("+919876543210" becomes
        // "9876543210"), and its value is the user's id.
        assertEquals(UID, value("phoneNumberUserMap/9876543210"));
        assertEquals("user", doc("users/" + UID).getString("type"));

        // After the save, the form starts AfterLoginActivity again, and AfterLoginActivity now
        // routes a user who has a profile to the home screen.
        Intent afterLogin = nextStarted();
        assertEquals(".AfterLoginActivity", afterLogin.getComponent().getShortClassName());
        app.start(afterLogin);
        assertEquals(".user.UserHomeNavigationActivity", nextStarted().getComponent().getShortClassName());
    }

    @Test
    public void emptyFirstNameIsRefused() {
        UpdateProfileActivity form = openProfileFormAfterSignIn();
        ((EditText) form.findViewById(R.id.lastName)).setText("Rao");
        form.findViewById(R.id.male_radio_button).performClick();
        form.findViewById(R.id.save_action_button).performClick();
        app.idle();
        // With the first name left empty, the save shows an error text on the form instead of
        // writing anything.
        assertNotNull(withText(form.getWindow().getDecorView(), "Please enter your first name"));
        assertNull(value("users/" + UID));
        // No next screen may have been started, so the form stays open.
        assertNull(nextStarted());
    }

    @Test
    public void anExistingUserWhoChangesTheirNameKeepsTheirPhoto() {
        signedInParent();
        // The stored photo and home coordinates stand in for a profile that was saved earlier, and
        // the form is expected to load them.
        put("users/" + UID + "/profilePic", "file:/photos/asha.jpg");
        put("users/" + UID + "/latitude", "12.97");
        put("users/" + UID + "/longitude", "77.64");
        UpdateProfileActivity form = open(UpdateProfileActivity.class);
        ((EditText) form.findViewById(R.id.lastName)).setText("Menon");
        form.findViewById(R.id.save_action_button).performClick();
        app.idle();
        // Only the last name was typed, so "Asha" must come from the stored profile that the form
        // loads.
        assertEquals("Asha Menon", value("users/" + UID + "/name"));
        assertEquals("file:/photos/asha.jpg", value("users/" + UID + "/profilePic"));
    }

    /** Taps a place field, types the place on the picker screen and brings the picked place back. */
    private void pickPlace(UpdateProfileActivity form, int field, String name, String lat, String lng) {
        // The tap starts the picker, and its intent is kept so that the picker's result can be
        // delivered against the same request.
        form.findViewById(field).performClick();
        Intent pickerIntent = nextStarted();
        Activity picker = app.start(pickerIntent);
        List<EditText> fields = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), fields);
        // The picker's text fields are filled in view-tree order: place name, full address,
        // latitude and longitude.
        fields.get(0).setText(name);
        fields.get(1).setText(name + ", Bengaluru");
        fields.get(2).setText(lat);
        fields.get(3).setText(lng);
        Views.tap(picker, "Select");
        // Hands the picker's own result code and data to the form, as if the picker had finished
        // and returned to it.
        shadowOf(form).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Points the harness back at the form after the picker was opened, so later lookups and
        // taps act on the form.
        app.current = form;
    }

    /** Taps the photo button, chooses a gallery picture and crops it as the crop screen would. */
    private void pickPhoto(UpdateProfileActivity form) throws IOException {
        // The permission is granted beforehand, so the tap opens the chooser dialog rather than a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.uploadPicBtn).performClick();
        // The dialog's second item (index 1) is the gallery choice, and the next assertion checks
        // that it sent a pick intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(form.getCacheDir(), "kid.png")))));

        Intent crop = nextStarted();
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen runs, so the test writes a picture at the output address the crop intent
        // asked for before returning that address.
        picture(new File(cropped.getPath()));
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // Twenty passes let work that queues more work after each pass, such as the upload that
        // follows the crop, also finish.
        for (int i = 0; i < 20; i++) {
            app.idle();
        }
    }

    /**
     * Writes a 40 by 40 picture in one colour as a PNG at quality 100 and returns the same file so
     * that calls can chain.
     */
    private static File picture(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Walks the view tree depth first, adding each EditText in child order, so a screen's fields
     * come out in layout order.
     */
    private static void collect(android.view.View root, List<EditText> into) {
        if (root instanceof EditText) {
            into.add((EditText) root);
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                collect(((android.view.ViewGroup) root).getChildAt(i), into);
            }
        }
    }
}
