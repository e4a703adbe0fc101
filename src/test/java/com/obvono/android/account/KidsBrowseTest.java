/*
 * Checks how kids are split between the user's own kids and friends' kids on the Kids tab, and the
 * full kids list behind "See all". The network holds one own kid, one friend's kid and the friend,
 * who appears in neither list. Rows are read by adapter position, so the tall screen qualifier is
 * there to keep every row laid out. Tapping a row is expected to start the kid's home screen with
 * that kid's id.
 */
package com.obvono.android.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.user.KidsListActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** My kids and my family's and friends' kids, on the Kids tab and in the kids list. */
@Config(qualifiers = "w400dp-h900dp")
public class KidsBrowseTest extends AccountJobTest {

    /**
     * Own kids are keyed by the user's id plus "__" plus a suffix; f1__k2 has type friend_kid.
     */
    private void kidsInMyNetwork() {
        signedInParent();
        put("connections/" + UID + "/" + UID + "__k1", connection(UID + "__k1", "Mia Rao", "kid"));
        put("connections/" + UID + "/f1__k2", connection("f1__k2", "Leo Kumar", "friend_kid"));
        put("connections/" + UID + "/f1", connection("f1", "Ravi Kumar", "friend"));
    }

    /**
     * Needs a row laid out at the given position; findViewHolderForAdapterPosition gives null for
     * a row that is not, and the call here would then fail.
     */
    private static String name(RecyclerView list, int position, int textId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    /**
     * Drains earlier started screens first, so the intent returned is the one started by this tap.
     */
    private Intent tapRow(RecyclerView list, int position, int layoutId) {
        started();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(layoutId).performClick();
        return nextStarted();
    }

    @Test
    public void kidsTabListsMyKidsAndConnectedKidsAndOpensTheirHome() {
        kidsInMyNetwork();
        UserHomeNavigationActivity home = home();
        app.idle();
        RecyclerView myKids = home.findViewById(R.id.topStoryRecyclerView);
        RecyclerView otherKids = home.findViewById(R.id.messageRecyclerView);
        assertEquals(1, myKids.getAdapter().getItemCount());
        // The own-kids row shows only the first name, while the other list shows the full name.
        assertEquals("Mia", name(myKids, 0, R.id.topItemTitle));
        assertEquals(1, otherKids.getAdapter().getItemCount());
        assertEquals("Leo Kumar", name(otherKids, 0, R.id.nameTextView));

        Intent kid = tapRow(otherKids, 0, R.id.item_layout);
        assertEquals(".kid.KidHomeActivity", kid.getComponent().getShortClassName());
        assertEquals("f1__k2", kid.getStringExtra("KID_ID"));
        assertEquals(UID + "__k1", tapRow(myKids, 0, R.id.item_layout).getStringExtra("KID_ID"));
        // Starting the kid screen checks that it opens from that intent.
        app.start(kid);

        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Leo");
        app.idle();
        // Searching "Leo" keeps the one friend's kid in the list.
        assertEquals(1, otherKids.getAdapter().getItemCount());
    }

    @Test
    public void seeAllOpensTheKidsListWithMyKidsFirst() {
        kidsInMyNetwork();
        UserHomeNavigationActivity home = home();
        started();
        Views.tap(home, "See all");
        KidsListActivity list = (KidsListActivity) app.start(nextStarted());
        RecyclerView kids = list.findViewById(R.id.kids);
        // Both kinds of kid appear together, the user's own kid first.
        assertEquals(2, kids.getAdapter().getItemCount());
        assertEquals("Mia Rao", name(kids, 0, R.id.kid_name));
        assertEquals("Leo Kumar", name(kids, 1, R.id.kid_name));
        Intent kid = tapRow(kids, 1, R.id.item_layout);
        assertEquals(".kid.KidHomeActivity", kid.getComponent().getShortClassName());
        assertEquals("f1__k2", kid.getStringExtra("KID_ID"));
    }
}
