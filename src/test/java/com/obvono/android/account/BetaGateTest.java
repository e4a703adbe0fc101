/*
 * Drives the beta screen through three outcomes for a signed-in user with a profile, with a single
 * invitation code HIVE42 stored. An unknown code shows a toast, saves nothing and starts nothing.
 * A known code typed with spaces around it is saved trimmed under the user and leads on to
 * after-login. Joining the wait list writes a document with the user's name and opens a
 * confirmation screen that links back to the beta screen.
 */
package com.obvono.android.account;

import android.widget.EditText;

import com.obvono.android.R;
import com.obvono.android.user.BetaTestActivity;
import com.obvono.android.user.SuccessfullyJoinedWaitListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The beta gate lets a known invitation code in, refuses others, and keeps a wait list. */
public class BetaGateTest extends AccountJobTest {

    @Test
    public void knownCodePassesUnknownIsRefusedAndTheWaitListIsJoined() {
        String uid = signIn("+919876543210");
        put("users/" + uid, profile("Asha Rao", "9876543210"));
        putDoc("invitationCodes/HIVE42", Collections.singletonMap("userId", "u1"));
        BetaTestActivity beta = open(BetaTestActivity.class);
        EditText code = beta.findViewById(R.id.joinCodeEditText);

        // The toast text is compared exactly as the app shows it.
        code.setText("NOPE");
        Views.tap(beta, "Submit");
        app.idle();
        assertEquals("Invalid inviation code", ShadowToast.getTextOfLatestToast());
        assertNull(value("users/" + uid + "/betaInvitationCode"));
        assertNull(nextStarted());

        // The spaces around the code check that it is trimmed before lookup and saving: the stored
        // value is "HIVE42".
        code.setText(" HIVE42 ");
        Views.tap(beta, "Submit");
        app.idle();
        assertEquals("HIVE42", value("users/" + uid + "/betaInvitationCode"));
        assertEquals(".AfterLoginActivity", nextStarted().getComponent().getShortClassName());

        Views.tap(beta, "Join the wait list");
        app.idle();
        assertEquals("Asha Rao", doc("waitList/" + uid).getString("name"));
        // The confirmation screen is started from the wait-list intent so its link can be pressed;
        // it must still be open when that happens.
        SuccessfullyJoinedWaitListActivity joined = (SuccessfullyJoinedWaitListActivity) app.start(nextStarted());
        assertFalse(joined.isFinishing());
        Views.tap(joined, "I received a code");
        assertEquals(".user.BetaTestActivity", nextStarted().getComponent().getShortClassName());
    }
}
