/*
 * Drives the app from its launcher intent to the home screen, writing its screens under
 * target/screens, with no assertions: the test passes if every step completes. It enters a phone
 * number at sign-in, fills the profile form and opens the address picker from it. It fills the
 * picker's text fields, takes a screenshot and presses Select. The picker was started by hand, so
 * its result is handed back to the form by the test before the form is saved.
 */
package com.obvono.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvono.android.user.UpdateProfileActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app in Robolectric from its launcher intent as a new user
 * would, from sign-in through the profile form to the home screen, and saves each screen that it
 * shows under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        // The path is relative to the working directory the tests run in.
        AppRunner app = new AppRunner(new File("target/screens"));
        app.launch();
        SignInWithPhoneNumberActivity signIn = app.runUntil(SignInWithPhoneNumberActivity.class);
        ((EditText) signIn.findViewById(R.id.phone_number)).setText("+91 98765 43210");
        signIn.findViewById(R.id.sign_in).performClick();

        UpdateProfileActivity form = app.runUntil(UpdateProfileActivity.class);
        ((EditText) form.findViewById(R.id.firstName)).setText("Asha");
        ((EditText) form.findViewById(R.id.lastName)).setText("Rao");
        form.findViewById(R.id.female_radio_button).performClick();
        // The address field is clicked, not typed into, because the click starts the picker and
        // the started intent is read back from the form on the next line.
        form.findViewById(R.id.addressEditText).performClick();
        Intent pickerIntent = app.nextStartedActivity(form);
        Activity picker = app.start(pickerIntent);
        // The picker's fields are found through the "Select" button: its parent is taken as the
        // container holding the text fields.
        View select = JobTest.withText(picker.getWindow().getDecorView(), "Select");
        ViewGroup fields = (ViewGroup) select.getParent();
        String[] place = {"Indiranagar", "100 Feet Road, Bengaluru", "12.9719", "77.6412"};
        // i walks every child of the container, but f advances only on EditText children, so the
        // first four text fields get name, street line, latitude and longitude in that order. A
        // fifth EditText would index past the end of place.
        for (int i = 0, f = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof EditText) {
                ((EditText) fields.getChildAt(i)).setText(place[f++]);
            }
        }
        // Letting queued work run before the screenshot makes the saved picture show the filled-in
        // fields.
        app.idle();
        app.screenshot();
        select.performClick();
        // The picker and form were started separately, so no result reaches the form by itself;
        // this passes the picker's result code and data to the form as the reply to pickerIntent.
        shadowOf(form).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Points the runner back at the form, so saving and the wait for home continue from it
        // rather than from the picker.
        app.current = form;
        form.findViewById(R.id.save_action_button).performClick();

        app.runUntil(UserHomeNavigationActivity.class);
    }
}
