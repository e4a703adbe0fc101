package com.obvono.android.account;

import android.content.Context;
import android.content.Intent;

import com.obvono.android.JobTest;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the account and home job tests share: a signed-in parent with a profile, and the screens started. */
abstract class AccountJobTest extends JobTest {

    static final String UID = "u919876543210";

    /** Signs in as UID with a saved profile, as after the profile form. */
    void signedInParent() {
        signIn("+919876543210");
        put("users/" + UID, profile("Asha Rao", "9876543210"));
    }

    /** Opens home as after sign-in on a day the grow-network screen was already shown. */
    UserHomeNavigationActivity home() {
        RuntimeEnvironment.getApplication().getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE).edit()
                .putString("LAST_OPENED_GROW_NETWORK", Helper.getCurrentDate()).commit();
        return open(UserHomeNavigationActivity.class);
    }

    static Map<String, Object> profile(String name, String phoneNumber) {
        Map<String, Object> user = new HashMap<>();
        user.put("userId", "u" + name.hashCode());
        user.put("name", name);
        user.put("firstName", name.split(" ")[0]);
        user.put("gender", "female");
        user.put("address", "Indiranagar");
        user.put("title", "Parent");
        if (phoneNumber != null) {
            user.put("phoneNumber", phoneNumber);
        }
        return user;
    }

    static Map<String, Object> connection(String uid, String name, String type) {
        Map<String, Object> connection = new HashMap<>();
        connection.put("uid", uid);
        connection.put("name", name);
        connection.put("firstName", name.split(" ")[0]);
        connection.put("type", type);
        return connection;
    }

    /** The screens the app started since the last call, by short class name, in the order started. */
    List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            names.add(0, next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName());
        }
        return names;
    }

    /** The next started screen's short class name, or null. */
    String nextScreen() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getShortClassName();
    }
}
