package com.obvono.android.group;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.user.group.AddMemberFromMyNetworkActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36: invite people to a group from my network, by a share link, and from my contacts. */
public class InviteToGroupTest extends GroupJobTest {

    private String uid;

    private GroupDetailTabsActivity parkWalkers() {
        uid = signIn("+919800000009");
        put("users/" + uid, map("userId", uid, "name", "Lata Iyer", "title", "Ira's Mother"));
        put("users/u11", map("userId", "u11", "name", "Meera Nair"));
        put("connections/" + uid + "/u11", map("uid", "u11", "name", "Meera Nair", "type", "friend"));
        put("groups/g9", map("groupId", "g9", "name", "Park Walkers", "type", "family", "admins", map(uid, "1"),
                "users", map(uid, map("name", "Lata Iyer", "acceptedOn", "2020-01-01"))));
        GroupDetailTabsActivity group = open(GroupDetailTabsActivity.class, "GROUP_ID", "g9");
        forgetStarted();
        return group;
    }

    @Test
    public void fromMyNetworkAndByShareLink() {
        GroupDetailTabsActivity group = parkWalkers();
        group.findViewById(R.id.invite_member).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.invite_connection).performClick();
        Intent network = nextStarted();
        assertEquals("Park Walkers", network.getStringExtra("GROUP_NAME"));
        AddMemberFromMyNetworkActivity pick = (AddMemberFromMyNetworkActivity) app.start(network);
        RecyclerView people = pick.findViewById(R.id.my_network_recycle_view);
        assertEquals("Meera Nair", ((TextView) people.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        people.getChildAt(0).findViewById(R.id.item_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed_btn).performClick();
        app.idle();
        assertEquals("Park Walkers", value("inviteToGroup/" + uid + "/g9/u11"));

        group.findViewById(R.id.invite_member).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.invite_others).performClick();
        app.idle();
        String link = (String) value("groups/g9/deepLink");
        assertTrue(link.contains("links.example"));
        Intent share = shadowOf(group).getNextStartedActivity();
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Lata Iyer (Ira's Mother) invites you to join the group Park Walkers on Lilhive.\n\n" + link, text);
    }

    @Test
    public void fromMyContacts() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        GroupDetailTabsActivity group = parkWalkers();
        button(group.getWindow().getDecorView(), "Invite from contacts").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(group).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(group).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        Intent share = shadowOf(group).getNextStartedActivity();
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith("go to invites to join 'Park Walkers' group"));
    }

    /** The phone's address book with one contact. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{1, "Meera Nair", "+91 98450-12345"});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
