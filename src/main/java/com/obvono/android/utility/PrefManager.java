/*
 * Persists app flags in two separate SharedPreferences stores. The first holds the first-launch
 * flag, the user's phone number and an app-running flag, all written through one shared editor
 * that commits synchronously. The second maps any caller-chosen id to whether its guide hint was
 * shown, and is written with asynchronous apply.
 */
package com.obvono.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so the files are readable only by this app.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "lilhive-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String PREFERENCES_NAME = "guide_view_preferences";
    private static final String USER_PHONE_NUMBER = "userPhoneNumber";
    private static final String IS_APP_RUNNING = "isAppRunning";
    private SharedPreferences guideViewPreferences;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        guideViewPreferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
        // The editor is created once and reused by every setter, so each commit also writes any
        // other values still pending on it.
        editor = pref.edit();
    }

    public boolean isDisplayed(String id) {
        // An id that was never set, or was cleared, reads as not shown.
        return guideViewPreferences.getBoolean(id, false);
    }

    public void setDisplayed(String id) {
        guideViewPreferences.edit().putBoolean(id, true).apply();
    }

    public void reset(String id) {
        guideViewPreferences.edit().putBoolean(id, false).apply();
    }

    public void resetAll() {
        // Clears only the guide-hint store; the launch, phone and running values are kept.
        guideViewPreferences.edit().clear().apply();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Reads true until setFirstTimeLaunch stores a value.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setUserPhoneNumber(String tenDigitNumber) {
        editor.putString(USER_PHONE_NUMBER, tenDigitNumber);
        editor.commit();
    }

    public String getUserPhoneNumber() {
        // Returns an empty string when no number has been stored.
        return pref.getString(USER_PHONE_NUMBER, "");
    }


    public void setAppRunning(boolean isAppRunning) {
        editor.putBoolean(IS_APP_RUNNING, isAppRunning);
        editor.commit();
    }

    public boolean isAppRunning() {
        // Also defaults to true when never set.
        return pref.getBoolean(IS_APP_RUNNING, true);
    }


}
