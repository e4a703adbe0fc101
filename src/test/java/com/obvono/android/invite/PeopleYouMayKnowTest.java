/*
 * Seeds Asha's store with one person under youMightKnow and one invited number under
 * youInvitedPhoneNumber, then opens the notifications screen. Each list's section must be visible,
 * and each list's first row must be filled from its record. Tapping the person's invite button
 * must start DoYouKnowThisUserActivity with that person's id as INVITEE_ID.
 */
package com.obvono.android.invite;

import android.view.View;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.user.DoYouKnowThisUserActivity;
import com.obvono.android.user.NotificationsActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The notifications screen lists people I may know and the numbers I invited. */
public class PeopleYouMayKnowTest extends InviteJobTest {

    @Test
    public void bothListsShowAndInviteAsksWhetherIKnowThem() {
        String me = signInAsAsha();
        Map<String, Object> cara = new HashMap<>();
        cara.put("userId", "u3");
        cara.put("name", "Cara Sen");
        cara.put("title", "Dad of Mia");
        putDoc("youMightKnow/" + me + "/users/u3", cara);
        Map<String, Object> invited = new HashMap<>();
        invited.put("phoneNumber", "9812345678");
        invited.put("contactName", "Dev");
        invited.put("invitedAs", "friend");
        invited.put("inviteDatetime", "2024-05-01T10:00:00Z");
        // The document id is the number itself, the same key that the phone-book invite writes.
        putDoc("youInvitedPhoneNumber/" + me + "/phoneNumbers/9812345678", invited);

        NotificationsActivity screen = open(NotificationsActivity.class);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.you_might_know_layout).getVisibility());
        View person = row(screen, R.id.you_might_know_recycler_view, 0);
        assertEquals("Cara Sen", ((TextView) person.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phone_number_invitation_layout).getVisibility());
        View number = row(screen, R.id.phone_number_invitation_recycle_view, 0);
        // The invited row joins contactName and invitedAs, so "Dev" and "friend" give "Dev as
        // friend".
        assertEquals("Dev as friend", ((TextView) number.findViewById(R.id.nameTextView)).getText().toString());

        person.findViewById(R.id.join_group_btn).performClick();
        // started passes over any other intents started first, and fails if none of them is for
        // the expected screen.
        assertEquals("u3", started(DoYouKnowThisUserActivity.class).getStringExtra("INVITEE_ID"));
    }
}
