package com.obvono.android.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import com.obvono.android.JobTest;

/** Finds the views a user would look at: the first of a type, or the one showing a text. */
final class Views {

    private Views() {
    }

    /** Taps the view showing text on the screen. */
    static void tap(Activity screen, String text) {
        JobTest.withText(screen.getWindow().getDecorView(), text).performClick();
    }

    /** Taps the view showing text in the dialog. */
    static void tap(Dialog dialog, String text) {
        JobTest.withText(dialog.getWindow().getDecorView(), text).performClick();
    }
}
