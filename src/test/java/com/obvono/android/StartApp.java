package com.obvono.android;

import com.obvono.android.utility.SignInWithPhoneNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app in Robolectric from its launcher intent and saves
 * each screen that it shows under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        AppRunner app = new AppRunner(new File("target/screens"));
        app.launch();
        app.runUntil(SignInWithPhoneNumberActivity.class);
    }
}
