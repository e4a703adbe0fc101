/*
 * Drives the add, edit, delete and other-parent screens for a kid as the parent set up by
 * parent(). Each test checks what the screen writes: the kid's user record, the parent's
 * connection keyed by the kid id, a post, and the next screen started. The kid's title is built
 * from the parent's first name and a relation word that follows the kid's gender, so edits that
 * change the gender must rewrite only that word.
 */
package com.obvono.android.kid;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.obvono.android.R;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.user.KidsListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a kid, edit or delete a kid, set the kid's other parent. */
public class AddKidTest extends KidJobTest {

    @Test
    public void addKidFromKidsListCreatesTheKidAndGoesOnToTheSchool() throws Exception {
        parent();
        // Granting storage read up front lets the gallery pick for the photo go ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        KidsListActivity list = open(KidsListActivity.class);
        click(list, R.id.fab);
        clickInDialog(R.id.add_my_kid_btn);
        // The dialog button only starts AddKidActivity; app.start runs that started intent to get
        // the screen.
        AddKidActivity add = (AddKidActivity) app.start(nextStarted());

        ((EditText) add.findViewById(R.id.kidFirstNameEditText)).setText("anna");
        click(add, R.id.dobEditText);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months are zero-based, so (2015, 2, 5) is 5 March 2015, saved as
        // day/month/year "05/03/2015".
        date.updateDate(2015, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(add, R.id.female_radio_button);
        click(add, R.id.languageISpeak);
        // The second language in the list is picked, and the saved list is expected to hold just
        // Hindi.
        chooseItem(1);
        ShadowDialog.getLatestDialog().dismiss();
        click(add, R.id.uploadPicBtn);
        pickFromGallery(add);
        cropReturns(add);
        // The wait lets the cropped photo be processed before saving, so profilePic is set to a
        // file: URI.
        waitSeconds(2);
        click(add, R.id.save_action_button);

        // The new kid's id is not known in advance. It is read as the only key under the parent's
        // connections and must start with the parent's uid followed by two underscores.
        Map<?, ?> connections = (Map<?, ?>) value("connections/" + uid);
        assertEquals(1, connections.size());
        String kidId = (String) connections.keySet().iterator().next();
        assertTrue(kidId.startsWith(uid + "__"));
        Map<?, ?> kid = (Map<?, ?>) value("users/" + kidId);
        // The lowercase first name is saved capitalised and joined with the family name: "anna"
        // becomes "Anna Kumar".
        assertEquals("Anna Kumar", kid.get("name"));
        assertEquals("05/03/2015", kid.get("dateOfBirth"));
        assertEquals("female", kid.get("gender"));
        assertEquals(uid, kid.get("fatherId"));
        // The title joins the parent's first name with the relation word for the chosen gender,
        // giving "Ravi's Daughter" for female.
        assertEquals("Ravi's Daughter", kid.get("title"));
        assertEquals(java.util.Arrays.asList("Hindi"), kid.get("languagesISpeak"));
        assertTrue(((String) kid.get("profilePic")).startsWith("file:"));
        // The type "kid" is written both on the connection and on the user document that doc()
        // reads.
        assertEquals("kid", value("connections/" + uid + "/" + kidId + "/type"));
        assertEquals("kid", doc("users/" + kidId).getString("type"));
        Map<?, ?> post = (Map<?, ?>) ((Map<?, ?>) value("posts/" + uid)).values().iterator().next();
        assertEquals("kid_added", post.get("type"));
        assertEquals(kidId, post.get("kidId"));

        // After saving, the screen finishes and starts AddKidToHiveActivity for the new kid with
        // SCHOOL_ADD "1", the school step.
        Intent next = nextStarted();
        assertEquals(AddKidToHiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(kidId, next.getStringExtra("KID_ID"));
        assertEquals("1", next.getStringExtra("SCHOOL_ADD"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void aKidWithoutNameOrBirthdayIsRefused() {
        parent();
        AddKidActivity add = open(AddKidActivity.class);
        click(add, R.id.save_action_button);
        // The first name is checked before the date of birth, so an empty form reports the missing
        // name first.
        assertEquals("Please enter your kid first name", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.kidFirstNameEditText)).setText("Anna");
        click(add, R.id.save_action_button);
        assertEquals("Please enter a valid date of birth", ShadowToast.getTextOfLatestToast());
        // A refused save writes no connection and starts no screen.
        assertNull(value("connections/" + uid));
        assertNull(nextStarted());
    }

    @Test
    public void editFromKidHomeMenuSavesTheChanges() {
        parent();
        daughter();
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        chooseMenuItem(home, R.id.action_edit);
        // The edit menu item starts AddKidActivity for the existing kid, and the form is filled
        // from the saved record.
        AddKidActivity edit = (AddKidActivity) app.start(nextStarted());
        EditText firstName = edit.findViewById(R.id.kidFirstNameEditText);
        assertEquals("Anna", firstName.getText().toString());
        firstName.setText("Annie");
        click(edit, R.id.male_radio_button);
        click(edit, R.id.save_action_button);

        assertEquals("Annie Kumar", value("users/" + kid + "/name"));
        assertEquals("male", value("users/" + kid + "/gender"));
        // Switching to male rewrites the relation word, giving "Ravi's Son", and the connection's
        // firstName follows the new first name.
        assertEquals("Ravi's Son", value("users/" + kid + "/title"));
        assertEquals("Annie", value("connections/" + uid + "/" + kid + "/firstName"));
        assertTrue(edit.isFinishing());
    }

    /** Switching a son of Sonu to female rewrites only the relation word of the title, not the parent's name. */
    @Test
    public void editToFemaleKeepsAParentNameContainingSon() {
        uid = signIn("+919876543210");
        put("users/" + uid, m("userId", uid, "name", "Sonu Kumar", "firstName", "Sonu", "lastName", "Kumar",
                "gender", "male", "type", "user", "phoneNumber", "9876543210"));
        // The kid id follows the uid__name form that the add flow produces.
        kid = uid + "__arun";
        put("users/" + kid, m("userId", kid, "name", "Arun Kumar", "firstName", "Arun", "lastName", "Kumar",
                "gender", "male", "type", "kid", "dateOfBirth", "05/03/2015", "title", "Sonu's Son", "fatherId", uid));
        put("connections/" + uid + "/" + kid, m("uid", kid, "name", "Arun Kumar", "firstName", "Arun", "type", "kid",
                "connectionTitle", "Sonu's Son"));
        // Opening with KID_ID loads the existing kid straight into the edit form.
        AddKidActivity edit = open(AddKidActivity.class, "KID_ID", kid);
        click(edit, R.id.female_radio_button);
        click(edit, R.id.save_action_button);

        assertEquals("female", value("users/" + kid + "/gender"));
        assertEquals("Sonu's Daughter", value("users/" + kid + "/title"));
    }

    @Test
    public void deleteFromKidHomeMenuRemovesTheKid() {
        parent();
        daughter();
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        chooseMenuItem(home, R.id.action_kid_delete);
        // Delete asks for confirmation first; proceed_btn confirms it, after which the user record
        // and the parent's connection must both be gone.
        clickInDialog(R.id.proceed_btn);

        assertNull(value("users/" + kid));
        assertNull(value("connections/" + uid + "/" + kid));
        assertEquals("Successfully deleted!", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void pickingTheOtherParentWritesMotherId() {
        parent();
        daughter();
        // A family connection gives the picker one candidate for the other parent.
        put("connections/" + uid + "/upriya", m("uid", "upriya", "name", "Priya Kumar", "firstName", "Priya", "type", "family"));
        AddKidFatherMotherActivity pick = open(AddKidFatherMotherActivity.class, "USER_ID", kid);
        // The heading asks for the mother, and the connection picked below is saved as the kid's
        // motherId.
        assertEquals("Invite Mother", ((android.widget.TextView) pick.findViewById(R.id.fatherMotherSelectTextView)).getText().toString());
        // Picking the first row saves Priya's uid and then opens AddKidToHiveActivity for the kid.
        tapRow(pick.findViewById(R.id.connectionList), 0);

        assertEquals("upriya", value("users/" + kid + "/motherId"));
        Intent next = nextStarted();
        assertEquals(AddKidToHiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(kid, next.getStringExtra("KID_ID"));
    }
}
