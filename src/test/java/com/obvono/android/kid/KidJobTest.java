package com.obvono.android.kid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.obvono.android.JobTest;
import com.obvono.android.R;
import com.yalantis.ucrop.UCrop;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kid and hive jobs: a signed-in parent with one kid, and the user's moves that several jobs share. */
public abstract class KidJobTest extends JobTest {

    protected String uid;
    protected String kid;

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Ravi (male, phone 9876543210) is signed in, with his profile as UpdateProfileActivity saves it. */
    protected String parent() {
        uid = signIn("+919876543210");
        put("users/" + uid, m("userId", uid, "name", "Ravi Kumar", "firstName", "Ravi", "lastName", "Kumar",
                "gender", "male", "type", "user", "phoneNumber", "9876543210", "latitude", "12.97", "longitude", "77.59"));
        return uid;
    }

    /** Ravi's daughter Anna, born 5 March 2015, as AddKidActivity writes her. */
    protected String daughter() {
        kid = uid + "__anna";
        put("users/" + kid, m("userId", kid, "name", "Anna Kumar", "firstName", "Anna", "lastName", "Kumar",
                "gender", "female", "type", "kid", "dateOfBirth", "05/03/2015", "title", "Ravi's Daughter", "fatherId", uid));
        put("connections/" + uid + "/" + kid, m("uid", kid, "name", "Anna Kumar", "firstName", "Anna", "type", "kid",
                "connectionTitle", "Ravi's Daughter"));
        return kid;
    }

    /** Lets time pass until the condition holds (uploads finish on another thread). */
    protected void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            app.idle();
        }
        assertTrue("condition never held", condition.call());
    }

    /** The user waits, as for a progress dialog to go. */
    protected void waitSeconds(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            app.idle();
        }
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not shown", view != null);
        view.performClick();
        app.idle();
    }

    protected void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        app.idle();
    }

    /** Picks item index of the latest item-list dialog (support AlertDialog). */
    protected void chooseItem(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getListView() : ((android.support.v7.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        app.idle();
    }

    /** The user taps the row at position of a list (the app's RecyclerTouchListener or the row's own listener). */
    protected void tapRow(android.support.v7.widget.RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertTrue("row " + position + " not shown", row != null);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        app.idle();
    }

    /** Chooses an item of the activity's options menu, as the overflow menu does. */
    protected void chooseMenuItem(Activity activity, int id) {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue("menu item not offered", menu.findItem(id) != null);
        activity.onOptionsItemSelected(menu.findItem(id));
        app.idle();
    }

    /** The user opens the place picker's screen that the app asked for, types a place there and selects it. */
    protected void pickPlace(Activity from, String name, String address, String latitude, String longitude) {
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Activity picker = org.robolectric.Robolectric.buildActivity(
                com.google.android.gms.location.places.ui.PlacePickerActivity.class, request.intent).setup().get();
        java.util.ArrayList<View> fields = new java.util.ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(fields, "Select", View.FIND_VIEWS_WITH_TEXT);
        android.view.ViewGroup form = (android.view.ViewGroup) fields.get(fields.size() - 1).getParent();
        String[] values = {name, address, latitude, longitude};
        for (int i = 0, f = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof android.widget.EditText) {
                ((android.widget.EditText) form.getChildAt(i)).setText(values[f++]);
            }
        }
        fields.get(fields.size() - 1).performClick();
        shadow.receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        app.idle();
    }

    /** Shows the page of the kid's profile, as tapping its tab does. */
    protected void showTab(KidHomeActivity home, int page) {
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        app.idle();
    }

    /** A photo on the device, as the gallery would hand it over. */
    protected static Uri photoFile(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The user chooses "Choose from Gallery" in the picker dialog, and picks a photo there. */
    protected void pickFromGallery(Activity activity) throws Exception {
        chooseItem(1);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_PICK.equals(pick.intent.getAction()));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photoFile("picked.png", Color.RED)));
        app.idle();
    }

    /** The crop screen that the app opened returns its cropped picture, as UCropActivity does. */
    protected void cropReturns(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertTrue(crop.requestCode == UCrop.REQUEST_CROP);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Uri cropped = photoFile("cropped.png", Color.BLUE);
        new File(cropped.getPath()).renameTo(new File(out.getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        app.idle();
    }
}
