package com.obvono.android;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests. Robolectric keeps a class's static state from one test to the next, so each
 * test starts with empty stand-in stores, home on its first tab and nobody signed in. The helpers
 * put in what the app's backend would have produced and read back what the app wrote.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected AppRunner app;

    @Before
    public void emptyStores() throws Exception {
        Class<?> repo = Class.forName("com.google.firebase.database.Repo");
        Field instance = repo.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object database = instance.get(null);
        set(database, "root", null);
        set(database, "mainHandler", null);
        ((List<?>) get(database, "registrations")).clear();
        set(null, FirebaseFirestore.class, "instance");
        set(null, FirebaseAuth.class, "instance");
        set(null, Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig"), "instance");
        set(null, Helper.class, "datastore");
        Session.selectedTabIndex = 0;
        app = new AppRunner();
    }

    private static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void set(Object value, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs in with a phone number, as the sign-in screen does, and returns the uid. */
    protected String signIn(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, null, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                FirebaseAuth.getInstance().signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                throw new AssertionError(e);
            }
        });
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Puts a value (a data object, a map or a leaf) at a Realtime Database path. */
    protected void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** Reads a Realtime Database path once. */
    protected DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** The value at a Realtime Database path: a map, a leaf or null. */
    protected Object value(String path) {
        return read(path).getValue();
    }

    /** Puts a Firestore document. */
    protected void putDoc(String path, Object data) {
        FirebaseFirestore.getInstance().document(path).set(data);
    }

    /** Reads a Firestore document. */
    protected DocumentSnapshot doc(String path) {
        return FirebaseFirestore.getInstance().document(path).get().getResult();
    }

    /** The Firestore documents of a collection. */
    protected List<DocumentSnapshot> docs(String collectionPath) {
        return FirebaseFirestore.getInstance().collection(collectionPath).get().getResult().getDocuments();
    }

    /** Opens a screen as the app would, with the given intent extras, and runs the looper a little. */
    protected <T extends Activity> T open(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object v = extras[i + 1];
            if (v instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) v);
            } else if (v instanceof Integer) {
                intent.putExtra(key, (int) (Integer) v);
            } else if (v instanceof String || v == null) {
                intent.putExtra(key, (String) v);
            } else {
                intent.putExtra(key, (java.io.Serializable) v);
            }
        }
        return type.cast(app.start(intent));
    }

    /** The first view under root of the given type, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Gives the device's contacts (PhoneBook) and the permission to read them. */
    protected void phoneBook() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The device's contacts: one person, contact 1, his number written as people write it. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[]{1, "Dev Kumar", "+91 98123-45678"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The next screen that the app started, or null; the test decides whether to open it. */
    protected Intent nextStarted() {
        return app.nextStartedActivity(app.current);
    }

    /** Closes a screen as Android does when the user leaves it: it finishes and is destroyed. */
    protected void close(Activity screen) {
        screen.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        app.idle();
    }
}
