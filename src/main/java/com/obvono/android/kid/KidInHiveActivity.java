/*
 * Shows the activity_kid_in_hive layout and does nothing else; each lifecycle callback first
 * reports its timestamp to Firebase Performance's app-start trace, then defers to the platform.
 */
package com.obvono.android.kid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.obvono.android.R;

public class KidInHiveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, keyed by the fully qualified class name, so the time
        // marks entry into the callback.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.kid.KidInHiveActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_in_hive);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.kid.KidInHiveActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.kid.KidInHiveActivity");
        super.onStart();
    }

}
