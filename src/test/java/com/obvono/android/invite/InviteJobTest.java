package com.obvono.android.invite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvono.android.JobTest;
import com.obvono.android.utility.Helper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** What the invitation jobs share: a signed-in parent with a profile, other users, and finding what the app showed. */
abstract class InviteJobTest extends JobTest {

    /** Signs in as Asha, a mother with a finished profile, and returns her uid. */
    protected String signInAsAsha() {
        String uid = signIn("+919800000001");
        putUser(uid, "Asha Rao", "female");
        put("users/" + uid + "/phoneNumber", "9800000001");
        put("users/" + uid + "/title", "Mom");
        return uid;
    }

    /** A user's profile as the profile screen saves it. */
    protected void putUser(String uid, String name, String gender) {
        Map<String, Object> user = new HashMap<>();
        user.put("userId", uid);
        user.put("name", name);
        user.put("firstName", name.split(" ")[0]);
        user.put("gender", gender);
        user.put("profilePic", "file:///pics/" + uid + ".png");
        put("users/" + uid, user);
    }

    /** Home opens the grow-network screen by itself once a day; mark it as opened today. */
    protected void growNetworkOpenedToday() {
        RuntimeEnvironment.getApplication().getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE).edit()
                .putString("LAST_OPENED_GROW_NETWORK", Helper.getCurrentDate()).commit();
    }

    protected String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lilhive_pref", Context.MODE_PRIVATE).getString(key, null);
    }

    /** The next started screen of the given class (others started before it are passed over), or fails. */
    protected Intent started(Class<?> type) {
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The next started intent with the given action (a share sheet, say), or fails. */
    protected Intent startedAction(String action) {
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** The view of a list's row. */
    protected View row(android.app.Activity screen, int listId, int position) {
        return row(screen.getWindow().getDecorView(), listId, position);
    }

    protected View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The content of the dialog shown last. */
    protected View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

}
