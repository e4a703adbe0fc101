/*
 * Covers two enterprise flows. In the first, the signed-in user carries an enterpriseId pointing
 * at a user record whose homePage is "kidHome". AfterLoginActivity then leads, through
 * app.runUntil, to KidHomeActivity with the enterprise id as KID_ID and ENTERPRISE_HOME set to
 * "1". In the second, a join code maps to enterprise_1 under joinCodeEnterpriseMap. The join-hive
 * button leads to InvitationActivity and a code dialog; picking a kid and confirming then starts
 * AddKidToHiveActivity.
 */
package com.obvono.android.invite;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.user.InvitationActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The enterprise parts the code enables: an enterprise's own home, and joining a school with its join code. */
public class EnterpriseTest extends InviteJobTest {

    @Test
    public void enterpriseStaffLandOnTheEnterpriseHome() {
        String me = signInAsAsha();
        put("users/" + me + "/enterpriseId", "enterprise_1");
        putUser("enterprise_1", "Sunrise School", "school");
        // homePage "kidHome" on the enterprise's record is what the expected landing screen
        // follows.
        put("users/enterprise_1/homePage", "kidHome");
        Map<String, Object> enterprise = new HashMap<>();
        enterprise.put("uid", "enterprise_1");
        enterprise.put("name", "Sunrise School");
        enterprise.put("type", "kid");
        // The enterprise is also a connection of type kid for the signed-in user.
        put("connections/" + me + "/enterprise_1", enterprise);

        open(AfterLoginActivity.class);
        // runUntil keeps running until a KidHomeActivity is reached, since login passes through
        // other screens first.
        KidHomeActivity home = app.runUntil(KidHomeActivity.class);

        assertEquals("enterprise_1", home.getIntent().getStringExtra("KID_ID"));
        assertEquals("1", home.getIntent().getStringExtra("ENTERPRISE_HOME"));
        ViewPager tabs = home.findViewById(R.id.viewpager);
        // The enterprise home has at least four pages, and page 3 is titled "Followers".
        assertEquals("Followers", tabs.getAdapter().getPageTitle(3));
    }

    @Test
    public void joinHiveOnTheKidsTabEnrollsMyKidWithTheJoinCode() {
        String me = signInAsAsha();
        Map<String, Object> kid = new HashMap<>();
        kid.put("uid", me + "__k1");
        kid.put("name", "Mia Rao");
        kid.put("type", "kid");
        put("connections/" + me + "/" + me + "__k1", kid);
        Map<String, Object> school = new HashMap<>();
        school.put("uid", "enterprise_1");
        school.put("name", "Sunrise School");
        // Maps the join code SUN123 to enterprise_1.
        put("joinCodeEnterpriseMap/SUN123/enterprise_1", school);
        growNetworkOpenedToday();
        UserHomeNavigationActivity home = open(UserHomeNavigationActivity.class);

        home.findViewById(R.id.join_hive_btn).performClick();
        // The join-hive button leads to the invitations screen, where the code dialog is shown.
        InvitationActivity screen = app.runUntil(InvitationActivity.class);
        android.support.v7.app.AlertDialog codeDialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        first(codeDialog.getWindow().getDecorView(), EditText.class).setText("SUN123");
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        // The kid list comes from the dialog shown after the code; row 0 is the one seeded kid.
        row(latestDialog(), R.id.my_kids_recycler_view, 0).findViewById(R.id.item_layout).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();

        Intent enroll = started(AddKidToHiveActivity.class);
        assertEquals(me + "__k1", enroll.getStringExtra("KID_ID"));
        // The enterprise's id is passed as the hive to enroll in, ENROLL_TO_HIVE_ID.
        assertEquals("enterprise_1", enroll.getStringExtra("ENROLL_TO_HIVE_ID"));
    }
}
