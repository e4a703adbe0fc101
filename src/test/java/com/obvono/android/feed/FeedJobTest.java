package com.obvono.android.feed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvono.android.JobTest;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** What the feed-area job tests share: a signed-in parent, home, fragment hosting and view finding. */
abstract class FeedJobTest extends JobTest {

    static final String UID = "u919812345678";

    void signedInParent() {
        signIn("+919812345678");
        put("users/" + UID, map("userId", UID, "name", "Neha Shah", "firstName", "Neha", "gender", "female"));
    }

    /** Opens home as after sign-in on a day the grow-network screen was already shown. */
    UserHomeNavigationActivity home() {
        RuntimeEnvironment.getApplication().getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE).edit()
                .putString("LAST_OPENED_GROW_NETWORK", Helper.getCurrentDate()).commit();
        return open(UserHomeNavigationActivity.class);
    }

    /** Shows a fragment that no screen attaches, over the whole content of the given screen. */
    <T extends Fragment> T host(FragmentActivity screen, T fragment) {
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        app.idle();
        return fragment;
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** Whether a snackbar in the screen shows text. */
    static boolean snackbarShows(android.app.Activity screen, String text) {
        View shown = withText(screen.getWindow().getDecorView(), text);
        return shown != null && shown.getId() == android.support.design.R.id.snackbar_text;
    }

}
