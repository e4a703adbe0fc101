package com.obvono.android.post;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obvono.android.JobTest;
import com.obvono.android.R;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the post, feed, check-in, event, Q&A and explore job tests. */
public abstract class PostJobTest extends JobTest {

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A signed-in mother with a profile, one kid (born 12/05/2019) and a spouse. Returns her uid. */
    protected String parentWithKid() {
        String uid = signIn("+919800000001");
        put("users/" + uid, map("userId", uid, "name", "Asha Rao", "firstName", "Asha", "gender", "female",
                "title", "Mother", "latitude", "12.97", "longitude", "77.59"));
        put("users/" + kid(uid), map("userId", kid(uid), "name", "Mia Rao", "firstName", "Mia", "type", "kid", "dateOfBirth", "12/05/2019"));
        put("connections/" + uid + "/" + kid(uid), map("uid", kid(uid), "name", "Mia Rao", "firstName", "Mia", "type", "kid",
                "connectionTitle", "Daughter"));
        put("connections/" + uid + "/u2", map("uid", "u2", "name", "Ravi Rao", "firstName", "Ravi", "type", "spouse"));
        return uid;
    }

    protected static String kid(String uid) {
        return uid + "__k1";
    }

    /** Home, as the app opens it after sign-in (the daily invite screen already seen today). */
    protected UserHomeNavigationActivity home() {
        RuntimeEnvironment.getApplication().getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE).edit()
                .putString("LAST_OPENED_GROW_NETWORK", Helper.getCurrentDate()).commit();
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);
        drain();
        return home;
    }

    protected void tab(UserHomeNavigationActivity home, int position) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        app.idle();
    }

    /** Forgets the screens started so far. */
    protected void drain() {
        while (nextStarted() != null) {
        }
    }

    protected void idle(int times) {
        for (int i = 0; i < times; i++) {
            app.idle();
        }
    }

    /** A small PNG photo on the device. */
    protected static File photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's media store, holding these photos (newest first). */
    protected static void gallery(File... photos) {
        final MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
        for (int i = 0; i < photos.length; i++) {
            cursor.addRow(new Object[]{photos[i].getPath(), i + 1});
        }
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { cursor.moveToPosition(-1); return cursor; }
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the screen the activity asked a result from, runs it, and hands its result back. */
    protected <T extends android.app.Activity> T openForResult(android.app.Activity from, Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        if (request == null || !request.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + (request == null ? null : request.intent));
        }
        return type.cast(app.start(request.intent));
    }

    /** Hands the result of a finished screen back to the one that asked for it. */
    protected void returnResult(android.app.Activity from, android.app.Activity to) {
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        app.current = to;
        app.idle();
    }

    /** The user types a place into the place picker that the activity opened, and selects it. */
    protected void pickPlace(android.app.Activity from, String name, String address, String latitude, String longitude) {
        android.app.Activity picker = openForResult(from, com.google.android.gms.location.places.ui.PlacePickerActivity.class);
        View select = withText(picker.getWindow().getDecorView(), "Select");
        android.view.ViewGroup form = (android.view.ViewGroup) select.getParent();
        String[] values = {name, address, latitude, longitude};
        for (int i = 0, f = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof android.widget.EditText) {
                ((android.widget.EditText) form.getChildAt(i)).setText(values[f++]);
            }
        }
        select.performClick();
        returnResult(picker, from);
    }

    /** Chooses the item showing this text in the latest dialog's list. */
    protected void chooseItem(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = first(dialog.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                app.idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The row of a list that shows this text. */
    protected static View row(android.view.ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The row of a RecyclerView at this adapter position, scrolled into view. */
    protected View rowAt(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        app.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a RecyclerView row the way a finger does (for RecyclerTouchListener). */
    protected static void touch(View row) {
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Shows a fragment in a plain activity, for the screens the app builds but never shows. */
    protected AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        app.current = activity;
        app.idle();
        return activity;
    }
}
