/*
 * Covers a kid's hives: schools and activity places saved under the kid's user record. Their keys
 * join the place id, the class or activity type, and the year label with double underscores. Hives
 * are added from the kid home's second tab, the add-hive screen, the school's enrolment dialog on
 * home and the hive invitations list. Tests seed the store with m(...) maps and read back the kid
 * record, the shared hives/<place> record, posts and the next started intent. yearLabel ties the
 * expected keys to the current calendar year.
 */
package com.obvono.android.kid;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.group.GroupDetailActivity;
import com.obvono.android.user.group.SchoolGroupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Add a kid to a hive, remove it, accept or decline a school's enrolment, find classmates. */
public class KidHiveTest extends KidJobTest {

    /**
     * Place id for a school that tests seed directly instead of picking it.
     */
    private static final String SCHOOL = "pschool1";

    @Test
    public void addSchoolFromAboutTabWritesTheHiveAndGoesToClassmates() {
        parent();
        daughter();
        // Another parent's kid, and the class group that parent made, are already at the school.
        String place = new Place("Green Valley School", "1 Park Road", null).getId();
        // Ben and the class group already sit under the shared hive, and both must still be there
        // after Anna is added beside them.
        put("hives/" + place, m("hiveId", place, "users", m("u2__ben", m("firstName", "Ben")),
                "groups", m("g1", m("groupId", "g1", "name", "Class 5 parents"))));
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        showTab(home, 1);
        click(home, R.id.addSchoolButton);
        AddKidToHiveActivity add = (AddKidToHiveActivity) app.start(nextStarted());

        click(add, R.id.hiveName);
        pickPlace(add, "Green Valley School", "1 Park Road", "12.9", "77.6");
        // Picking a place shows a confirmation dialog, and proceed_btn accepts it.
        clickInDialog(R.id.proceed_btn);
        click(add, R.id.classStandardSpinner);
        // Class choices appear as a dialog list; row 4 is expected to give class 5, as the saved
        // classStandard shows.
        tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.my_kids_recycler_view), 4);
        click(add, R.id.save_action_button);

        Map<?, ?> hives = (Map<?, ?>) value("users/" + kid + "/hives");
        assertEquals(1, hives.size());
        String key = (String) hives.keySet().iterator().next();
        // If the current year is Y, the key is the place id, then "__5__", then "Y-(Y+1)".
        assertTrue(key.equals(place + "__5__" + yearLabel()));
        Map<?, ?> hive = (Map<?, ?>) hives.get(key);
        assertEquals("Green Valley School", hive.get("name"));
        assertEquals("School", hive.get("type"));
        assertEquals("5", hive.get("classStandard"));
        assertEquals("12.9", hive.get("latitude"));
        assertEquals("5", value("users/" + kid + "/currentStandard"));
        // Anna is added to the shared hive by firstName, next to the existing Ben.
        assertEquals("Anna", value("hives/" + place + "/users/" + kid + "/firstName"));
        assertEquals("Ben", value("hives/" + place + "/users/u2__ben/firstName"));
        assertEquals("Green Valley School", value("hives/" + place + "/name"));
        Map<?, ?> post = (Map<?, ?>) ((Map<?, ?>) value("posts/" + uid)).values().iterator().next();
        assertEquals("my_kid_joined_hive", post.get("type"));

        // Saving a school goes on to SchoolGroupActivity with the place and kid ids. That screen
        // lists the one seeded group and names the kid and school in its title.
        Intent next = nextStarted();
        assertEquals(SchoolGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(place, next.getStringExtra("PLACE_ID"));
        assertEquals(kid, next.getStringExtra("KID_ID"));
        SchoolGroupActivity groups = (SchoolGroupActivity) app.start(next);
        assertEquals("Find Anna's classmates at Green Valley School", text(groups, R.id.school_group_title));
        assertEquals(1, ((RecyclerView) groups.findViewById(R.id.schoolGroupsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aHiveWithoutPlaceOrClassIsRefused() {
        parent();
        daughter();
        AddKidToHiveActivity add = open(AddKidToHiveActivity.class, "KID_ID", kid, "SCHOOL_ADD", "1");
        ((EditText) add.findViewById(R.id.hiveNameGivenByUser)).setText("Green Valley School");
        click(add, R.id.save_action_button);
        // The message is read by snackbar(), which returns the last view whose text contains
        // "Please".
        assertEquals("Please select approximate location!", snackbar(add));
        click(add, R.id.hiveName);
        pickPlace(add, "Green Valley School", "1 Park Road", "12.9", "77.6");
        clickInDialog(R.id.proceed_btn);
        click(add, R.id.save_action_button);
        // With a place but no class, the class check refuses the save; neither refusal writes any
        // hives.
        assertEquals("Please select class", snackbar(add));
        assertNull(value("users/" + kid + "/hives"));
    }

    @Test
    public void removeSchoolFromAboutTabDeletesItAndUpdatesTheList() {
        parent();
        daughter();
        // Two school years at the same school give two separate hive entries for the kid.
        schoolOfAnna("4", "2024-2025");
        schoolOfAnna("5", "2025-2026");
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        showTab(home, 1);
        RecyclerView schools = home.findViewById(R.id.mySchoolRecycleView);
        assertEquals(2, schools.getAdapter().getItemCount());
        // The highest class comes first: the user removes class 5 and keeps class 4.
        schools.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_layout).performClick();
        app.idle();
        // In this dialog cancel_btn is the button that removes the school. Only the class 5 key
        // must go, and the list must shrink on the same adapter.
        clickInDialog(R.id.cancel_btn);

        assertNull(value("users/" + kid + "/hives/" + SCHOOL + "__5__2025-2026"));
        assertNotNull(value("users/" + kid + "/hives/" + SCHOOL + "__4__2024-2025"));
        assertEquals(1, schools.getAdapter().getItemCount());
    }

    @Test
    public void removeActivityFromAboutTabKeepsTheOtherActivityAtThatPlace() {
        parent();
        daughter();
        for (String type : new String[]{"Dance", "Music"}) {
            // Both activities share hiveId pcentre1; their hive keys and ageHiveMapping entries
            // differ only in the type part.
            put("users/" + kid + "/hives/pcentre1__" + type + "__AllAcademicYear", m("hiveId", "pcentre1", "name", "Sunshine Centre",
                    "type", type, "startYear", "AllAcademicYear", "addedDatetime", "2026-06-01T10:00:00Z", "latitude", "12.9", "longitude", "77.6"));
            put("users/" + kid + "/ageHiveMapping/5::::pcentre1::::" + type, "2026-06-01T10:00:00Z");
        }
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        showTab(home, 1);
        // The row is found by its label, "type @ name". Its parent holds the image that opens the
        // remove dialog.
        View music = withText(home.findViewById(R.id.hives_recycle_view), "Music @ Sunshine Centre");
        ((View) music.getParent()).findViewById(R.id.kid_hive_image).performClick();
        app.idle();
        clickInDialog(R.id.cancel_btn);

        assertNull(value("users/" + kid + "/hives/pcentre1__Music__AllAcademicYear"));
        assertNotNull(value("users/" + kid + "/hives/pcentre1__Dance__AllAcademicYear"));
    }

    /** Adding an activity the kid already does at that place and age is detected; at another age it is recorded. */
    @Test
    public void addingTheSameActivityAgainIsDetectedOnlyAtTheSameAge() {
        parent();
        daughter();
        String place = new Place("Sunshine Centre", "2 Lake Road", null).getId();
        put("users/" + kid + "/hives/" + place + "__Dance__AllAcademicYear", m("hiveId", place, "name", "Sunshine Centre",
                "type", "Dance", "startYear", "AllAcademicYear", "addedDatetime", "2026-06-01T10:00:00Z"));
        // An ageHiveMapping key joins age, place and type with "::::". This entry marks Dance at
        // age 5 as already recorded.
        put("users/" + kid + "/ageHiveMapping/5::::" + place + "::::Dance", "2026-06-01T10:00:00Z");

        // At age 5 the duplicate is detected: the screen finishes and writes no post.
        AddKidToHiveActivity again = addDanceAtSunshineCentre("5");
        assertTrue(again.isFinishing());
        assertNull("no second post", value("posts/" + uid));

        // At age 4 the mapping key differs, so a new entry and exactly one post are written.
        addDanceAtSunshineCentre("4");
        assertNotNull(value("users/" + kid + "/ageHiveMapping/4::::" + place + "::::Dance"));
        assertEquals(1, ((Map<?, ?>) value("posts/" + uid)).size());
    }

    /** Ravi adds Anna's Dance at Sunshine Centre at the given age and saves. */
    private AddKidToHiveActivity addDanceAtSunshineCentre(String age) {
        // KID_AGE sets the age that the mapping key uses.
        AddKidToHiveActivity add = open(AddKidToHiveActivity.class, "KID_ID", kid, "KID_AGE", age);
        click(add, R.id.hiveTypeSpinner);
        // Row 1 of the type list is expected to be Dance, matching the keys checked by the caller.
        tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.my_kids_recycler_view), 1);
        click(add, R.id.hiveName);
        pickPlace(add, "Sunshine Centre", "2 Lake Road", "12.9", "77.6");
        clickInDialog(R.id.proceed_btn);
        click(add, R.id.save_action_button);
        return add;
    }

    @Test
    public void findClassmatesFromAboutTabListsTheSchoolGroups() {
        parent();
        daughter();
        schoolOfAnna("5", yearLabel());
        put("hives/" + SCHOOL + "/groups/g1", m("groupId", "g1", "name", "Class 5 parents", "description", "Green Valley School"));
        KidHomeActivity home = open(KidHomeActivity.class, "KID_ID", kid);
        showTab(home, 1);
        RecyclerView schools = home.findViewById(R.id.mySchoolRecycleView);
        // find_classmates on the first school row starts SchoolGroupActivity with the place, kid
        // and hive name. Joining the listed group there opens GroupDetailActivity for g1.
        schools.getLayoutManager().findViewByPosition(0).findViewById(R.id.find_classmates).performClick();
        Intent next = nextStarted();
        assertEquals(SCHOOL, next.getStringExtra("PLACE_ID"));
        assertEquals(kid, next.getStringExtra("KID_ID"));
        assertEquals("Green Valley School", next.getStringExtra("HIVE_NAME"));

        SchoolGroupActivity groups = (SchoolGroupActivity) app.start(next);
        RecyclerView list = groups.findViewById(R.id.schoolGroupsRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.join_group_btn).performClick();
        Intent join = nextStarted();
        assertEquals(GroupDetailActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("g1", join.getStringExtra("GROUP_ID"));
    }

    @Test
    public void enrolmentFromTheHomeDialogAddsTheKidToTheSchool() {
        // The school's mapping of Ravi's number lets home show a pending invitation from Green
        // Valley School.
        schoolInvitesRavi();
        // Starting at AfterLoginActivity reaches home the way a fresh login does. The wait lets
        // the invitation dialog appear before its title is read.
        app.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AfterLoginActivity.class));
        UserHomeNavigationActivity home = app.runUntil(UserHomeNavigationActivity.class);
        waitSeconds(1);
        assertEquals("Invitation from Green Valley School", text(ShadowDialog.getLatestDialog(), R.id.pendingInvitationTitleTextView));
        // Ravi has no kid here, so add_my_kid_btn leads to AddKidActivity, and saving continues to
        // AddKidToHiveActivity for the enrolment.
        clickInDialog(R.id.add_my_kid_btn);
        AddKidActivity add = (AddKidActivity) app.start(nextStarted());
        ((EditText) add.findViewById(R.id.kidFirstNameEditText)).setText("Anna");
        ((EditText) add.findViewById(R.id.dobEditText)).setText("05/03/2015");
        click(add, R.id.save_action_button);
        Intent enrol = nextStarted();
        assertEquals(AddKidToHiveActivity.class.getName(), enrol.getComponent().getClassName());
        app.start(enrol);

        // The new kid's id is unknown, and the connections also hold e1. The loop keeps the key
        // that starts with the parent's uid and two underscores.
        String kidId = null;
        for (Object key : ((Map<?, ?>) value("connections/" + uid)).keySet()) {
            kidId = ((String) key).startsWith(uid + "__") ? (String) key : kidId;
        }
        // The enterprise id e1 serves as the place id, with class 5 taken from the school's
        // mapping.
        Map<?, ?> hive = (Map<?, ?>) value("users/" + kidId + "/hives/e1__5__" + yearLabel());
        assertNotNull(hive);
        assertEquals("Green Valley School", hive.get("name"));
        assertEquals("5", hive.get("classStandard"));
        assertEquals(SchoolGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void enrolmentFromHiveInvitationsAddsMyKid() {
        schoolInvitesRavi();
        daughter();
        tapTheSchoolsInvitation();
        // Row 0 is the existing daughter. Choosing her must start the enrolment screen exactly
        // once, with the enterprise id in ENROLL_TO_HIVE_ID.
        tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.my_kids_recycler_view), 0);
        Intent enrol = nextStarted();
        assertNull("one tap opens the enrolment once", nextStarted());
        assertEquals("e1", enrol.getStringExtra("ENROLL_TO_HIVE_ID"));
        AddKidToHiveActivity add = (AddKidToHiveActivity) app.start(enrol);
        // The enrolment screen fills in the school's name, so only the class is left to choose.
        assertEquals("Green Valley School", text(add, R.id.hiveNameGivenByUser));
        click(add, R.id.classStandardSpinner);
        tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.my_kids_recycler_view), 4);
        click(add, R.id.save_action_button);

        String key = "e1__5__" + yearLabel();
        // The saved hive maps the school's own kid id, hk1, to the school's name under
        // hiveAddedKidId.
        assertEquals("Green Valley School", value("users/" + kid + "/hives/" + key + "/hiveAddedKidId/hk1"));
        assertEquals(SchoolGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Green Valley School has added Anna under Ravi's number; Ravi taps that invitation. */
    private void tapTheSchoolsInvitation() {
        // The record is keyed by the parent's phone number, then by the school's kid id.
        put("hiveNewKid/9876543210/hk1", m("kidId", "hk1", "hiveId", "e1", "hiveName", "Green Valley School", "name", "Anna"));
        HiveAddedKidActivity invitations = open(HiveAddedKidActivity.class);
        RecyclerView rows = invitations.findViewById(R.id.hiveAddedidRecycleView);
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_layout).performClick();
        // Idling lets the tap's work run, so the dialog it opens is showing when the caller looks
        // for it.
        app.idle();
    }

    /** A parent without any connections who taps a hive invitation gets the select-kid dialog, to add a new kid. */
    @Test
    public void aHiveInvitationOpensTheSelectKidDialogForAParentWithoutConnections() {
        parent();
        tapTheSchoolsInvitation();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        // With no connections the kid list is empty, and addNewKidBtn starts AddKidActivity.
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.my_kids_recycler_view)).getAdapter().getItemCount());
        clickInDialog(R.id.addNewKidBtn);
        assertEquals(AddKidActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void decliningTheHomeInvitationRemovesIt() {
        schoolInvitesRavi();
        daughter();
        app.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AfterLoginActivity.class));
        app.runUntil(UserHomeNavigationActivity.class);
        waitSeconds(1);
        // already_added_btn declines the invitation, and the positive button of the following
        // AlertDialog confirms it.
        clickInDialog(R.id.already_added_btn);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();

        assertNull(value("phoneNumberEnterpriseMap/9876543210"));
        assertNull(value("enterprises/e1/students/5/" + yearLabel() + "/9876543210"));
        // Declining removes the number's mapping and its student entry, but the enterprise record
        // stays.
        assertEquals("Green Valley School", value("enterprises/e1/name"));
    }

    /** Anna is in a class of Green Valley School in a school year, as AddKidToHiveActivity writes it. */
    private void schoolOfAnna(String classStandard, String year) {
        // The key uses the same place__class__year form that the add-school test asserts.
        put("users/" + kid + "/hives/" + SCHOOL + "__" + classStandard + "__" + year, m("hiveId", SCHOOL, "name", "Green Valley School",
                "type", "School", "classStandard", classStandard, "startYear", year, "addedDatetime", "2026-06-01T10:00:00Z",
                "latitude", "12.9", "longitude", "77.6"));
    }

    /** The school Green Valley (enterprise e1) has put Ravi's number (stored as the profile form saves it) on its class 5 list; the server has mapped it. */
    private void schoolInvitesRavi() {
        parent();
        put("appVersion", "1.0");
        // Students are nested by class, then year label, then phone number, with the kid's name as
        // the value.
        put("enterprises/e1", m("name", "Green Valley School", "logoURL", "android.resource://com.obvono.android/drawable/placeholder_hive",
                "basicInfo", m("enterpriseId", "e1", "name", "Green Valley School", "type", "School", "latitude", "12.9", "longitude", "77.6"),
                "students", m("5", m(yearLabel(), m("9876543210", "Anna")))));
        // The mapping, keyed by the phone number, points to the enterprise, class and academic
        // year.
        put("phoneNumberEnterpriseMap/9876543210", m("enterpriseId", "e1", "className", "5", "academicYear", yearLabel()));
        // The enterprise connection sits beside any kid connections, which is why the enrolment
        // test filters connection keys by prefix.
        put("connections/" + uid + "/e1", m("uid", "e1", "name", "Green Valley School", "type", "enterprise"));
    }

    /**
     * For the current calendar year Y, the label is "Y-(Y+1)".
     */
    private static String yearLabel() {
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        return year + "-" + (year + 1);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String snackbar(android.app.Activity activity) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "Please", ignoring case; the
        // last match is returned, or null when there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, "Please", android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }
}
